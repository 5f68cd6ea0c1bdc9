package d00

import androidx.annotation.StringRes

/** A shortcut of the Mine tab's grid: its icon (a drawable id or an image URL), title and what a tap does. */
class MenuItem(
    val icon: Any?,
    @StringRes val title: Int,
    val onClick: () -> Unit,
)
