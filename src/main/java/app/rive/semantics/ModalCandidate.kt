package app.rive.semantics

/**
 * Keeps the node's depth and ancestor ids together with its id.
 */
internal data class ModalCandidate(
    val nodeId: Int,
    val depth: Int,
    val ancestorNodeIds: Set<Int>,
)
