package app.rive.semantics

/**
 * The builder returns this, and from() passes each field straight into ProjectedSemanticHierarchy.
 */
internal data class ProjectedSemanticHierarchyData(
    val roots: List<Int>,
    val activeNodeIds: List<Int>,
    val activeModalNodeId: Int?,
    val hasDisjointActiveModals: Boolean,
    val parentByNodeId: Map<Int, Int>,
    val childrenByNodeId: Map<Int, List<Int>>,
)
