package player

/**
 * The draw show's preview position, set from the control panel's bar: where a drag points to
 * (width out of max, as a ratio) and which way it moves.
 */
object PlayerUtils {
    var previewRatio: Float = 1f
        private set
    var previewDirection: Int = 0
        private set

    fun applyPreview(width: Float, max: Float, forward: Boolean, reverse: Boolean) {
        previewRatio = if (max > 0f) (width / max).coerceIn(0f, 1f) else 1f
        previewDirection = when {
            forward -> 1
            reverse -> -1
            else -> 0
        }
    }
}
