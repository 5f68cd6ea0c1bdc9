/*
 * Builds a VIP rewards screen with three tabs, where clicking a tab restyles the tab header and
 * swaps a matching fragment into one container. The tab choice is kept in currentTab, which lets a
 * successful list load from VipViewModel re-show the fragment for whichever tab is selected. The
 * claim and list flows both drive the shared loading dialog and show errors, and both onResume and
 * every claim result call refresh. The file-level dp extension turns design sizes into scaled Int
 * or Float values that applyScaledDimens sets on the tab views.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.vip.vip_receive_rewards

import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import app.account.AppViewModelFactory
import app.base.BaseActivity
import app.common.ToastUtils

import vip.VipViewModel

import ext.collectWithLifecycle
import ext.setMargins
import ext.setSize

import delegate.ViewBindingProperty
import delegate.getValue

import hx.BindingMode
import hx.FragmentBindingFactory

import math.MathUtils

import androidx.core.content.ContextCompat

import rewards.LeftRewardsFragment
import rewards.MiddleRewardsFragment
import rewards.RightRewardsFragment

import display.DensityUtils

import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

import app.res.ColorIds
import res.IdResources
import res.StringResources

import androidx.core.view.WindowInsetsControllerCompat

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityVipReceiveRewardsBinding

class VipReceiveRewardsActivity : BaseActivity() {
    /**
     * Resolved through ViewModelProvider with the AppViewModelFactory instance, so the model is
     * scoped to this activity and outlives configuration changes.
     */
    private val vipViewModel: VipViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty { ViewModelProvider(this, factory)[VipViewModel::class.java] }
    }

    private val binding: ActivityVipReceiveRewardsBinding by ViewBindingProperty {
        FragmentBindingFactory.create(this, ActivityVipReceiveRewardsBinding::class.java, BindingMode.INFLATE)
    }

    /**
     * Sealed, so the when in showTabFragment covers all three objects without an else branch.
     */
    sealed class TabState {
        data object Left : TabState()
        data object Middle : TabState()
        data object RIGHT : TabState()
    }

    /**
     * Starts at Left, but no fragment is attached until the list flow reports Success, which then
     * shows the fragment for this value.
     */
    private var currentTab: TabState = TabState.Left

    override fun setupStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, ColorIds.status_bar_bg)

        // 启用浅色状态栏（深色图标）
        val controller = WindowInsetsControllerCompat(
            window, window.decorView
        )
        controller.setAppearanceLightStatusBars(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bound root must be the content view before applyScaledDimens and setupTabClicks
        // touch its child views.
        setContentView(binding.root)
        applyScaledDimens()
        setupTabClicks()
        // Both flows are collected through collectWithLifecycle bound to this activity, so their
        // results arrive while it is in a collecting state.
        observeClaimResult()
        observeListResult()
    }

    private fun setupTabClicks() = with(binding) {
        ivBack.setOnClickListener {
            onBackPressed()
        }
        tvTabLeft.setOnClickListener {
            selectTab(TabState.Left)
        }
        tvTabMiddle.setOnClickListener {
            selectTab(TabState.Middle)
        }
        tvTabRight.setOnClickListener {
            selectTab(TabState.RIGHT)
        }
    }

    /**
     * Every call, even for the tab already selected, restyles all three tabs and replaces the
     * fragment with a new instance.
     */
    private fun selectTab(tab: TabState) {
        with(binding) {
            // 背景图
            vLeftTabBg.visibility = if (tab is TabState.Left) View.VISIBLE else View.GONE
            vMiddleTabBg.visibility = if (tab is TabState.Middle) View.VISIBLE else View.GONE
            vRightTabBg.visibility = if (tab is TabState.RIGHT) View.VISIBLE else View.GONE

            // 图标
            ivTabLeft.visibility = if (tab is TabState.Left) View.VISIBLE else View.GONE
            ivTabMiddle.visibility = if (tab is TabState.Middle) View.VISIBLE else View.GONE
            ivTabRight.visibility = if (tab is TabState.RIGHT) View.VISIBLE else View.GONE

            // 文字颜色
            tvTabLeft.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    if (tab is TabState.Left) ColorIds.tab_text_selected else ColorIds.tab_text_normal
                )
            )

            tvTabMiddle.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    if (tab is TabState.Middle) ColorIds.tab_text_selected else ColorIds.tab_text_normal
                )
            )

            tvTabRight.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    if (tab is TabState.RIGHT) ColorIds.tab_text_selected else ColorIds.tab_text_normal
                )
            )

            // 左
            (guideLeft.layoutParams as ConstraintLayout.LayoutParams).apply {
                guidePercent = if (tab is TabState.Left) {
                    0.2192f
                } else {
                    0.1602f
                }
                // Assigning the params back asks the view for a new layout; changing guidePercent
                // in place alone would not.
                guideLeft.layoutParams = this
            }

            // 中
            (guideMiddle.layoutParams as ConstraintLayout.LayoutParams).apply {
                guidePercent = if (tab is TabState.Middle) {
                    0.5282f
                } else {
                    0.5f
                }
                guideMiddle.layoutParams = this
            }

            // 右
            (guideRight.layoutParams as ConstraintLayout.LayoutParams).apply {
                guidePercent = if (tab is TabState.RIGHT) {
                    0.8551f
                } else {
                    0.8115f
                }
                guideRight.layoutParams = this
            }
        }

        // Stored before the fragment swap so that a later list Success re-shows this same tab.
        currentTab = tab

        showTabFragment(tab)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        vipViewModel.refresh()
    }

    /**
     * Icon size, icon margins and text size are set here in code and scaled through dp; at a
     * factor of 1.5 the icons become 30 by 30 px, the top margin 14 px (13.5 rounded), and the
     * text 18 px.
     */
    private fun applyScaledDimens() = with(binding) {
        // iv_tab_left
        ivTabLeft.setSize(
            20.dp<Int>(), 20.dp<Int>()
        )
        ivTabLeft.setMargins(top = 9.dp<Int>(), end = 8.dp<Int>())

        // iv_tab_middle
        ivTabMiddle.setSize(
            20.dp<Int>(), 20.dp<Int>()
        )
        ivTabMiddle.setMargins(top = 9.dp<Int>(), end = 8.dp<Int>())

        // iv_tab_right
        ivTabRight.setSize(
            20.dp<Int>(), 20.dp<Int>()
        )
        ivTabRight.setMargins(top = 9.dp<Int>(), end = 8.dp<Int>())

        // tv_tab_left
        tvTabLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        // tv_tab_middle
        tvTabMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        // tv_tab_right
        tvTabRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
    }

    private fun showTabFragment(tab: TabState) {
        // replace removes whatever fragment is in the container and adds a new one, and commit
        // schedules the change instead of running it at once.
        supportFragmentManager
            .beginTransaction()
            .replace(
                IdResources.vip_receive_rewards_fcv, when (tab) {
                    is TabState.Left -> {
                        LeftRewardsFragment()
                    }

                    is TabState.Middle -> {
                        MiddleRewardsFragment()
                    }

                    is TabState.RIGHT -> {
                        RightRewardsFragment()
                    }
                }
            )
            .commit()
    }

    private fun observeClaimResult() {
        vipViewModel.claimFlow.collectWithLifecycle(
            this
        ) {
            when (it) {
                RepoApiResult.Loading -> {
                    // This dialog is shared with the list observer, so a result from either flow
                    // hides it.
                    loadingDialog.setShowing(true)
                }

                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    ToastUtils.show(this, StringResources.vip_claim_success)
                    // Both claim outcomes end in refresh, so the data is reloaded after a failed
                    // claim as well as a successful one.
                    vipViewModel.refresh()
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showError(it.error)
                    vipViewModel.refresh()
                }
            }
        }
    }

    private fun observeListResult() {
        vipViewModel.listFlow.collectWithLifecycle(this) {
            when (it) {
                RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }

                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    // Each successful load replaces the current tab's fragment with a fresh
                    // instance.
                    showTabFragment(currentTab)
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showError(it.error)
                }
            }
        }
    }
}

// Scales a design size by the screen factor; whole-number results between 0 and 1 become 1
private inline fun <reified T : Number> Number.dp(): T {
    val scaled = DensityUtils.density() * toFloat()
    // T is reified, so the target type can be checked at runtime. Float and Double return the
    // unrounded product. Int and Long raise values strictly between 0 and 1 to 1 before rounding,
    // while zero and negative products pass through unchanged. For example, 2 at a factor of 0.3
    // gives 0.6, which becomes 1.
    return when (T::class) {
        Float::class -> scaled as T
        Double::class -> scaled.toDouble() as T
        Int::class -> MathUtils.roundToInt(if (scaled > 0f && scaled < 1f) 1f else scaled) as T
        Long::class -> MathUtils.roundToLong(if (scaled > 0f && scaled < 1f) 1f else scaled) as T
        else -> throw IllegalStateException("Type not supported")
    }
}
