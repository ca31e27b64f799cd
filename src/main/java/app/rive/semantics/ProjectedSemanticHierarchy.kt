package app.rive.semantics

/**
 * The constructor is private, so instances come only from from().
 */
class ProjectedSemanticHierarchy private constructor(
    val roots: List<Int>,
    val activeNodeIds: List<Int>,
    val activeModalNodeId: Int?,
    val hasDisjointActiveModals: Boolean,
    private val parentByNodeId: Map<Int, Int>,
    private val childrenByNodeId: Map<Int, List<Int>>,
) {
    val size: Int
        get() = activeNodeIds.size

    fun childrenOf(nodeId: Int): List<Int> {
        // An unknown id and a node with no children both give an empty list, never null.
        return childrenByNodeId[nodeId].orEmpty()
    }

    fun contains(nodeId: Int): Boolean {
        // A node counts as contained only if it has an entry in parentByNodeId; childrenByNodeId
        // and activeNodeIds are not consulted.
        return parentByNodeId.containsKey(nodeId)
    }

    fun parentOf(nodeId: Int): Int? {
        return parentByNodeId[nodeId]
    }

    companion object {
        fun from(tree: SemanticTreeModel): ProjectedSemanticHierarchy {
            val projectedData = ProjectedSemanticHierarchyBuilder(tree).build()
            return ProjectedSemanticHierarchy(
                roots = projectedData.roots,
                activeNodeIds = projectedData.activeNodeIds,
                activeModalNodeId = projectedData.activeModalNodeId,
                hasDisjointActiveModals = projectedData.hasDisjointActiveModals,
                parentByNodeId = projectedData.parentByNodeId,
                childrenByNodeId = projectedData.childrenByNodeId,
            )
        }
    }
}
