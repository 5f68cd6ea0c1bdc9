package app.home.category

/** One row of the applicable-games table: a category code and the game or firm codes under it. */
data class GameCategoryItem(
    val category: String,
    val codes: List<String>,
)
