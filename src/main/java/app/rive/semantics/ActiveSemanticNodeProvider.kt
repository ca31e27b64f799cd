package app.rive.semantics

import android.os.Bundle
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat

/** Filters virtual reads and focus followups to the currently active semantic graph. */
internal class ActiveSemanticNodeProvider(
    private val delegate: AccessibilityNodeProviderCompat,
    private val isActiveVirtualNode: (Int) -> Boolean,
    private val accessibilityFocusedVirtualNodeId: () -> Int,
    private val inputFocusedVirtualNodeId: () -> Int,
    private val synchronizeBeforeQuery: () -> Unit,
    private val onAccessibilityFocusChanged: (Int, Int) -> Unit,
) : AccessibilityNodeProviderCompat() {
    private fun isQueryable(virtualViewId: Int): Boolean {
        // Runs before the activity check so it is judged against the latest graph.
        synchronizeBeforeQuery()

        // The host view id skips the activity check and is always queryable.
        return virtualViewId == AccessibilityNodeProviderCompat.HOST_VIEW_ID ||
            isActiveVirtualNode(virtualViewId)
    }

    override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfoCompat? {
        return if (isQueryable(virtualViewId)) {
            delegate.createAccessibilityNodeInfo(virtualViewId)
        } else {
            // Ids outside the active graph read as absent nodes.
            null
        }
    }

    override fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        if (!isQueryable(virtualViewId)) return false

        // Read before the delegate runs so a focus move it makes can be detected.
        val previousFocusId = accessibilityFocusedVirtualNodeId()
        val handled = delegate.performAction(virtualViewId, action, arguments)

        val currentFocusId = accessibilityFocusedVirtualNodeId()
        // Notifies only for handled focus or clear-focus actions that actually changed the focused
        // id.
        if (handled && previousFocusId != currentFocusId && action.isAccessibilityFocusAction()) {
            onAccessibilityFocusChanged(previousFocusId, currentFocusId)
        }

        return handled
    }

    override fun addExtraDataToAccessibilityNodeInfo(
        virtualViewId: Int,
        info: AccessibilityNodeInfoCompat,
        extraDataKey: String,
        arguments: Bundle?,
    ) {
        if (isQueryable(virtualViewId)) {
            delegate.addExtraDataToAccessibilityNodeInfo(
                virtualViewId,
                info,
                extraDataKey,
                arguments,
            )
        }
    }

    override fun findAccessibilityNodeInfosByText(
        text: String,
        virtualViewId: Int,
    ): List<AccessibilityNodeInfoCompat>? {
        return if (isQueryable(virtualViewId)) {
            delegate.findAccessibilityNodeInfosByText(text, virtualViewId)
        } else {
            null
        }
    }

    override fun findFocus(focusType: Int): AccessibilityNodeInfoCompat? {
        synchronizeBeforeQuery()

        // Focus types other than accessibility and input go straight to the delegate.
        val focusedVirtualViewId = when (focusType) {
            AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY ->
                accessibilityFocusedVirtualNodeId()
            AccessibilityNodeInfoCompat.FOCUS_INPUT ->
                inputFocusedVirtualNodeId()
            else -> return delegate.findFocus(focusType)
        }

        // Int.MIN_VALUE means no virtual node holds the focus.
        return if (focusedVirtualViewId == Int.MIN_VALUE ||
            isActiveVirtualNode(focusedVirtualViewId)
        ) {
            // Also taken when no virtual node holds focus, leaving the answer to the delegate.
            delegate.findFocus(focusType)
        } else {
            // Focus held by a node outside the active graph is reported as none.
            null
        }
    }

    private fun Int.isAccessibilityFocusAction(): Boolean {
        return this == AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS ||
            this == AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS
    }
}
