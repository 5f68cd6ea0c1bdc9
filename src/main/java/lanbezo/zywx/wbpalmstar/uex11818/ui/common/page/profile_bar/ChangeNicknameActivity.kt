/*
 * Lets the user enter a new nickname, checks its length on the spot, sends valid names through the
 * user view model and reports the result in dialogs. onCreate inflates the binding, wires the back
 * and menu buttons, attaches the side-menu fragment inside the drawer, starts collecting update
 * results, and only then sets the confirm handler. A successful update applies the new name and
 * leaves the screen once the dialog callback runs. A LogoutEvent finishes the activity.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.profile_bar

import android.os.Bundle
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import hx.ActivityBindingFactory
import hx.BindingMode

import bt.AppComponent
import bt.UserViewModel

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityChangeNicknameBinding

import tip.SkinFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

import app.base.BaseActivity

import ss.DeviceInfo

import wm.R

import ext.collectIn
import yj.defaultCommit

import delegate.LazyBinding
import delegate.getValue

class ChangeNicknameActivity : BaseActivity() {

    // The factory is resolved once when the activity is constructed; the view model itself is created lazily.
    private val userViewModel: UserViewModel by run {
        val factory = AppComponent.getInstance()
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(UserViewModel::class.java)
        }
    }

    /**
     * The binding is built on first access, which is setContentView(binding.root) in onCreate, so
     * every later use shares that one inflated view tree.
     */
    private val binding: ActivityChangeNicknameBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityChangeNicknameBinding::class.java, BindingMode.INFLATE)
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener { onBackPressed() }

        // Toggles the side menu
        binding.menuButton.setOnClickListener {
            hideKeyboard(this)
            // Only the opening branch posts GameMenuRefreshEvent; closing an open drawer posts
            // nothing.
            if (binding.drawerLayout.isDrawerOpen(binding.menuFrame))
                binding.drawerLayout.closeDrawers()
            else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.menuFrame)
            }
        }
    }

    private fun observeUpdateResult() {
        // Collection is started once from onCreate and is tied to this activity through collectIn.
        userViewModel.updateNicknameResult().collectIn(this) { apiResult ->
            when (apiResult) {
                is RepoApiResult.Success -> {
                    Log.e("ChangeNicknameActivity", "修改暱稱成功!!!")
                    showMessageDialog(
                        getString(R.string.dialog_title),
                        getString(R.string.nickname_changed)
                    ) {
                        // The name is applied only inside the dialog callback, and it is the
                        // second element of the result pair, or null when the data is null.
                        applyNickname(apiResult.data?.second)
                        onBackPressed()
                    }
                }

                is RepoApiResult.Error -> {
                    Log.e("ChangeNicknameActivity", "修改暱稱失敗!!!")
                    // The null callback means dismissing the error dialog leaves the user on this
                    // screen, so they can edit the name and try again.
                    showMessageDialog(
                        getString(R.string.dialog_title),
                        apiResult.error.msg,
                        null
                    )
                }
                else -> { /* no-op */ }
            }
        }
    }

    private fun setupFragment() {
        try {
            val frameId = R.id.menu_frame
            val tag = SkinFragment::class.java.simpleName

            val fm = supportFragmentManager
            // Reuse the menu fragment if it is already attached, otherwise add a new one to the menu frame
            val skinFragment = (fm.findFragmentByTag(tag) as? SkinFragment)?.also { fragment ->
                fm.defaultCommit(fragment, tag, false, null) { show(fragment) }
            } ?: SkinFragment.newInstance().also { fragment ->
                fm.defaultCommit(fragment, tag, false, null) { add(frameId, fragment, tag) }
            }

            // The close listener is set on whichever fragment is used, reused or new, and it
            // closes the drawer rather than removing the fragment.
            skinFragment.setOnCloseClickListener { closeFragment() }
            // The menu frame is widened to the full screen width, so the open drawer covers the
            // whole screen.
            binding.menuFrame.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            // A failure here is only printed, and the activity keeps running without the menu set
            // up.
            e.printStackTrace()
        }
    }

    private fun closeFragment() {
        binding.drawerLayout.closeDrawers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupClickListeners()
        setupFragment()
        observeUpdateResult()
        binding.confirmButton.setOnClickListener {
            val newNickname = binding.nicknameInput.text.toString()
            // The too-short check runs first. For example, "a" is rejected as too short, a
            // 51-character name is rejected as too long, and any other name is sent to the view
            // model.
            when {
                isNicknameTooShort(newNickname) ->
                    showMessageDialog(getString(R.string.dialog_title), getString(R.string.nickname_too_short), null)

                isNicknameTooLong(newNickname) ->
                    showMessageDialog(getString(R.string.dialog_title), getString(R.string.nickname_too_long), null)

                else -> userViewModel.updateNickname(newNickname)
            }
        }
    }

    /**
     * MAIN thread mode makes EventBus deliver the event on the main thread, where finish() is
     * called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent")
        finish()
    }

    /**
     * A name of exactly 50 characters is accepted, and one of 51 is rejected.
     */
    private fun isNicknameTooLong(nickname: String): Boolean = nickname.length > 50
    /**
     * Only plain spaces are removed. A name of two spaces passes the length test but is empty once
     * they are stripped, so it counts as too short, while "a b" becomes "ab" and passes.
     */
    private fun isNicknameTooShort(nickname: String): Boolean =
        nickname.length < 2 || nickname.replace(" ", "").isEmpty()

    companion object
}
