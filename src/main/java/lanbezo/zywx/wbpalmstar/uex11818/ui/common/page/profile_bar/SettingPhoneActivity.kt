/*
 * Lets the user enter a new phone number, check it locally and send it through
 * UserViewModel.updateUserInfo. The outcome comes back through the view model's update state flow,
 * collected in observeResult, which shows or hides the loading dialog, stores the phone in
 * UserDataManager's user info on success and then shows a dialog that finishes the screen.
 * onCreate sets the content view, click listeners, drawer fragment and result collection before it
 * enables the save button. A side drawer hosts a SkinFragment whose close callback shuts the
 * drawer, and a LogoutEvent on the main thread ends the activity.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.profile_bar

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import hx.ActivityBindingFactory
import hx.BindingMode
import app.base.BaseActivity
import common.showAlertDialog
import delegate.LazyBinding
import delegate.getValue
import ss.DeviceInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivitySettingPhonelBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.viewmodel.UserViewModel
import resources.R
import tip.SkinFragment
import ext.collectIn
import yj.defaultCommit
import validation.Validator
import bt.AppComponent

class SettingPhoneActivity: BaseActivity() {

    /**
     * Built lazily with the app-wide factory, and scoped to this activity because
     * ViewModelProvider is given this.
     */
    private val userViewModel: UserViewModel by AppComponent.viewModelFactory().let { factory ->
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(UserViewModel::class.java)
        }
    }

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    private val binding: ActivitySettingPhonelBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivitySettingPhonelBinding::class.java, BindingMode.INFLATE)
    }

    private fun setupFragment() {
        try {
            val id = R.id.flLeftDrawer
            val tag = SkinFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // The lookup by the class simple name lets a recreated activity show the fragment that
            // was restored, rather than adding a second copy into flLeftDrawer.
            val existing = fragmentManager.findFragmentByTag(tag) as? SkinFragment
            // Reuse the drawer fragment if it is already attached, otherwise add a new one
            val mSkinFragment = if (existing != null) {
                fragmentManager.defaultCommit(existing, tag, false, null) {
                    show(existing)
                }
                existing
            } else {
                SkinFragment.newInstance().also { created ->
                    fragmentManager.defaultCommit(created, tag, false, null) {
                        add(id, created, tag)
                    }
                }
            }
            mSkinFragment.setOnCloseListener(::closeDrawer)
            // The drawer panel is stretched to the full screen width. Any exception during setup
            // is only printed, so the screen still opens, possibly without a working drawer.
            binding.drawerContent.layoutParams.width = DeviceInfo.getScreenWidth()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun closeDrawer(v: View) {
        binding.drawerLayout.closeDrawers()
    }

    private fun bindClickListeners() {
        binding.btnBack.setOnClickListener(::onBackClicked)
        binding.btnMenu.setOnClickListener(::onMenuClicked)
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    private fun onMenuClicked(v: View) {
        hideKeyboard(this)
        // Acts as a toggle. GameMenuRefreshEvent is posted before opening so that subscribers can
        // refresh the menu as it appears.
        if (binding.drawerLayout.isDrawerOpen(binding.drawerContent)) {
            binding.drawerLayout.closeDrawers()
        } else {
            EventBus.getDefault().post(GameMenuRefreshEvent())
            binding.drawerLayout.openDrawer(binding.drawerContent)
        }
    }

    private fun onSaveClicked(v: View) {
        val etPhone = binding.etPhone.text.toString()
        // Only text that passes isValidPhone starts a request. Anything else, including an empty
        // field, only shows the phone_invalid alert.
        if (Validator.getInstance().isValidPhone(etPhone)) {
            val inputData = SettingUserInfoInput()
            inputData.phone = etPhone
            userViewModel.updateUserInfo(inputData)
        }else {
            this@SettingPhoneActivity.showAlertDialog(
                getString(R.string.tips),
                getString(R.string.phone_invalid)
            )
        }
    }

    private fun finishOnClick(v: View) {
        finish()
    }

    /**
     * Work is posted to the UI thread, where the loading dialog is hidden before the base class
     * shows the error.
     */
    private fun showError(errorOutput: ErrorOutput) = postToUi { dismissAndShowError(errorOutput) }

    private fun dismissAndShowError(errorOutput: ErrorOutput) =
        loadingDialog.setShowing(false).also { super.showError(errorOutput) }

    private fun observeResult() {
        userViewModel.updateUserInfoState().collectIn(this){
            when (it) {
                RepoApiResult.Loading -> loadingDialog.setShowing(true)

                is RepoApiResult.Success<*> -> try {
                    loadingDialog.setShowing(false)
                    // A null body falls back to a default ErrorOutput and leaves this emission
                    // early. A non-null body of another type throws on the cast and is reported
                    // through the catch block with the exception message.
                    val data = it.data as BaseResponseData? ?: run {
                        showError(ErrorOutput())
                        return@collectIn
                    }
                    if (data.isSuccess()) {
                        // The cached user info takes the text in etPhone at the moment the
                        // response arrives.
                        UserDataManager.getUserInfo().phone = binding.etPhone.text.toString()
                        showMessageDialog(getString(R.string.tips), getString(R.string.update_success)) {
                            finishOnClick(it)
                        }
                    }else {
                        showError(data.errorOutput)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showError(ErrorOutput(e.message))
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showError(it.error)
                }

                else -> loadingDialog.setShowing(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        bindClickListeners()
        setupFragment()
        observeResult()
        // Attached last, so the result collector is already running before the first request can
        // be sent.
        binding.btnSave.setOnClickListener(::onSaveClicked)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent")
        finish()
    }

    companion object
}
