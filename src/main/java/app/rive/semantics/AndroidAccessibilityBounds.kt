package app.rive.semantics

/** Accessibility bounds given by their left, top, right and bottom edges. */
data class AndroidAccessibilityBounds(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
)
