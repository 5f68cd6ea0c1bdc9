package app.sorting

/** Comparison for sort keys: null sorts before any value, values in their natural order. */
object SortUtils {
    fun <T : Comparable<T>> compareSort(a: T?, b: T?): Int = compareValues(a, b)
}
