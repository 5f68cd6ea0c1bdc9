package listener

/** Told which item of a list was picked. */
interface PromotionCategoryListener {
    fun onItemSelected(item: Any)
}
