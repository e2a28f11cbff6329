package com.quarorio.tallytimer.ui.utility

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quarorio.tallytimer.ui.theme.nunito

/**
 * Both labels set the nunito font explicitly rather than inheriting a default.
 */
private var lambda1: @Composable RowScope.() -> Unit = {
    Text(
        "OK",
        fontFamily = nunito
    )
}
private var lambda2: @Composable RowScope.() -> Unit = {
    Text(
        "CANCEL",
        fontFamily = nunito
    )
}
