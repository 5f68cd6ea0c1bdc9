/*
 * Lets the user change their nickname by checking the typed text locally, sending it to
 * AccountViewModel.updateNickName, and reacting to the outcome that arrives through the view
 * model's nickname result stream. onCreate wires the back and menu buttons, attaches the tip
 * fragment inside the drawer and starts observing before installing the save handler, so the
 * observer is in place before any save can be triggered. On success the confirmed dialog hands the
 * nickname back to the caller and closes the screen; on error the returned message is shown and
 * the user stays.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import app.account.AccountViewModel
import app.account.AppViewModelFactory
import ext.collectIn
import yj.defaultCommit
import delegate.ViewBindingProperty
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import tip.TipFragment
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.common.DimenUtils
import app.base.BaseActivity
import ro.R
import org.greenrobot.eventbus.EventBus
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityChangeNicknameBinding

class ChangeNicknameActivity : BaseActivity() {

    private val viewModelSupplier = AppViewModelFactory.getInstance()

    private val userViewModel: AccountViewModel by
        ViewBindingProperty { ViewModelProvider(this, viewModelSupplier).get(AccountViewModel::class.java) }

    private val binding: ActivityChangeNicknameBinding by
        ViewBindingProperty {
            FragmentBindingFactory.create(
                this,
                ActivityChangeNicknameBinding::class.java,
                BindingMode.INFLATE
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        bindClickListeners()
        attachDialogFragment()
        observeUpdateResult()

        binding.saveButton.setOnClickListener {
            val nickname = binding.nicknameInput.text.toString()
            // The blank check runs first, so a one-character or all-space name gets the empty-name
            // alert rather than the length alert.
            if (isBlank(nickname)) {
                showMessageDialog(
                    title = getString(R.string.alert),
                    message = getString(R.string.alert_can_not_empty),
                    onConfirm = null
                )
            } else if (isTooLong(nickname)) {
                showMessageDialog(
                    title = getString(R.string.alert),
                    message = getString(R.string.alert_wrong_nick),
                    onConfirm = null
                )
            } else {
                // Only a name of 2 to 50 characters with at least one non-space character reaches
                // the view model; the outcome dialog comes later from observeUpdateResult.
                userViewModel.updateNickName(nickname)
            }
        }
    }

    private fun attachDialogFragment() {
        try {

            val tipFragmentContainer = R.id.dialog_fragment_container

            val tag = TipFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // Looking up by the class-name tag lets a TipFragment already held by the fragment
            // manager be shown again instead of adding a second one.
            val fragment = fragmentManager.findFragmentByTag(tag)

            val existingFragment = fragment as? TipFragment
            val tipFragment = if (existingFragment != null) {
                fragmentManager.defaultCommit(existingFragment, tag, false, null) {
                    show(existingFragment)
                }
                existingFragment
            } else {
                val newFragment = TipFragment.newInstance()
                fragmentManager.defaultCommit(newFragment, tag, false, null) {
                    replace(tipFragmentContainer, newFragment, tag)
                }
                newFragment
            }
            // Closing the tip fragment closes the drawer that hosts it.
            tipFragment.setOnCloseListener { closeMenuPanel() }
            // Stretches the drawer panel to the full screen width.
            binding.menuPanel.layoutParams.width = DimenUtils.getScreenWidth()

        } catch (e: Exception) {
            // Any failure while attaching is printed and swallowed, so onCreate continues and the
            // screen opens without the drawer content.
            e.printStackTrace()
        }
    }

    private fun bindClickListeners() {
        binding.backButton.setOnClickListener { onBackPressed() }
        binding.menuButton.setOnClickListener {
            hideKeyboard(this)
            // Toggles the drawer after hiding the keyboard; the refresh event is posted only on
            // the opening path, just before the drawer opens.
            if (binding.drawerLayout.isDrawerOpen(binding.menuPanel)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.menuPanel)
            }
        }

    }

    fun observeUpdateResult() {
        // Results that are neither Success nor Error fall to the else branch and are ignored.
        userViewModel.nicknameUpdateResult().collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    Log.e("ChangeNicknameActivity", "修改暱稱成功!!!")
                    // The result is set only when the user confirms, and before onBackPressed, so
                    // the caller receives the nickname before this screen finishes.
                    showMessageDialog(
                        title = getString(R.string.alert),
                        message = getString(R.string.succeed),
                        onConfirm = {
                            val data = result.data
                            applyNickname(data?.first)
                            onBackPressed()
                        }
                    )
                }
                is RepoApiResult.Error -> {
                    Log.e("ChangeNicknameActivity", "修改暱稱失敗!!!")
                    showMessageDialog(
                        title = getString(R.string.alert),
                        message = result.error.msg,
                        onConfirm = null
                    )
                }
                else -> Unit
            }
        }
    }

    private fun closeMenuPanel() = binding.drawerLayout.closeDrawers()

    // Hands the saved nickname back to the profile screen, which shows it.
    private fun applyNickname(nickname: String?) {
        // When the success payload or its first value is null, the extra is still put, with a null
        // value.
        setResult(RESULT_OK, Intent().putExtra("nickNameResult", nickname))
    }

    fun isTooLong(nicknameN: String): Boolean {
        // Counts UTF-16 chars: 50 characters pass, 51 are rejected.
        return nicknameN.length > 50
    }

    fun isBlank(nicknameN: String): Boolean {
        // Examples: "a" is blank by length, "   " is blank because removing spaces leaves nothing,
        // and "ab" is not blank; only the plain space is stripped, so tabs count as content.
        return nicknameN.length < 2 || nicknameN.replace(" ", "").isEmpty()
    }

}
