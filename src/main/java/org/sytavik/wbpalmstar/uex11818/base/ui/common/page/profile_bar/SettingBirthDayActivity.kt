/*
 * Lets the user set a birthday: the date is picked or typed as day/month/year, converted with
 * TimeUtil.toIso8601 and sent to AccountViewModel.updateDateOfBirth, and the outcome is handled in
 * observeBirthdayResult. When user-info verification is enabled in AppConfigManager, both the
 * initial view state and the confirm handler depend on the stored birthVerifyStatus, and status
 * "1" locks the screen. onCreate prepares the views first, then wires the buttons, attaches the
 * drawer's tip fragment and starts observing results. On success the confirmed dialog returns the
 * first value of the payload under "dateOfBirthResult" and closes the screen; on error the
 * returned message is shown.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.AccountViewModel
import app.account.AppViewModelFactory
import fx.IoDispatcher
import ext.collectIn
import yj.defaultCommit
import delegate.ViewBindingProperty
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import tip.TipFragment
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import app.common.ClickTracker
import app.common.DimenUtils
import app.base.BaseActivity
import ro.R
import org.greenrobot.eventbus.EventBus
import app.dialog.BirthdayPickerDialog
import com.fuzh.vnsx3.vnsxv3.databinding.ActivitySettingBirthdayBinding

/**
 * 設定年齡的分頁
 */
class SettingBirthDayActivity : BaseActivity() {

    private val viewModelSupplier = AppViewModelFactory.getInstance()

    private val userViewModel: AccountViewModel by
        ViewBindingProperty { ViewModelProvider(this, viewModelSupplier).get(AccountViewModel::class.java) }

    private val binding: ActivitySettingBirthdayBinding by
        ViewBindingProperty {
            FragmentBindingFactory.create(
                this,
                ActivitySettingBirthdayBinding::class.java,
                BindingMode.INFLATE
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupViews()
        bindClickListeners()
        bindListeners()
        attachDialogFragment()
        observeBirthdayResult()

    }

    private fun setupViews() {
        with(binding) {
            birthdayInput.hint = "DD/MM/YYYY"
            tvHint.text = "• ${getString(R.string.set_age_alert)}"
            // Without verification enabled the input keeps only its hint and every control stays
            // enabled.
            if (AppConfigManager.isUserInfoVerifyOpen()) {
                // Prefills from the stored birthday first, so any status other than "0", "1" or
                // "3" keeps this prefilled text.
                birthdayInput.text = TimeUtil.toDisplayDate(UserDataManager.getUserInfo().dateOfBirth.toString())
                when (UserDataManager.getUserInfo().birthVerifyStatus) {
                    "0" -> {
                        // Status "0" clears the prefilled date, leaving the empty field with its
                        // hint.
                        birthdayInput.text = null
                    }
                    "1" -> {
                        // Status "1" disables picking, typing and confirming, and dims the confirm
                        // button to half opacity.
                        datePickerButton.isEnabled = false
                        birthdayInput.isEnabled = false
                        confirmButton.isEnabled = false
                        confirmButton.alpha = 0.5f
                    }
                    "3" -> {
                        // Status "3" keeps the prefilled date and shows the failure hint below it.
                        tvVerifyHint.visibility = View.VISIBLE
                        tvVerifyHint.text = "• ${getString(R.string.verify_fail)}"
                    }
                }
            }
        }
    }

    private fun bindClickListeners() {
        with(binding) {
            confirmButton.setOnClickListener {
                ClickTracker.track(it)
                if (AppConfigManager.isUserInfoVerifyOpen()) {
                    // Repeats the status "1" lock from setupViews, so the click does nothing even
                    // if the button is enabled again.
                    when (UserDataManager.getUserInfo().birthVerifyStatus) {
                        "1" -> {
                            return@setOnClickListener
                        }
                    }
                }
                val birthday = birthdayInput.text.toString()
                // An empty or whitespace-only field sends nothing and shows no alert.
                if(birthday.isBlank()) return@setOnClickListener

                val birthdayIso8601 = TimeUtil.toIso8601(birthday)
                // The text goes through TimeUtil.toIso8601 in the form the picker writes, for
                // example "5/3/2000".
                userViewModel.updateDateOfBirth(birthdayIso8601)
            }
            datePickerButton.setOnClickListener {
                showDatePicker()
            }
        }
    }

    private fun bindListeners() {
        binding.backButton.setOnClickListener { onBackPressed() }
        // Toggles the drawer after hiding the keyboard, posting the refresh event only when it is
        // about to open.
        binding.menuButton.setOnClickListener {
            hideKeyboard(this)
            if (binding.drawerLayout.isDrawerOpen(binding.menuPanel)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.menuPanel)
            }
        }
    }

    private fun attachDialogFragment() {
        try {

            val tipFragmentContainer = R.id.dialog_fragment_container

            val tag = TipFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // Looking up by the class-name tag reuses a TipFragment the fragment manager already
            // holds instead of adding another.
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
            // Closing the tip fragment closes the drawer, and the panel is stretched to the full
            // screen width.
            tipFragment.setOnCloseListener { closeMenuPanel() }
            binding.menuPanel.layoutParams.width = DimenUtils.getScreenWidth()

        } catch (e: Exception) {
            // Any failure while attaching is printed and swallowed, so the screen still opens.
            e.printStackTrace()
        }
    }

    private fun closeMenuPanel() = binding.drawerLayout.closeDrawers()

    // Hands the saved birthday back to the profile screen, which shows it.
    private fun applyBirthdayText(dateOfBirth: String?) {
        setResult(RESULT_OK, Intent().putExtra("dateOfBirthResult", dateOfBirth))
    }

    fun observeBirthdayResult() {
        // Results that are neither Success nor Error are ignored.
        userViewModel.birthdayUpdateResult().collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    Log.e("SettingBirthDayActivity", "修改生日成功!!!")
                    // The result is set only when the user confirms, just before onBackPressed, so
                    // the caller receives it before this screen finishes.
                    showMessageDialog(
                        title = getString(R.string.alert),
                        message = getString(R.string.succeed),
                        onConfirm = {
                            val data = result.data
                            applyBirthdayText(data?.first)
                            onBackPressed()
                        }
                    )
                }
                is RepoApiResult.Error -> {
                    Log.e("ChangeNicknameActivity", "修改生日失敗!!!")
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

    fun showDatePicker() {
        val datePickerFragment = BirthdayPickerDialog().apply {
            setOnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                lifecycleScope.launch(Dispatchers.Main + IoDispatcher.get()) { // 使用协程
                    // 在 OnDateSetListener 的回调中，获取日期选择器的参数
                    val monthOfYear2 = monthOfYear + 1 // 加 1 以校正月份
                    // Fields are written without zero padding: picking 5 March 2000 gives
                    // monthOfYear 2, which becomes "5/3/2000".
                    binding.birthdayInput.setText("$dayOfMonth/$monthOfYear2/$year")

                }
            }
            // Cancelling the picker clears whatever date was already in the field, including a
            // prefilled one.
            setOnCancelListener { binding.birthdayInput.setText("") }
        }
        // The dialog is shown through the activity's fragment manager under its own tag, apart
        // from the TipFragment tag.
        datePickerFragment.show(supportFragmentManager, "DatePickerDialogFragment")
    }

}
