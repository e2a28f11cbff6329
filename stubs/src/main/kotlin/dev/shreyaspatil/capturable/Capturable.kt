// Stand-in for the "capturable" library (dev.shreyaspatil.capturable), written for this project
// because no package registry reachable here serves it. Only the members the app calls exist.
package dev.shreyaspatil.capturable

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.drawLayer
import dev.shreyaspatil.capturable.controller.CaptureController

/**
 * Records everything this element draws into [controller]'s graphics layer, then draws that layer,
 * so that [CaptureController.captureAsync] can turn the pixels into an image.
 */
fun Modifier.capturable(controller: CaptureController): Modifier = drawWithContent {
    val layer = controller.graphicsLayer
    layer.record { this@drawWithContent.drawContent() }
    drawLayer(layer)
    controller.onLayerRecorded()
}
