// Stand-in for the "capturable" library (dev.shreyaspatil.capturable), written for this project
// because no package registry reachable here serves it. Only the members the app calls exist.
package dev.shreyaspatil.capturable

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalView
import dev.shreyaspatil.capturable.controller.CaptureController

/**
 * Tells [controller] the view hosting this element and where the element lies in it, so that
 * [CaptureController.captureAsync] can draw that view and crop the element's pixels.
 */
fun Modifier.capturable(controller: CaptureController): Modifier = this then CapturableElement(controller)

private data class CapturableElement(val controller: CaptureController) : ModifierNodeElement<CapturableNode>() {
    override fun create() = CapturableNode(controller)
    override fun update(node: CapturableNode) {
        node.controller = controller
    }
}

private class CapturableNode(var controller: CaptureController) :
    Modifier.Node(), GlobalPositionAwareModifierNode, CompositionLocalConsumerModifierNode {
    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        // Root coordinates of a Compose view are that view's own coordinates.
        controller.view = currentValueOf(LocalView)
        controller.bounds = coordinates.boundsInRoot()
    }
}
