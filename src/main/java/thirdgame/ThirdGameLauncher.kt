package thirdgame

import android.app.Activity
import app.common.JumpUtil

/**
 * Opens a third-party game once its login has answered: the game page shows [url] (the login's
 * msg). A URL that is not http(s) throws, and callers show their "enter failed" message.
 */
object ThirdGameLauncher {

    fun launch(activity: Activity, firmType: String?, firmCode: String?, gameCode: String?, url: String?) =
        activity.launchGame(firmType, firmCode, gameCode, url)

    fun Activity.launchGame(firmType: String?, firmCode: String?, gameCode: String?, url: String?) {
        JumpUtil.openThirdGame(this, url ?: "", firmType, firmCode, gameCode, null)
    }
}
