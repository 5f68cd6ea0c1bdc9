/*
 * Shows the VIP detail screen with a back button and two tabs. A binding is inflated lazily and
 * attached in onCreate, then the listeners are wired and the left tab's fragment is placed. Each
 * tab click swaps which tab background is visible, swaps the selected and normal text colors, and
 * replaces the fragment in the shared container. The status bar color and icon appearance are set
 * through the base activity's hook.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip.vip_details

import hx.ActivityBindingFactory
import hx.BindingMode

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityVipDetailBinding

import app.base.BaseActivity

import wm.BetResultColors
import res.IdResources

import yo.LeftTabFragment
import yo.RightTabFragment

import delegate.LazyBinding
import delegate.getValue

/**
 * VIP detail screen with two tabs, each showing its own fragment.
 */
class VipDetailActivity : BaseActivity() {
    /**
     * The binding is inflated on first access, which happens in onCreate.
     */
    private val binding: ActivityVipDetailBinding by LazyBinding {
        ActivityBindingFactory.create(this, ActivityVipDetailBinding::class.java, BindingMode.INFLATE)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // This runs after setContentView, so the listeners are attached to the views that are on
        // screen.
        setupListener(binding)

        showDefaultFragment()
    }

    private fun setupListener(binding: ActivityVipDetailBinding) {
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        // Left tab selected
        binding.tvLeftTab.setOnClickListener {
            // Exactly one tab background stays visible, marking the selected tab.
            binding.ivLeftTabBackground.visibility = View.VISIBLE
            binding.ivRightTabBackground.visibility = View.GONE

            binding.tvLeftTab.setTextColor(getColor(BetResultColors.tabTextSelected))
            binding.tvRightTab.setTextColor(getColor(BetResultColors.tabTextNormal))

            // replace removes whatever fragment is in the container. Each click creates a new
            // fragment, even for the tab that is already shown. commitAllowingStateLoss does not
            // throw after state is saved, but the change may be lost on restore.
            supportFragmentManager
                .beginTransaction()
                .replace(IdResources.fragmentContainer, LeftTabFragment())
                .commitAllowingStateLoss()
        }

        // Right tab selected
        binding.tvRightTab.setOnClickListener {
            binding.ivLeftTabBackground.visibility = View.GONE
            binding.ivRightTabBackground.visibility = View.VISIBLE

            binding.tvLeftTab.setTextColor(getColor(BetResultColors.tabTextNormal))
            binding.tvRightTab.setTextColor(getColor(BetResultColors.tabTextSelected))

            supportFragmentManager
                .beginTransaction()
                .replace(IdResources.fragmentContainer, RightTabFragment())
                .commitAllowingStateLoss()
        }
    }

    /**
     * Shows the left tab's fragment on start.
     */
    private fun showDefaultFragment() {
        // Only the fragment is set here, so the tab backgrounds and colors at start come from the
        // layout. This runs on every onCreate, and replace stops fragments from stacking up.
        supportFragmentManager
            .beginTransaction()
            .replace(IdResources.fragmentContainer, LeftTabFragment())
            .commitAllowingStateLoss()
    }

    override fun setupStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, BetResultColors.vipDetailStatusBar)

        // Light status bar mode draws dark icons over the status bar color set above.
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(true)
    }
}
