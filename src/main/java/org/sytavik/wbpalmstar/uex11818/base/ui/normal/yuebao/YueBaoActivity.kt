/*
 * Builds the deposit screen. onCreate inflates the binding, sets it as content and makes the
 * status bar transparent. It then styles the views for the current theme, sizes them in dp and
 * attaches two fragments before asking the view model to load deposit info. Both the background
 * helper and the sizing helper branch on whether ThemeManager.currentTheme() equals "ph". Every
 * size passes through dpToPx, so layout scales with DensityUtils.density().
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import app.cards.CardListFragment
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityYuebaoBinding
import delegate.ViewBindingProperty
import delegate.getValue
import yj.FragmentUtils as FragmentNavigator
import fx.ResourceUtils
import ext.StatusBarUtils
import fx.ViewUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao.detail.YueBaoDetailActivity
import app.appearance.ThemeManager
import display.DensityUtils
import hx.BindingMode
import hx.FragmentBindingFactory
import app.account.AppViewModelFactory
import app.account.YuebaoViewModel

class YueBaoActivity : BaseActivity() {

    // 页面使用 ActivityYuebaoBinding，以 INFLATE 方式创建绑定。
    val binding: ActivityYuebaoBinding by ViewBindingProperty {
        FragmentBindingFactory.create(this, ActivityYuebaoBinding::class.java, BindingMode.INFLATE)
    }

    private val factory = AppViewModelFactory.getInstance()
    /**
     * ViewModelProvider scopes this instance to the activity, so it outlives configuration changes
     * within the same ViewModelStore.
     */
    val yuebaoViewModel: YuebaoViewModel by ViewBindingProperty {
        ViewModelProvider(this, factory).get(YuebaoViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helpers below read views from this binding, so the root must be attached before
        // them.
        setContentView(binding.root)
        // 设置沉浸式状态栏。
        StatusBarUtils.setTransparent(this, true)
        window.statusBarColor = Color.TRANSPARENT
        applySkinBackgrounds(binding)
        applyDimensions(binding)
        setupFragments(binding)
        yuebaoViewModel.loadDepositInfo()
    }

    fun setupFragments(binding: ActivityYuebaoBinding) {
        val topId = binding.fragmentYuebaoTop.id
        val topTag = YuebaoTopInfoFragment::class.java.simpleName
        // After recreation the FragmentManager restores fragments by tag, so this lookup reuses
        // the restored one rather than adding a second copy to the container.
        val topFragment = supportFragmentManager.findFragmentByTag(topTag) as? YuebaoTopInfoFragment

        // 已存在的 Fragment 直接复用，否则新建后加入容器。
        if (topFragment != null) {
            // Both branches leave arguments null, so the fragment gets the same arguments whether
            // it was reused or newly created.
            topFragment.arguments = null
            FragmentNavigator.defaultCommit(supportFragmentManager, topFragment, topTag, false, null) { show(topFragment) }
        } else {
            // Reflection requires a public no-argument constructor; without one getConstructor
            // throws NoSuchMethodException.
            val newFragment = YuebaoTopInfoFragment::class.java.getConstructor().newInstance().apply { arguments = null }
            FragmentNavigator.defaultCommit(supportFragmentManager, newFragment, topTag, false, null) { add(topId, newFragment, topTag) }
        }

        // The guide container follows the same reuse-or-add pattern, keyed by CardListFragment's
        // simple class name.
        val guideId = binding.fragmentYuebaoGuide.id
        val guideTag = CardListFragment::class.java.simpleName
        val guideFragment = supportFragmentManager.findFragmentByTag(guideTag) as? CardListFragment
        if (guideFragment != null) {
            guideFragment.arguments = null
            FragmentNavigator.defaultCommit(supportFragmentManager, guideFragment, guideTag, false, null) { show(guideFragment) }
        } else {
            val newFragment = CardListFragment::class.java.getConstructor().newInstance().apply { arguments = null }
            FragmentNavigator.defaultCommit(supportFragmentManager, newFragment, guideTag, false, null) { add(guideId, newFragment, guideTag) }
        }

        binding.ivBack.setOnClickListener { finish() }

        // 点击详情区域跳转至悦宝详情页。
        binding.llDetail.setOnClickListener {
            startActivity(Intent(this, YueBaoDetailActivity::class.java))
        }
    }

    fun applySkinBackgrounds(binding: ActivityYuebaoBinding) {
        // 根据皮肤状态调整背景与配图。
        if (ThemeManager.currentTheme() == "ph") {
            ResourceUtils.setSkinBackground(
                binding.root,
                addSkinColorSuffix(addAppearanceSuffix("yuebao_guide_bg_color")),
            )
            ResourceUtils.setImageByName(
                binding.ivYuebaoTopBg,
                addSkinColorSuffix(addAppearanceSuffix("ic_yuebao_top_bg")),
            )
        } else {
            ResourceUtils.setSkinBackground(binding.root, addSkinColorSuffix("yuebao_guide_bg_color"))
            ResourceUtils.setImageByName(binding.ivYuebaoTopBg, addSkinColorSuffix("ic_yuebao_top_bg"))
            // Outside "ph", the detail button sits on an oval of white at alpha 0x33, roughly 20%
            // opacity.
            binding.llDetail.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor("#33FFFFFF"))
            }
        }
    }

    fun applyDimensions(binding: ActivityYuebaoBinding) {
        ViewUtils.setHeight(binding.spaceStatusBar, dpToPx(48f))

        ViewUtils.setSize(binding.ivBack, dpToPx(28f), dpToPx(28f))
        ViewUtils.setMargins(binding.ivBack, left = dpToPx(8f), top = dpToPx(10f))

        // Sets pixels from density alone, so the title is 16dp and ignores the user's font scale.
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * DensityUtils.density())

        val detailContainer = binding.llDetail
        // The non-"ph" button is 30dp with 3dp padding inside its oval. The "ph" button is 28dp
        // with an 8dp right margin, the same size and edge inset as the back button.
        if (ThemeManager.currentTheme() != "ph") {
            ViewUtils.setSize(detailContainer, dpToPx(30f), dpToPx(30f))
            ViewUtils.setMargins(detailContainer, top = dpToPx(10f), right = dpToPx(15f))
            val padding = dpToPx(3f)
            detailContainer.setPadding(padding, padding, padding, padding)
        } else {
            ViewUtils.setSize(detailContainer, dpToPx(28f), dpToPx(28f))
            ViewUtils.setMargins(detailContainer, top = dpToPx(10f), right = dpToPx(8f))
        }

        // This 48dp top margin equals the status-bar spacer height set above.
        ViewUtils.setMargins(binding.llContent, top = dpToPx(48f))
        binding.llContent.setPadding(0, dpToPx(8f), 0, dpToPx(12f))

        ViewUtils.setMargins(binding.fragmentYuebaoGuide, left = dpToPx(12f), right = dpToPx(12f))
    }

    // dp 转 px，大于 0 且不足 1px 的值按 1px 计。
    private fun dpToPx(dp: Float): Int {
        val px = DensityUtils.density() * dp
        // With density 0.75, 1dp gives 0.75px, which becomes 1. With density 2, 28dp gives 56. A
        // value of 0 stays 0, and negative values are only rounded.
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }
}
