package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * View ids of a money menu row and of the drawer that holds the game menu.
 */
object MenuAdapter {
    const val itemRoot = R.id.item_root
    const val itemIcon = R.id.item_icon
    const val itemTitle = R.id.item_title
    const val itemIndicator = R.id.item_indicator
    const val gameMenuContainer = R.id.game_menu_container
}
