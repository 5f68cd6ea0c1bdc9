/*
 * Shows a commission screen: a list of commission entries and two totals, all taken from the
 * intent extras that start it. onCreate sets a transparent status bar, then builds the view in a
 * fixed order: title fragment, theme colors, menu fragment and list setup, then pixel sizes, the
 * check-time dialog trigger and finally the data. A title fragment opens and closes a side drawer,
 * and a menu fragment inside that drawer closes it again. Both fragments are looked up by tag
 * first, so an existing instance is shown instead of being added twice. List data is grouped with
 * type 2 entries first, then type 1 entries.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.get.commission_new

import adapter.CommissionAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.appearance.AppConfig as ActivityProvider
import app.appearance.ThemeManager as AppearanceManager
import display.DensityUtils
import org.greenrobot.eventbus.EventBus
import yj.ColorResolver
import yj.defaultCommit
import ext.setMargins
import ext.setSize
import tip.SkinFragment
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.UserCommissionListOutput
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityMoneyGetCommissionNewBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import res.IdResources
import wm.StringRes
import dialog.MessageDialog
import ss.DeviceInfo
import app.common.formatNumber
import hx.ActivityBindingFactory
import hx.BindingMode
import delegate.LazyBinding
import delegate.getValue
import kotlin.math.roundToInt

class MoneyGetCommissionNewActivity: BaseActivity() {
    /**
     * Created on first access. That first access is setContentView(binding.root) in onCreate, so
     * every later use shares the same inflated views.
     */
    private val binding: ActivityMoneyGetCommissionNewBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityMoneyGetCommissionNewBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * `as?` checks only that the extra is a List, not the element type. If the extra is missing or
     * not a list, this is null and the list stays empty.
     */
    private val commissionList: List<UserCommissionListOutput.CheckList>? by lazy {
        intent.getSerializableExtra("key_commission_list") as? List<UserCommissionListOutput.CheckList>
    }
    /**
     * Raw total string from the intent, or null if the extra is absent. It is formatted only in
     * bindData.
     */
    private val totalCoding: String? by lazy {
        intent.getStringExtra("key_commission_total_coding")
    }
    private val totalDeduct: String? by lazy {
        intent.getStringExtra("key_commission_total_deduct")
    }


    /**
     * setupViews must run before bindData, because bindData reaches the adapter through a safe
     * cast. Without an adapter, setItems would be skipped silently.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set content view
        setContentView(binding.root)
        setupStatusBar()
        // setup view & data
        initTitle(binding)
        setupViews(binding)
        applyDimensions(binding)
        setupCheckTimeClick(binding)
        bindData(binding)
    }

    /**
     * If a fragment with this tag already exists, it is shown again instead of being added. The
     * back and menu callbacks are attached to whichever instance ends up in use.
     */
    private fun initTitle(viewBinding: ActivityMoneyGetCommissionNewBinding) {
        val containerId = viewBinding.flTitle.id
        val newTag = MessageDialog::class.java.simpleName
        val fm = supportFragmentManager
        val oldFragment = fm.findFragmentByTag(newTag) as? MessageDialog
        val titleFragment = oldFragment ?: MessageDialog.newInstance(getString(StringRes.commissionTitle), showDivider = false)
        titleFragment.setOnBackClick {
            finish()
        }
        // toggles the side menu, refreshing the game menu before it opens
        titleFragment.setOnMenuClick {
            hideKeyboard(this)
            // Toggles the drawer: it closes if already open and opens otherwise.
            if (viewBinding.drawerMenu.isDrawerOpen(viewBinding.menuPanel)) {
                viewBinding.drawerMenu.closeDrawers()
            } else {
                // The refresh event is posted before the drawer opens, so subscribers can update
                // the game menu as it slides in.
                EventBus.getDefault().post(GameMenuRefreshEvent())
                viewBinding.drawerMenu.openDrawer(viewBinding.menuPanel)
            }
        }
        if (oldFragment != null) {
            fm.defaultCommit(oldFragment, newTag, false, null) {
                show(oldFragment)
            }
        } else {
            fm.defaultCommit(titleFragment, newTag, false, null) {
                add(containerId, titleFragment, newTag)
            }
        }
    }

    private fun setupViews(viewBinding: ActivityMoneyGetCommissionNewBinding) {
        // Only the "ph" theme recolors these views. Other themes keep their layout colors, and
        // applySkin tints the hint icon for them instead.
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(viewBinding.root, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2")))
            ColorResolver.setTextColorByName(viewBinding.tvCheckTimeTitle, addAppearanceSuffix("ph_primary_text"))
            ColorResolver.setTextColorByName(viewBinding.tvCheckTime, addAppearanceSuffix("ph_primary_text"))
            viewBinding.ivCheckTimeHint.setColorFilter(
                ContextCompat.getColor(
                    this,
                    ColorResolver.getResourceId(this, "color", addSkinColorSuffix("ph_main_tab_text_selected_day"))
                )
            )
            ColorResolver.setTextColorByName(viewBinding.tvTotalRemainingCodingTitle, addAppearanceSuffix("ph_primary_text"))
            ColorResolver.setTextColorByName(viewBinding.tvTotalDeductionTitle, addAppearanceSuffix("ph_primary_text"))
            // In the night style only, the divider and the summary background get extra
            // backgrounds on top of the "ph" colors.
            if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                ColorResolver.setSkinBackground(viewBinding.dividerTitle, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2")))
                ColorResolver.setSkinBackground(viewBinding.viewSummationBg, addSkinColorSuffix("bg_12_radius_ph_deposit_submit_layout"))
            }
            ColorResolver.setTextColorByName(viewBinding.tvTotalRemainingCodingCurrency, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
            ColorResolver.setTextColorByName(viewBinding.tvTotalRemainingCoding, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
            ColorResolver.setTextColorByName(viewBinding.tvTotalDeductionCurrency, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
            ColorResolver.setTextColorByName(viewBinding.tvTotalDeduction, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
        }

        // setup menu
        initMenu(viewBinding)
        // setup list
        viewBinding.rvCommission.layoutManager = LinearLayoutManager(viewBinding.rvCommission.context)
        viewBinding.rvCommission.adapter = CommissionAdapter()
        // The guard keeps a second decoration from being added if this runs again on the same
        // RecyclerView, which would double the gap.
        if (viewBinding.rvCommission.itemDecorationCount == 0) {
            viewBinding.rvCommission.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every item gets this gap, the last one included; at density 3 it is 36 px.
                    outRect.bottom = dpInt(12f)
                }
            })
        }
    }

    private fun bindData(viewBinding: ActivityMoneyGetCommissionNewBinding) {
        // Shows the time at binding, not a value from the intent.
        viewBinding.tvCheckTime.text = TimeUtil.getCurrentTime()
        viewBinding.tvTotalRemainingCodingCurrency.text = AppConfigManager.getCurrencySign()
        viewBinding.tvTotalRemainingCoding.text = totalCoding.formatNumber()
        viewBinding.tvTotalDeductionCurrency.text = AppConfigManager.getCurrencySign()
        viewBinding.tvTotalDeduction.text = totalDeduct.let { totalDeduct ->
            if (totalDeduct != null && totalDeduct.toDoubleOrNull() != 0.0) {
                "-" + totalDeduct.formatNumber()
            } else {
                totalDeduct.formatNumber()
            }
        }


        // The two groups are concatenated, so all type 2 entries come before all type 1 entries.
        // Entries of any other type are dropped.
        val list = mutableListOf<UserCommissionListOutput.CheckList>()
        // filter copies the list but not its elements, so the header flag is set on the element
        // objects themselves. If a group is empty, getOrNull returns null and nothing is flagged.
        // For example, types [1,2,1,2] become [2 (header), 2, 1 (header), 1].
        val newcomer = commissionList?.filter { it.type == 2 }?.toMutableList()?.apply {
            getOrNull(0)?.isShowHeader = true
        }.orEmpty()
        list.addAll(newcomer)


        val commission = commissionList?.filter { it.type == 1 }?.toMutableList()?.apply {
            getOrNull(0)?.isShowHeader = true
        }.orEmpty()
        list.addAll(commission)
        (viewBinding.rvCommission.adapter as? CommissionAdapter)?.setItems(list)
    }

    /**
     * Every size is a design value times the screen density. Text sizes are set in raw pixels, so
     * the density is applied exactly once, through dpFloat.
     */
    private fun applyDimensions(viewBinding: ActivityMoneyGetCommissionNewBinding) {
        viewBinding.tvCheckTimeTitle.setSize(height = dpInt(44f))
        viewBinding.tvCheckTimeTitle.setMargins(left = dpInt(16f))
        viewBinding.tvCheckTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))

        // 0.8 uses the Double overload. At density 1 it gives 0.8 px, which is raised to 1 px so
        // the spacer stays visible.
        viewBinding.viewSpacer.setSize(width = dpInt(0.8), height = dpInt(20f))
        viewBinding.viewSpacer.setMargins(left = dpInt(120f))
        viewBinding.tvCheckTime.setMargins(left = dpInt(133f))
        viewBinding.tvCheckTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        val hintPadding = dpInt(16f)
        viewBinding.ivCheckTimeHint.setPadding(hintPadding, hintPadding, hintPadding, hintPadding)
        // The bottom padding lets the last row scroll 76 dp clear of the list's bottom edge.
        viewBinding.rvCommission.setPadding(0, 0, 0, dpInt(76f))

        viewBinding.tvTotalRemainingCodingTitle.setMargins(left = dpInt(16f), bottom = dpInt(43f))
        viewBinding.tvTotalRemainingCodingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        viewBinding.tvTotalRemainingCodingCurrency.setMargins(right = dpInt(4f))
        viewBinding.tvTotalRemainingCodingCurrency.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        viewBinding.tvTotalRemainingCoding.setMargins(right = dpInt(16f))
        viewBinding.tvTotalRemainingCoding.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))

        viewBinding.tvTotalDeductionTitle.setMargins(left = dpInt(16f), bottom = dpInt(11f))
        viewBinding.tvTotalDeductionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        viewBinding.tvTotalDeductionCurrency.setMargins(right = dpInt(4f))
        viewBinding.tvTotalDeductionCurrency.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        viewBinding.tvTotalDeduction.setMargins(right = dpInt(16f))
        viewBinding.tvTotalDeduction.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))

    }

    // Scales a design size to pixels; positive results below one pixel become one pixel.
    private fun dpInt(value: Float): Int {
        // Example: 12 at density 2.75 gives 33.0, so 33. 0.3 at density 1 gives 0.3, which becomes
        // 1 instead of rounding to 0. Zero and negative values are only rounded.
        val px = value * DensityUtils.density()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * Same clamping and rounding as the Float version, for design values given as Double.
     */
    private fun dpInt(value: Double): Int {
        val px = DensityUtils.density() * value
        return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
    }

    /**
     * No rounding or clamping, because text sizes accept fractional pixels.
     */
    private fun dpFloat(value: Float): Float = value * DensityUtils.density()

    /**
     * Uses the same tag lookup as initTitle, so a menu fragment that already exists is shown
     * rather than added again. The click listener is set on whichever instance is chosen.
     */
    private fun initMenu(viewBinding: ActivityMoneyGetCommissionNewBinding) {
        val containerId = IdResources.menuContainer
        val newTag = SkinFragment::class.java.simpleName
        val fm = supportFragmentManager
        val menuFragment: SkinFragment
        val oldFragment: SkinFragment? = fm.findFragmentByTag(newTag) as? SkinFragment
        if (oldFragment != null) {
            menuFragment = oldFragment
            fm.defaultCommit(menuFragment, newTag, false, null) {
                show(menuFragment)
            }
        } else {
            menuFragment = SkinFragment.newInstance()
            fm.defaultCommit(menuFragment, newTag, false, null) {
                add(containerId, menuFragment, newTag)
            }
        }
        menuFragment.setOnMenuClickListener { v ->
            onMenuButtonClick(viewBinding,v)
        }
        val menuLp = viewBinding.menuPanel.layoutParams
        // The drawer panel is made as wide as the screen, so when open it covers the full width.
        menuLp.width = DeviceInfo.getScreenWidth()
    }

    /**
     * Any menu button closes the drawer; the clicked view does not change the result.
     */
    private fun onMenuButtonClick(viewBinding: ActivityMoneyGetCommissionNewBinding, v: View) {
        viewBinding.drawerMenu.closeDrawers()
    }

    private fun setupCheckTimeClick(viewBinding: ActivityMoneyGetCommissionNewBinding) {
        viewBinding.ivCheckTimeHint.setOnClickListener {
            // The dialog class is resolved at run time. It must declare a (Boolean, Context)
            // constructor, or getConstructor throws NoSuchMethodException. The instance must also
            // be an AppCompatDialog, or the cast throws ClassCastException.
            val dialog = ActivityProvider.dialogClass().getConstructor(Boolean::class.java, Context::class.java)
                .newInstance(true,it.context)  as AppCompatDialog
            // Each click builds and shows a fresh dialog instance.
            dialog.show()
        }
    }

    override fun setupStatusBar() {
        // The layout extends under the status bar, which is made transparent so the screen's
        // background shows through it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        // Light-status-bar mode gives dark icons, used only for the DAY style; any other style
        // gets light icons.
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(AppearanceManager.appearanceStyle() == AppearanceStyle.DAY)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Without braces, the condition guards only the next line, so the "ph" theme skips the
        // accent tint. If no "skinAccent" color exists for the style, 0 is passed as the filter
        // color.
        if (AppearanceManager.currentTheme() != "ph")
        binding.ivCheckTimeHint.setColorFilter(ColorResolver.getColorByName(this,"skinAccent${skinStyle}") ?: 0)
    }

}
