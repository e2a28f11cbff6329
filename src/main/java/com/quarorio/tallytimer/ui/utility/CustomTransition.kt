/*
 * Wraps content in a box that animates its scale and opacity over 500 ms whenever visible flips.
 * Hidden content shrinks to 80% size and fades to half opacity.
 */
package com.quarorio.tallytimer.ui.utility

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale

@Composable
fun CustomTransition(modifier : Modifier = Modifier, visible : Boolean, content: @Composable (Boolean) -> Unit){
    // A flip mid-animation re-targets from the current value instead of restarting.
    val transition = updateTransition(visible, label = "transition")
    val scale by transition.animateFloat(transitionSpec = {
        tween(500)
    }, label = "scale") {
        if (it) 1f else 0.8f
    }
    val alpha by transition.animateFloat(transitionSpec = {
        tween(500)
    }, label = "alpha") {
        if (it) 1f else 0.5f
    }

    Box(modifier = modifier.scale(scale).alpha(alpha)) {
        // Content is composed even when hidden, and gets visible so it can decide for itself what
        // to show.
        content(visible)
    }

}
