package app.rive.semantics

/**
 * nodeId may be null, and hasDisjointCandidates is held separately from it.
 */
internal data class ModalSelection(
    val nodeId: Int?,
    val hasDisjointCandidates: Boolean,
)
