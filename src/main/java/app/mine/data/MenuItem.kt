package app.mine.data

/** A row of the Mine tab's menu: its icon (a drawable id or an image URL), title, optional subtitle and what a tap does. */
class MenuItem(
    val icon: Any?,
    val title: String,
    val subtitle: String = "",
    val onClick: () -> Unit,
)
