package bp

/** A pick in one of the promotions page's lists (a category, a general or a recommended promotion). */
interface PromotionCategoryListener<T> {
    fun onSelect(select: T)
}
