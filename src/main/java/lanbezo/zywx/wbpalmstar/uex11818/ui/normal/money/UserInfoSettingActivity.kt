/*
 * Shows a screen for filling in user data, with a side drawer menu. onCreate inflates the layout,
 * wires the back and menu buttons, attaches the drawer fragment and puts SetUserDataFragment in
 * the main container. That fragment's callback drives the loading dialog and, on success, may open
 * AddBankActivity before this activity finishes.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityUserInfoSettingBinding
import delegate.LazyBinding
import delegate.getValue
import ss.DeviceInfo
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.AddBankActivity
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.set_user_data.SetUserDataFragment
import res.IdResources
import tip.SkinFragment
import yj.defaultCommit as addFragment
import ext.setSkinBackground
import hx.ActivityBindingFactory
import hx.BindingMode

/**
 * 此頁補充用戶信息
 */

class UserInfoSettingActivity : BaseActivity() {

    private val tag = UserInfoSettingActivity::class.java.simpleName
    /**
     * Inflated on first access, which is setContentView in onCreate, so all later view access
     * reuses this instance.
     */
    private val binding by LazyBinding {
        ActivityBindingFactory.create(this, ActivityUserInfoSettingBinding::class.java, BindingMode.INFLATE)
    }

    private fun setupFragment() {
        try {
            val containerViewId = IdResources.drawerMenuContainer
            val fragmentTag = SkinFragment::class.java.simpleName
            val fm = supportFragmentManager
            // An existing SkinFragment found by tag (for example after recreation) is only shown
            // again; otherwise a new one is added into the drawer container under the same tag.
            val fragment = when (val f = fm.findFragmentByTag(fragmentTag)) {
                is SkinFragment -> {
                    fm.addFragment(f, fragmentTag, false, null) {
                        show(f)
                    }
                    f
                }

                else -> {
                    val itemFragment = SkinFragment.newInstance()
                    fm.addFragment(itemFragment, fragmentTag, false, null) {
                        add(containerViewId, itemFragment, fragmentTag)
                    }
                    itemFragment
                }
            }
            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
            // The drawer is widened to the full screen width.
            binding.drawerMenu.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        binding.menuButton.setOnClickListener {
            hideKeyboard(this@UserInfoSettingActivity)
            // Toggles the drawer, and GameMenuRefreshEvent is posted before opening so subscribers
            // can refresh the menu first.
            if (binding.drawerLayout.isDrawerOpen(binding.drawerMenu)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.drawerMenu)
            }
        }
    }

    private fun setupUserDataFragment() {
        val ft = supportFragmentManager.beginTransaction()
        val userDataFragment = SetUserDataFragment()
        // The page is always FROM_GLOBAL_DEPOSIT, whatever extras launched this activity.
        userDataFragment.setPage(SetUserDataFragment.Page.FROM_GLOBAL_DEPOSIT)
        userDataFragment.setCallback(object : SetUserDataFragment.Callback {
            override fun onShowLoading() {
                loadingDialog.setShowing(true)
            }

            override fun onHideLoading() {
                loadingDialog.setShowing(false)
            }

            override fun onSuccess() {
                // Only a true FROM_GLOBAL_DEPOSIT extra on the launching intent forwards to
                // AddBankActivity, passing the same flag on; with the extra missing or false the
                // screen simply finishes.
                val isFromGlobalDeposit =
                    intent.getBooleanExtra("FROM_GLOBAL_DEPOSIT", false)
                if (isFromGlobalDeposit) {
                    val intent = Intent(
                        userDataFragment.context,
                        AddBankActivity::class.java
                    ).apply {
                        putExtras(bundleOf("FROM_GLOBAL_DEPOSIT" to true))
                    }
                    userDataFragment.startActivity(intent)
                }
                finish()
            }
        })
        // replace leaves only this fragment in the container; savedInstanceState is not checked,
        // so every onCreate commits a new instance.
        ft.replace(binding.fragmentContainer.id, userDataFragment)
        ft.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before the setup calls because they all reach views through
        // binding.
        setContentView(binding.root)

        setupClickListeners()
        setupFragment()
        setupUserDataFragment()
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // For example, a skinStyle of "Dark" gives the key "skin_bar_dark".
        binding.toolBar.setSkinBackground("skin_bar_${skinStyle.lowercase()}")
    }
}
