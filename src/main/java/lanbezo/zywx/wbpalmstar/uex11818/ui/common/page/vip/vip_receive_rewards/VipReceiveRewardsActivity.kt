/*
 * Runs a VIP rewards screen with three tabs, each showing its own fragment in one shared
 * container. onCreate inflates the binding, scales the tab icons and text by screen density, wires
 * the clicks, and starts collecting two result streams from the view model. onResume requests a
 * refresh every time the screen comes back. A tab click restyles the strip, stores the choice in
 * tabStatus and swaps the fragment. A successful info load later re-shows the fragment for that
 * stored tab, while a finished reward claim shows a toast or an error and always asks for another
 * refresh.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip.vip_receive_rewards

import hx.ActivityBindingFactory
import hx.BindingMode
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import bp.LeftTabFragment
import bp.MiddleTabFragment
import bp.RightTabFragment
import bt.AppComponent
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityVipReceiveRewardsBinding
import display.DensityUtils
import math.NumberRounding
import mr.VipViewModel
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.base.BaseActivity
import app.common.ToastUtils
import wm.BetResultColors
import res.IdResources
import wm.StringRes
import ext.collectIn
import ext.setMargins
import ext.setSize
import delegate.LazyBinding
import delegate.getValue

class VipReceiveRewardsActivity : BaseActivity() {

    /**
     * The view model comes from ViewModelProvider with the app component as its factory, built on
     * first access, so this activity shares one instance across configuration changes.
     */
    private val vipViewModel: VipViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding { ViewModelProvider(this, factory).get(VipViewModel::class.java) }
    }
    sealed class TabStatus {
        data object Left : TabStatus()
        data object Middle : TabStatus()
        data object RIGHT : TabStatus()
    }

    /**
     * Holds the last tab passed to updateTabs, so a later info reload rebuilds that tab rather
     * than the default Left.
     */
    private var tabStatus: TabStatus = TabStatus.Left
    private val binding: ActivityVipReceiveRewardsBinding by LazyBinding {
        ActivityBindingFactory.create(
            this, ActivityVipReceiveRewardsBinding::class.java, BindingMode.INFLATE
        )
    }

    // 设置状态栏
    override fun setupStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, BetResultColors.statusBar)
        // Passing true asks for dark status bar icons so they stay readable on a light bar color.
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(true)
    }

    /**
     * Reading binding.root here triggers the lazy inflation. No fragment is shown and updateTabs
     * is not called yet, so the tab strip keeps its layout state until the first info success or
     * tab click.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.applyScaledSizes()
        binding.setupListeners()
        observeReceiveResult()
        observeLoadResult()
    }

    override fun onResume() {
        super.onResume()
        // 进入页面刷新数据
        vipViewModel.refreshVipData()
    }

    /**
     * As a worked number, a density of 3.0 makes each icon 60×60 px with a 27 px top and 24 px end
     * margin, and sets the text to 36 px.
     */
    private fun ActivityVipReceiveRewardsBinding.applyScaledSizes() {
        ivTabLeft.setSize(20.scaled<Int>(), 20.scaled<Int>())
        ivTabLeft.setMargins(top = 9.scaled<Int>(), end = 8.scaled<Int>())
        ivTabMiddle.setSize(20.scaled<Int>(), 20.scaled<Int>())
        ivTabMiddle.setMargins(top = 9.scaled<Int>(), end = 8.scaled<Int>())
        ivTabRight.setSize(20.scaled<Int>(), 20.scaled<Int>())
        ivTabRight.setMargins(top = 9.scaled<Int>(), end = 8.scaled<Int>())

        tvTabLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.scaled<Float>())
        tvTabMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.scaled<Float>())
        tvTabRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.scaled<Float>())
    }

    private fun ActivityVipReceiveRewardsBinding.setupListeners() {
        // 返回按钮点击事件
        ivBack.setOnClickListener {
            onBackPressed()
        }
        tvTabLeft.setOnClickListener {
            updateTabs(TabStatus.Left)
        }

        tvTabMiddle.setOnClickListener {
            updateTabs(TabStatus.Middle)
        }
        tvTabRight.setOnClickListener {
            updateTabs(TabStatus.RIGHT)
        }
    }

    /**
     * Only the selected tab keeps its background and icon visible, and the rest become GONE. The
     * guideline percents also move, so selecting Middle puts guideMiddle at 0.5282, guideLeft at
     * 0.1602 and guideRight at 0.8115.
     */
    private fun ActivityVipReceiveRewardsBinding.updateTabs(tabStatus: TabStatus) {
        // Tab背景状态
        vLeftTabBg.visibility = if (tabStatus is TabStatus.Left) View.VISIBLE else View.GONE
        ivTabLeft.visibility = if (tabStatus is TabStatus.Left) View.VISIBLE else View.GONE
        vMiddleTabBg.visibility = if (tabStatus is TabStatus.Middle) View.VISIBLE else View.GONE
        ivTabMiddle.visibility = if (tabStatus is TabStatus.Middle) View.VISIBLE else View.GONE
        vRightTabBg.visibility = if (tabStatus is TabStatus.RIGHT) View.VISIBLE else View.GONE
        ivTabRight.visibility = if (tabStatus is TabStatus.RIGHT) View.VISIBLE else View.GONE

        // 文字颜色状态
        tvTabLeft.setTextColor(
            ContextCompat.getColor(
                root.context,
                if (tabStatus is TabStatus.Left) BetResultColors.tabTextSelected else BetResultColors.tabTextNormal
            )
        )
        tvTabMiddle.setTextColor(
            ContextCompat.getColor(
                root.context,
                if (tabStatus is TabStatus.Middle) BetResultColors.tabTextSelected else BetResultColors.tabTextNormal
            )
        )
        tvTabRight.setTextColor(
            ContextCompat.getColor(
                root.context,
                if (tabStatus is TabStatus.RIGHT) BetResultColors.tabTextSelected else BetResultColors.tabTextNormal
            )
        )

        // Guideline位置状态
        guideLeft.updateLayoutParams<ConstraintLayout.LayoutParams> {
            guidePercent = if (tabStatus is TabStatus.Left) 0.2192f else 0.1602f
        }
        guideMiddle.updateLayoutParams<ConstraintLayout.LayoutParams> {
            guidePercent = if (tabStatus is TabStatus.Middle) 0.5282f else 0.5f
        }
        guideRight.updateLayoutParams<ConstraintLayout.LayoutParams> {
            guidePercent = if (tabStatus is TabStatus.RIGHT) 0.8551f else 0.8115f
        }

        // 更新Tab状态
        this@VipReceiveRewardsActivity.tabStatus = tabStatus

        // 更新显示Tab页面:Fragment
        showTabFragment(tabStatus)
    }

    private fun observeReceiveResult() {
        // Both the error and success branches clear the loader and request a refresh, so the info
        // stream reloads whatever the claim's outcome. Loading only turns the indicator on.
        vipViewModel.receiveResult().collectIn(this) {
            when (it) {
                is RepoApiResult.Error -> {
                    loadingController().setLoading(false)
                    handleApiError(it.error)
                    // 领取完成后刷新数据
                    vipViewModel.refreshVipData()
                }

                is RepoApiResult.Success -> {
                    loadingController().setLoading(false)
                    ToastUtils.show(this@VipReceiveRewardsActivity, StringRes.receiveSuccess)
                    // 领取完成后刷新数据
                    vipViewModel.refreshVipData()
                }

                RepoApiResult.Loading -> {
                    loadingController().setLoading(true)
                }
            }
        }
    }

    private fun observeLoadResult() {
        // 监听API请求返回的加载结果
        vipViewModel.vipInfoResult().collectIn(this) {
            when (it) {
                is RepoApiResult.Success -> {
                    loadingController().setLoading(false)
                    showTabFragment(tabStatus)
                }

                is RepoApiResult.Error -> {
                    loadingController().setLoading(false)
                    handleApiError(it.error)
                }

                RepoApiResult.Loading -> {
                    loadingController().setLoading(true)
                }
            }
        }
    }

    private fun showTabFragment(tabStatus: TabStatus) {
        // replace always creates a new fragment instance, so any state in the old fragment is
        // discarded on every tab switch or reload. commit schedules the change rather than running
        // it at once.
        supportFragmentManager.beginTransaction().replace(
            IdResources.fragmentContainer,
            when (tabStatus) {
                is TabStatus.Left -> LeftTabFragment()
                is TabStatus.Middle -> MiddleTabFragment()
                is TabStatus.RIGHT -> RightTabFragment()
            }
        ).commit()
    }

    // 按屏幕比例换算尺寸，(0, 1) 之间的整数结果取 1
    private inline fun <reified T : Number> Number.scaled(): T {
        // The value is multiplied by the screen density. For Int and Long, a density of 0.75 times
        // 1 gives 0.75, which becomes 1 so a small non-zero size never rounds to 0. Any type other
        // than Float, Double, Int or Long throws.
        val value = DensityUtils.density() * toFloat()
        return when (T::class) {
            Float::class -> value as T
            Double::class -> value.toDouble() as T
            Int::class -> NumberRounding.roundToInt(if (value > 0f && value < 1f) 1f else value) as T
            Long::class -> NumberRounding.roundToLong(if (value > 0f && value < 1f) 1f else value) as T
            else -> throw IllegalStateException("Type not supported")
        }
    }
}
