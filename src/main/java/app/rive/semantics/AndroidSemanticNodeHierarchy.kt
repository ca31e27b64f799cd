package app.rive.semantics

import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Applies the parent and child relationships from [hierarchy] to this node.
 * Returns false without changing the node when the node is not in the hierarchy
 * or any involved node has no virtual id.
 */
fun AccessibilityNodeInfoCompat.applySemanticNodeHierarchy(
    host: View,
    riveNodeId: Int,
    hierarchy: ProjectedSemanticHierarchy,
    registry: AndroidVirtualNodeIdRegistry,
): Boolean {
    val accessibilityNode = this
    if (!hierarchy.contains(riveNodeId)) return false

    // The node's own id must resolve, though its value is unused.
    registry.virtualIdForRiveNode(riveNodeId) ?: return false
    // Every id resolves before any mutation; the returns inside the lambdas exit the whole
    // function, so a failure leaves the node unchanged.
    val parentVirtualId = hierarchy
        .parentOf(riveNodeId)
        ?.let { parentRiveId ->
            registry.virtualIdForRiveNode(parentRiveId) ?: return false
        }
    val childVirtualIds = hierarchy.childrenOf(riveNodeId).map { childRiveId ->
        registry.virtualIdForRiveNode(childRiveId) ?: return false
    }

    // A root node has no parent to set.
    parentVirtualId?.let { accessibilityNode.setParent(host, it) }

    childVirtualIds.forEach { childVirtualId ->
        accessibilityNode.addChild(host, childVirtualId)
    }
    return true
}
