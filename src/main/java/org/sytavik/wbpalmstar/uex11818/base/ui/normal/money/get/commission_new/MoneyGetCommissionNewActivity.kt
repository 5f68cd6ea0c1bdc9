/*
 * Shows a commission screen built from three Intent extras: a serialized list of check records and
 * two amount strings. onCreate sets the content view and status bar, then, on the binding,
 * attaches the title fragment, runs setupViews (theme colors, the drawer fragment, the list
 * adapter), applies density-scaled sizes, wires the hint click and fills the data last. Intent
 * values are read once through lazy properties and then cached. Two file-level dp helpers convert
 * dp to pixels in whichever numeric type the call site asks for.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.get.commission_new

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.decor.CommissionListAdapter

import app.base.BaseActivity

import hx.CreateMethod
import delegate.viewBinding
import delegate.getValue

import app.common.DimenUtils
import app.common.formatAmount
import config.DialogClassProvider
import app.appearance.ThemeManager

import dialog.MessageDialogFragment

import yj.FragmentUtils as FragmentNavigator
import fx.ResourceUtils
import ext.setMargins
import ext.setSize

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserCommissionListOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityMoneyGetCommissionNewBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

import display.DensityUtils

import tip.TipFragment

class MoneyGetCommissionNewActivity : BaseActivity() {

    companion object {
        // Intent Extra Key
        private const val KEY_COMMISSION_LIST = "key_commission_list"
        /**
         * Callers must put the list as a Serializable extra and both totals as String extras under
         * these keys; a missing or mistyped extra reads as null.
         */
        private const val KEY_COMMISSION_TOTAL_CODING = "key_commission_total_coding"
        private const val KEY_COMMISSION_TOTAL_DEDUCT = "key_commission_total_deduct"
    }

    //================== ViewBinding：Delegate 懒加载 ==================

    private val binding: ActivityMoneyGetCommissionNewBinding by viewBinding(CreateMethod.INFLATE)

    //================== 懒加载数据（避免重复解析 Intent） ==================

    private val commissionList by lazy { readCommissionList }
    /**
     * Each read… getter re-parses the Intent on every access; these lazy wrappers keep the first
     * result, including a null, for the life of the activity.
     */
    private val totalCodingText by lazy { readTotalCoding }
    private val totalDeductText by lazy { readTotalDeduct }

    /**
     * The safe cast only checks that the extra is a List, not the element type; a missing or
     * non-list extra yields null, which populateData treats as an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    private val readCommissionList: List<UserCommissionListOutput.CheckList>?
        get() = intent.getSerializableExtra(KEY_COMMISSION_LIST) as? List<UserCommissionListOutput.CheckList>

    private val readTotalCoding: String?
        get() = intent.getStringExtra(KEY_COMMISSION_TOTAL_CODING)

    private val readTotalDeduct: String?
        get() = intent.getStringExtra(KEY_COMMISSION_TOTAL_DEDUCT)

    //================== 尺寸适配：按屏幕密度换算 ==================

    private fun applyScaledSizes(binding: ActivityMoneyGetCommissionNewBinding) {
        // dp<Float> already returns pixels, so text sizes are set with COMPLEX_UNIT_PX; using SP
        // here would scale them a second time.
        with(binding) {
            tvCheckTimeTitle.setSize(height = dp<Int>(44f))
            tvCheckTimeTitle.setMargins(left = dp<Int>(16f))
            tvCheckTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(12f))

            // The width 0.8 is a Double literal, so the Double overload of dp is used; at density
            // 1.0 it gives 0.8 px, which is raised to 1 so the divider stays visible.
            dividerCheckTime.setSize(dp<Int>(0.8), dp<Int>(20f))
            dividerCheckTime.setMargins(left = dp<Int>(120f))

            tvCheckTime.setMargins(left = dp<Int>(133f))
            tvCheckTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(12f))

            val hintPadding = dp<Int>(16f)
            ivCheckTimeHint.setPadding(hintPadding, hintPadding, hintPadding, hintPadding)

            rvCommission.setPadding(0, 0, 0, dp<Int>(76f))

            tvTotalRemainingCodingTitle.setMargins(left = dp<Int>(16f), bottom = dp<Int>(43f))
            tvTotalRemainingCodingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(14f))
            tvTotalRemainingCodingCurrency.setMargins(right = dp<Int>(4f))
            tvTotalRemainingCodingCurrency.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(14f))
            tvTotalRemainingCoding.setMargins(right = dp<Int>(16f))
            tvTotalRemainingCoding.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(14f))

            tvTotalDeductionTitle.setMargins(left = dp<Int>(16f), bottom = dp<Int>(11f))
            tvTotalDeductionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(14f))
            tvTotalDeductionCurrency.setMargins(right = dp<Int>(4f))
            tvTotalDeductionCurrency.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(14f))
            tvTotalDeduction.setMargins(right = dp<Int>(16f))
            tvTotalDeduction.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(14f))
        }
    }

    //================== 皮肤 / 明暗 / 状态栏 ==================

    override fun setupStatusBar() {
        // LAYOUT_FULLSCREEN plus a transparent status bar lets the root draw behind the status
        // bar; light-status-bar mode, which asks for dark icons, is enabled only for the DAY
        // appearance.
        getWindow().getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        getWindow().setStatusBarColor(Color.TRANSPARENT)
        WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).isAppearanceLightStatusBars = ThemeManager.appearanceStyle() == AppearanceStyle.DAY
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        val themeManager = ThemeManager
        // The "ph" theme tints this icon in setupViews; other themes look up a color named
        // "skinAccent" plus the skin style, with 0 passed when the name does not resolve.
        if (themeManager.currentTheme() != "ph") {
            binding.ivCheckTimeHint.setColorFilter(
                ResourceUtils.getColorByName(
                    this,
                    "skinAccent$skinStyle"
                ) ?: 0
            )
        }
    }

    //================== 初始化与数据填充 ==================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupStatusBar()

        with(binding) {
            // These run in order on the binding; populateData must stay after setupViews, because
            // it finds the adapter by a safe cast and would silently drop the data if no adapter
            // were set yet.
            attachSelectorFragment()
            setupViews()

            applyScaledSizes(this)

            bindCheckTimeClick()

            populateData()
        }
    }

    //================== 侧边栏与标题栏 Fragment ==================

    private fun ActivityMoneyGetCommissionNewBinding.attachMsg() {
        // A TipFragment already held by the fragment manager under this tag is shown again;
        // otherwise a new one is added into drawerContainer. Either way the close listener is set
        // again.
        val containerId = R.id.drawerContainer
        val tag = TipFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(tag) as? TipFragment
        val tipFragment = if (existing != null) {
            FragmentNavigator.defaultCommit(fragmentManager, existing, tag, false, null) {
                show(existing)
            }
            existing
        } else {
            val created = TipFragment.newInstance()
            FragmentNavigator.defaultCommit(fragmentManager, created, tag, false, null) {
                add(containerId, created, tag)
            }
            created
        }
        tipFragment.setOnCloseListener {
            drawerLayout.closeDrawers()
        }
        val containerWidth = DimenUtils.getScreenWidth()
        // The drawer container is given the full screen width. The width is written straight into
        // the existing layout params, which takes effect here because this runs from onCreate,
        // before the first layout pass.
        drawerContainer.layoutParams.width = containerWidth
    }

    private fun ActivityMoneyGetCommissionNewBinding.attachSelectorFragment() {
        // The title fragment is placed in titleContainer, not in the drawer container used by
        // attachMsg.
        val hostId = titleContainer.id
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        // An existing fragment is found by tag and shown again rather than added a second time.
        // The back and menu callbacks are set on it as on a newly created instance.
        val fragment = (existing ?: MessageDialogFragment.newInstance(
            getString(R.string.money_get_commission_title),
            showLine = false
        )).apply {
            setOnBackClick {
                finish()
            }
            setOnMenuClick {
                hideKeyboard(this@MoneyGetCommissionNewActivity)
                // 切换侧边栏：已打开则关闭，否则刷新菜单后打开
                if (drawerLayout.isDrawerOpen(drawerContainer)) {
                    drawerLayout.closeDrawers()
                } else {
                    EventBus.getDefault().post(GameMenuRefreshEvent())
                    drawerLayout.openDrawer(drawerContainer)
                }
            }
        }
        if (existing != null) {
            FragmentNavigator.defaultCommit(fragmentManager, existing, tag, false, null) {
                show(existing)
            }
        } else {
            FragmentNavigator.defaultCommit(fragmentManager, fragment, tag, false, null) {
                add(hostId, fragment, tag)
            }
        }
    }

    private fun ActivityMoneyGetCommissionNewBinding.bindCheckTimeClick() {
        // The dialog class comes from DialogClassProvider and is built by reflection. It must have
        // a public (boolean, Context) constructor and extend Dialog, or the click throws
        // NoSuchMethodException or ClassCastException.
        ivCheckTimeHint.setOnClickListener { view ->
            // 通过反射创建提示弹窗
            (DialogClassProvider.getCheckTimeHintDialogClass()
                .getConstructor(Boolean::class.javaPrimitiveType, Context::class.java)
                .newInstance(true, view.context) as Dialog).show()
        }
    }

    //================== 数据填充 ==================

    private fun ActivityMoneyGetCommissionNewBinding.populateData() {
        tvCheckTime.text = TimeUtil.getCheckTimeText()
        tvTotalRemainingCodingCurrency.text = AppConfigManager.getCurrencySign()
        tvTotalRemainingCoding.text = totalCodingText.formatAmount()
        tvTotalDeductionCurrency.text = AppConfigManager.getCurrencySign()
        // 扣除金额不为 0 时前面加 "-"
        tvTotalDeduction.text =  run {
            val raw = totalDeductText
            val isNegative = raw != null && raw.toDoubleOrNull() != 0.0
            if (isNegative) "-" + raw.formatAmount() else raw.formatAmount()
        }

        // 列表数据：按 type 分组，每组首条显示分组头
        val adapterData = mutableListOf<UserCommissionListOutput.CheckList?>()

        // type == 2 的记录
        val rrRecords = commissionList?.filter { it.type == 2 } ?: emptyList()
        // The flag is set on the cached records themselves. Type 2 rows come before type 1 rows,
        // and other types are left out. For example, types [1,2,1,3,2] become [2 with header, 2, 1
        // with header, 1].
        rrRecords.firstOrNull()?.showHeader = true
        adapterData.addAll(rrRecords)

        // type == 1 的记录
        val areaRecords = commissionList?.filter { it.type == 1 } ?: emptyList()
        areaRecords.firstOrNull()?.showHeader = true
        adapterData.addAll(areaRecords)

        (rvCommission.adapter as? CommissionListAdapter)?.setItems(adapterData)
    }

    private fun ActivityMoneyGetCommissionNewBinding.setupViews() {
        val themeManager = ThemeManager
        // Only the "ph" theme recolors views here, by resource name with appearance and skin
        // suffixes added; other themes keep the layout colors and are tinted in applySkin.
        if (themeManager.currentTheme() == "ph") {
            val dayStyle = addAppearanceSuffix("ph_theme_skin_design_2")
            ResourceUtils.setSkinBackground(root, addSkinColorSuffix(dayStyle))
            ResourceUtils.setTextColorByName(tvCheckTimeTitle, addAppearanceSuffix("ph_primary_text"))
            ResourceUtils.setTextColorByName(tvCheckTime, addAppearanceSuffix("ph_primary_text"))
            ivCheckTimeHint.setColorFilter(
                ContextCompat.getColor(
                    this@MoneyGetCommissionNewActivity,
                    ResourceUtils.getResourceId(
                        this@MoneyGetCommissionNewActivity,
                        "color",
                        addSkinColorSuffix("ph_main_tab_text_selected_day")
                    )
                )
            )
            ResourceUtils.setTextColorByName(tvTotalRemainingCodingTitle, addAppearanceSuffix("ph_primary_text"))
            ResourceUtils.setTextColorByName(tvTotalDeductionTitle, addAppearanceSuffix("ph_primary_text"))
            // Night appearance also replaces the title divider and summary backgrounds; in day
            // appearance these keep their layout backgrounds.
            if (themeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                ResourceUtils.setSkinBackground(dividerTitle, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2")))
                ResourceUtils.setSkinBackground(viewSummationBg, addSkinColorSuffix("bg_12_radius_ph_deposit_submit_layout"))
            }
            ResourceUtils.setTextColorByName(tvTotalRemainingCodingCurrency, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
            ResourceUtils.setTextColorByName(tvTotalRemainingCoding, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
            ResourceUtils.setTextColorByName(tvTotalDeductionCurrency, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
            ResourceUtils.setTextColorByName(tvTotalDeduction, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
        }

        attachMsg()
        // 列表：间距 decoration 只添加一次
        with(rvCommission) {
            layoutManager = LinearLayoutManager(context)
            adapter = CommissionListAdapter()

            // A fresh layout manager and adapter are set on every call, but the spacing decoration
            // is added only once, so a repeated call does not stack the spacing.
            if (itemDecorationCount == 0) {
                addItemDecoration(ItemSpacingDecoration())
            }
        }
    }

    /**
     * RecyclerView 列表间距：每项底部留出 12dp。
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every item, including the last, gets 12dp at the bottom; dp is computed on each
            // call, so it reflects the current density.
            outRect.bottom = dp<Int>(12f)
        }
    }

}

/**
 * dp 换算为像素；整数结果在 (0, 1) 之间时取 1。
 */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Number> dp(value: Float): T {
    // Because T is reified, the branch is chosen from the type each call site asks for. Float
    // returns the raw product; Int and Long round it, but first raise any value strictly between 0
    // and 1 to 1, while zero and negatives pass unchanged. At density 2.75, 12dp gives 33 and
    // 0.3dp gives 1. Other Number types throw IllegalStateException at runtime.
    val px = value * DensityUtils.getDensity()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> (if (px > 0.0f && px < 1.0f) 1.0f else px).roundToInt() as T
        Long::class -> (if (px > 0.0f && px < 1.0f) 1.0f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Number> dp(value: Double): T {
    // The Double overload applies the same rules in double precision and is picked by a Double
    // argument, as with the 0.8 divider width; Float results are narrowed with toFloat.
    val px = DensityUtils.getDensity() * value
    return when (T::class) {
        Float::class -> px.toFloat() as T
        Double::class -> px as T
        Int::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt() as T
        Long::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
