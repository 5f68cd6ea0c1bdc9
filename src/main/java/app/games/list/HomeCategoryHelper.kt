package app.games.list

/**
 * The screen-width divisors the home game grids size their items by (DensityUtils.width(n) gives
 * the screen width shared by n).
 */
object HomeCategoryHelper {
    /** first: the divisor of the gap each column takes; second: the columns of a HOT row. */
    val COLUMN_COUNT = Pair(90, 5)

    object SCALE_COUNT {
        const val SINGLE_COLUMN = 1
    }
}

/** Screen-width divisors of the grid's picture sizes: a fifth of the screen, and a half-row. */
enum class ColumnCount(val count: Float) {
    VALUE_5(5f),
    VALUE_10(2.5f),
}

/** The gap (dp) between an item and its picture. */
const val CARD_MULTIPLIER = 8
