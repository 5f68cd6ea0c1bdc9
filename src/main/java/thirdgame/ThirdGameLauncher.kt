package thirdgame

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.account.ThirdGameViewModel
import app.common.JumpUtil
import app.dialog.CustomDialog
import com.fuzh.vnsx3.vnsxv3.R
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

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

    /**
     * A game list's part of a game login ([ThirdGameViewModel.openThirdGame]): each answer of the
     * view model's login is handled once (its state flow repeats the last one on every start); a
     * success opens the game page, a failure shows its message.
     */
    fun observeLogin(fragment: Fragment, owner: LifecycleOwner, viewModel: ThirdGameViewModel) {
        var handled: Any? = null
        viewModel.loginStateFlow.collectWithLifecycle(owner) { result ->
            if (result == null || result is RepoApiResult.Loading || result === handled) return@collectWithLifecycle
            handled = result
            val activity = fragment.activity ?: return@collectWithLifecycle
            when (result) {
                is RepoApiResult.Success -> try {
                    val data = result.data
                    if (data.success != true) throw IllegalStateException(data.msg)
                    launch(activity, data.firmType, data.firmCode, data.gameCode, data.msg)
                } catch (e: Exception) {
                    CustomDialog.showError(activity, activity.getString(R.string.third_game_login_failed))
                }

                is RepoApiResult.Error -> CustomDialog.showError(activity, result.error.msg)
                else -> {}
            }
        }
    }
}
