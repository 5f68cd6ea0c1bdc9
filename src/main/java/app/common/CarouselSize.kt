package app.common

/**
 * The home banner's size as the configuration names it (h5CarouselSize): A is the tallest banner,
 * C the lowest. SMALL/MEDIUM/LARGE are the names another version of the home screen used.
 */
enum class CarouselSize(val width: String) {
    A("A"),
    B("B"),
    C("C");

    val value: String get() = width

    companion object {
        val SMALL = A
        val MEDIUM = B
        val LARGE = C
    }
}
