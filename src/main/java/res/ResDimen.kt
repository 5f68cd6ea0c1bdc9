package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Id of the container that holds the home side menu.
 */
object ResDimen {
    const val slideMenuContainer = R.id.menu_fragment_container
}
