/*
 * Declares a composable that only reads the current Context and draws nothing, plus a preview that
 * renders it.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun Test(modifier: Modifier = Modifier) {
    val context = LocalContext.current

}

@Preview(showBackground = true)
@Composable
fun TestPreview() {
    Test()
}
