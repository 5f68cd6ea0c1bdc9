/*
 * Hosts a GarreLinFragment inside a collapsible content panel beneath a toolbar with close, rule
 * and toggle buttons. onCreate sets the binding root as content, then runs initFragment, initView
 * and initListener in that order on that one binding. The panel is shown before the fragment
 * commit, so the toggle starts from the expanded state. Private dp extensions turn dp values into
 * pixels for sizing.
 */
package org.sytavik.wbpalmstar.uex11818.ui.free_spin

import android.os.Bundle
import android.util.TypedValue
import app.base.BaseActivity2
import app.common.ClickTracker
import app.common.DimenUtils
import delegate.ViewBindingProperty
import delegate.getValue
import display.screenDensity
import or.setFontWeight
import yj.defaultCommit
import ext.setHeight
import ext.setMargins
import ext.setSize
import app.garrelin.GarreLinRuleDialog
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.databinding.ActivityGarreLinBinding
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.free_spin.GarreLinFragment
import hx.BindingMode
import hx.FragmentBindingFactory

class GarreLinActivity : BaseActivity2() {

    val binding: ActivityGarreLinBinding by ViewBindingProperty {
        FragmentBindingFactory.create(this, ActivityGarreLinBinding::class.java, BindingMode.INFLATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val activityBinding = binding
        initFragment(activityBinding)
        initView(activityBinding)
        initListener(activityBinding)
    }

    fun initFragment(binding: ActivityGarreLinBinding) {
        val id = binding.fragmentContainer.id
        val fragmentClass = GarreLinFragment::class.java
        // The simple class name is the fragment tag, so only one GarreLinFragment is tracked under it.
        val fragmentTag = fragmentClass.simpleName
        val fragmentManager = supportFragmentManager

        val fragment = GarreLinFragment()
        // Showing the panel here makes controller.isShowing true at start, so the first toggle tap
        // hides it.
        binding.controller.show(binding.contentView)

        fragmentManager.defaultCommit(fragment, fragmentTag, false, null) {
            replace(id, fragment, fragmentTag)
        }

        // Changes the existing layout params object in place so the panel spans the full screen
        // width.
        binding.contentView.layoutParams.width = DimenUtils.getScreenWidth()
    }

    // 初始化UI
    fun initView(binding: ActivityGarreLinBinding) = binding.run {
        // 高度
        toolbar.setHeight(48.dp)

        // 关闭按钮
        closeButton.setSize(28f.dp, 28f.dp)
        closeButton.setMargins(left = 8f.dp)

        // 规则按钮
        ruleButton.setSize(28f.dp, 28f.dp)
        ruleButton.setMargins(right = 8f.dp)

        // 折叠按钮
        toggleButton.setSize(28f.dp, 28f.dp)
        toggleButton.setMargins(right = 8f.dp)

        titleText.setFontWeight(510)
        // dpF already returns pixels, so the unit must be PX; a scaled unit would convert twice.
        // For example, at density 2 this gives 32px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dpF)
    }

    fun initListener(binding: ActivityGarreLinBinding) = binding.run {
        // 关闭交互
        closeButton.setOnClickListener {
            ClickTracker.track(it)
            finish()
        }

        // 折叠交互
        toggleButton.setOnClickListener {
            ClickTracker.track(it)
            // Decides from the controller's current state instead of a stored flag, so the two
            // branches alternate on each tap.
            if (controller.isShowing(contentView)) {
                controller.hide()
            } else {
                controller.show(contentView)
            }
        }

        // 规则交互
        ruleButton.setOnClickListener {
            ClickTracker.track(it)
            val dialogClass = GarreLinRuleDialog::class.java
            val dialogTag = dialogClass.simpleName
            val fragmentManager = supportFragmentManager
            // 已存在同标签的弹窗时复用，不可见才重新显示
            val existing = fragmentManager.findFragmentByTag(dialogTag) as? GarreLinRuleDialog
            if (existing != null) {
                // A dialog that is already visible is left as it is, so repeated taps do not stack
                // copies.
                if (!existing.isVisible) {
                    existing.show(fragmentManager, dialogTag)
                }
                return@setOnClickListener
            }
            // Reflection needs GarreLinRuleDialog to keep a public no-argument constructor, or
            // this throws at tap time.
            val dialog = dialogClass.getConstructor().newInstance().apply {
                arguments = null
            }
            dialog.show(fragmentManager, dialogTag)
        }
    }

    // dp 转像素（取整），(0, 1) 之间的结果按 1 处理
    private val Number.dp: Int
        get() {
            val px = toFloat() * screenDensity()
            // A result strictly between 0 and 1 becomes 1, so tiny sizes still take a pixel. For
            // example, 0.3 at density 2 gives 0.6 and so 1, while 28 at density 2.75 gives 77.
            // Zero stays 0.
            return (if (px > 0f && px < 1f) 1f else px).roundToInt()
        }

    // dp 转像素（浮点）
    private val Number.dpF: Float
        get() = toFloat() * screenDensity()
}
