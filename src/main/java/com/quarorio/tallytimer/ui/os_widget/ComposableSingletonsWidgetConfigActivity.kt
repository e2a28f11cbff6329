/*
 * Holds the widget configuration screen's white back-arrow icon and its bottom spacer for a lazy
 * list as shared composable lambdas, created once with the object rather than on each
 * recomposition.
 */
@file:Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")

package com.quarorio.tallytimer.ui.os_widget

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.ui.theme.WHITE

/**
 * Both lambdas use tracked = false and capture no values, so they need no change tracking, and
 * each fixed key identifies its own group.
 */
object ComposableSingletonsWidgetConfigActivity {

    // Back arrow icon
    internal val backIcon = composableLambdaInstance(
        key = 2018118688,
        tracked = false,
        block = @Composable {
            // A null contentDescription makes accessibility services treat this icon as
            // decorative.
            Icon(
                painter = painterResource(
                    id = R.drawable.ic_back,
                ),
                contentDescription = null,
                tint = WHITE,
            )
        },
    )

    // Bottom spacing item for the lazy list
    internal val bottomSpacer = composableLambdaInstance(
        key = -713124725,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Spacer(modifier = Modifier.height(height = 50.dp))
        },
    )
}
