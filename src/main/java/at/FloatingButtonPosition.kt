package at

/**
 * Where the home screen's floating buttons stand (x, y in pixels from the bottom-right); a button
 * shown above another moves the shared position up.
 */
object FloatingButtonPosition {
    private var position: Pair<Int, Int> = Pair(0, 0)

    fun getPosition(): Pair<Int, Int> = position

    fun setPosition(position: Pair<Int, Int>) {
        this.position = position
    }
}
