/*
 * Shows a paged history of points bills under three filter tabs, with one look for the "ph" theme
 * and another for every other theme. onCreate builds the binding, attaches a MessageDialog whose
 * close action finishes the activity, sizes the views, wires the tab list, the history list and
 * the refresh and load-more gestures, then asks for page 1. Every request goes through loadData,
 * which sets the shared page counter and calls the view model for the current tab. All results
 * arrive on one flow collected in bindEvents, which replaces or appends rows according to page and
 * steps page back on failure. Colours are reapplied on each onResume, separately from the one-time
 * sizing done in onCreate.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik
import adapter.HistoryAdapter
import adapter.TabAdapter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import delegate.LazyBinding
import delegate.getValue
import bt.AppComponent
import dialog.MessageDialogFragment as MessageDialog
import yj.FragmentUtils
import fx.ImageLoader as ImageLoadUtils
import fx.ViewUtils as LayoutParamsHelper
import yj.RequestHelper
import vv.MelnoVikViewModel
import ext.getColorResource
import ext.setBackgroundColorResource
import ext.setTextColorResource
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityPointsHistoryBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import res.IdResources
import wm.StringRes
import display.DensityUtils
import hx.ActivityBindingFactory
import hx.BindingMode

class PointsHistoryActivity : BaseActivity() {

    /**
     * Created on first access, which happens in onCreate's setContentView call.
     */
    private val binding: ActivityPointsHistoryBinding by LazyBinding {
        ActivityBindingFactory.create(this, ActivityPointsHistoryBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * The factory is fetched when the activity is constructed, but the ViewModelProvider lookup
     * waits until the first use of viewModel, and the view model is scoped to this activity.
     */
    private val viewModel: MelnoVikViewModel by AppComponent.getViewModelFactory().let { factory ->
        LazyBinding { ViewModelProvider(this, factory).get(MelnoVikViewModel::class.java) }
    }
    private val tabAdapter: TabAdapter by lazy { TabAdapter() }
    private val historyAdapter: HistoryAdapter by lazy { HistoryAdapter() }

    /**
     * Each tab carries its label resource. Tab clicks are matched back to a tab by comparing label
     * text, so the three labels must differ.
     */
    private sealed class TabType(val labelRes: Int) {
        data object TabAll : TabType(StringRes.pointsTabAll)
        data object TabIncome : TabType(StringRes.pointsTabIncome)
        data object TabExpenses : TabType(StringRes.pointsTabExpenses)
    }

    /**
     * Page of the most recent request, where 1 means a fresh load that replaces the list. loadData
     * sets or advances it, and the result collector reads it and decrements it when a request
     * fails.
     */
    private var page = 1
    private var currentTab: TabType = TabType.TabAll

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        showStateFragment()

        // Reads the delegated property once so the helper calls below share one reference.
        val binding = binding
        applyDimensions(binding)

        binding.tvHint.text = getString(StringRes.pointsHistoryHint)

        setupRecyclerViews(binding)
        bindEvents(binding)

        // The first request is page 1 of the All tab, because currentTab starts as TabAll.
        loadData(loadMore = false)
    }

    /**
     * One-time layout sizing. For every view it touches, both the "ph" branch and the other branch
     * set the same properties, so no view keeps a value from the other theme.
     */
    private fun applyDimensions(binding: ActivityPointsHistoryBinding) {
        binding.divider.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                setVisibility(View.VISIBLE)
                // The divider is only shown in "ph"; otherwise it is GONE and also given zero
                // height.
                LayoutParamsHelper.setSize(this, height = 4.dpToPx())
            } else {
                setVisibility(View.GONE)
                LayoutParamsHelper.setSize(this, height = 0)
            }
        }

        binding.rlTabBar.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                LayoutParamsHelper.setSize(this, height = 40.dpToPx())
                LayoutParamsHelper.setMargins(this, top = 0)
            } else {
                LayoutParamsHelper.setSize(this, height = 48.dpToPx())
                LayoutParamsHelper.setMargins(this, top = 4.dpToPx())
            }
        }

        binding.tvHint.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                LayoutParamsHelper.setMargins(this, top = 12.dpToPx())
            } else {
                LayoutParamsHelper.setMargins(this, top = 0)
            }
            // Sizing in raw pixels converted from dp means the hint ignores the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpToPxFloat())
        }

        binding.srlRefreshLayout.apply {
            LayoutParamsHelper.setMargins(
                this,
                left = 20.dpToPx(),
                top = 16.dpToPx(),
                right = 20.dpToPx()
            )
        }

        binding.ivNoData.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                LayoutParamsHelper.setSize(this, 120.dpToPx(), 120.dpToPx())
                LayoutParamsHelper.setMargins(this, top = 120.dpToPx())
                // The "ph" image name gets the appearance suffix, while the other theme uses one
                // fixed image.
                ImageLoadUtils.loadImage(
                    this,
                    OnlineResourceManager.staticImgUrl(
                        "ph_img_no_data".addAppearanceSuffix(), "png"
                    )
                )
            } else {
                LayoutParamsHelper.setSize(this, 204.dpToPx(), 160.dpToPx())
                LayoutParamsHelper.setMargins(this, top = 208.dpToPx())
                ImageLoadUtils.loadImage(
                    this,
                    OnlineResourceManager.staticImgUrl("vn_img_no_data", "png")
                )
            }
        }

        binding.tvNoData.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                LayoutParamsHelper.setMargins(this, top = 8.dpToPx())
                setTextColorResource("ph_secondary_text".addAppearanceSuffix())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dpToPxFloat())
                // Typeface.create with a numeric weight needs API 28, so older devices fall back
                // to plain bold.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(null, 510, false)
                } else {
                    setTypeface(null, Typeface.BOLD)
                }
                // The cast assumes tvNoData sits directly in a ConstraintLayout. "ph" centres the
                // text in the parent below the image, while the other theme aligns it to the
                // image's edges. Assigning layoutParams back makes the new constraints take
                // effect.
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                params.topToBottom = binding.ivNoData.id
                layoutParams = params
            } else {
                LayoutParamsHelper.setMargins(this, top = 0)
                setTextColorResource("no_data_message_text")
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpToPxFloat())
                setTypeface(null, Typeface.NORMAL)
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.startToStart = binding.ivNoData.id
                params.endToEnd = binding.ivNoData.id
                params.topToBottom = binding.ivNoData.id
                layoutParams = params
            }
        }
    }

    private fun setupRecyclerViews(binding: ActivityPointsHistoryBinding) {
        binding.rvTabs.apply {
            adapter = tabAdapter
            // Keeps a second spacing decoration from stacking if this setup runs again on the same
            // RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            super.getItemOffsets(outRect, view, parent, state)
                            val position = parent.getChildAdapterPosition(view)
                            // Only the outer ends get padding. With three tabs, tab 0 gets 10 dp
                            // on the left, tab 2 gets 10 dp on the right, and tab 1 gets none.
                            outRect.left = if (position == 0) 10.dpToPx() else 0
                            outRect.right = if (position == tabAdapter.itemCount - 1) 10.dpToPx() else 0
                        }
                    })
            }
        }
        // The list order sets the on-screen tab order, and these same strings come back to the
        // click listener.
        tabAdapter.setData(
            listOf(
                getString(TabType.TabAll.labelRes),
                getString(TabType.TabIncome.labelRes),
                getString(TabType.TabExpenses.labelRes)
            )
        )

        binding.srlRefreshLayout.apply {
            // A pull to refresh restarts at page 1, while load-more asks for the next page.
            setOnRefreshListener { loadData(loadMore = false) }
            setOnLoadMoreListener { loadData(loadMore = true) }
        }
        binding.rvHistory.apply {
            val wrapLayoutManager = LinearLayoutManager(
                binding.root.context,
                RecyclerView.VERTICAL, false
            )
            layoutManager = wrapLayoutManager
            adapter = historyAdapter
        }
    }

    private fun bindEvents(binding: ActivityPointsHistoryBinding) {
        // An unrecognised label keeps the current tab, but the list is still reloaded from page 1.
        tabAdapter.setOnTabClickListener { tab ->
            currentTab = when (tab) {
                getString(TabType.TabAll.labelRes) -> TabType.TabAll
                getString(TabType.TabIncome.labelRes) -> TabType.TabIncome
                getString(TabType.TabExpenses.labelRes) -> TabType.TabExpenses
                else -> currentTab
            }
            loadData(loadMore = false)
            tabAdapter.selectTab(tab)
        }

        // One collector serves every request. The result does not say whether it answers a refresh
        // or a load-more, so both indicators are stopped on every emission.
        RequestHelper.collectWithLifecycle(viewModel.getPointBillFlow(), this) { result ->

            binding.srlRefreshLayout.finishRefresh()
            binding.srlRefreshLayout.finishLoadMore()

            when (result) {
                is RepoApiResult.Success -> {
                    // If data is null, the only visible change is the stopped indicators.
                    result.data?.let {
                        if (it.success == true) {
                            it.rows?.let { list ->
                                if (page == 1) {
                                    historyAdapter.setData(list)
                                } else {
                                    historyAdapter.addData(list)
                                }
                            }

                            // The empty state is decided only on page 1. For example, a first page
                            // with 0 rows hides the hint and shows the no-record group, while an
                            // empty page 3 leaves the list as it is.
                            if (page == 1) {
                                updateEmptyState(it.rows.isNullOrEmpty())
                            }
                        } else {
                            // Stepping back lets the next load-more ask for the same page again.
                            // If page 3 fails, page becomes 2 and the next load-more asks for 3
                            // again; page 1 never goes below 1.
                            if (page > 1) page--
                            showError(it.errorOutput)
                        }
                    }
                }

                is RepoApiResult.Error -> {
                    if (page > 1) page--
                    showError(result.error)
                }
                else -> Unit
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once, so the colours match the theme in force when the
        // activity returns.
        applyTheme(binding)
    }

    private fun applyTheme(binding: ActivityPointsHistoryBinding) {
        binding.root.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                setBackgroundColorResource("ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix())
            } else {
                setBackgroundColorResource("white")
            }
        }
        binding.divider.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                // In other themes the divider is hidden, so it gets no colour.
                setBackgroundColorResource("ph_all_area_divider".addAppearanceSuffix())
            }
        }
        binding.tvHint.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorResource("ph_tertiary_text".addAppearanceSuffix())
            } else {
                setTextColorResource("points_mall_thirdly_text_color")
            }
        }
        // If the colour cannot be resolved, the accent falls back to 0, the transparent colour
        // int. The header and footer use the same colour name.
        binding.refreshHeader.setAccentColor(
            this@PointsHistoryActivity.getColorResource(
                if (AppearanceManager.currentTheme() == "ph") {
                    "ph_theme_skin_design_3".addAppearanceSuffix()
                        .addSkinColorSuffix()
                } else {
                    "points_mall_primary_blue_color".addSkinColorSuffix()
                }
            ) ?: 0
        )
        binding.refreshFooter.setAccentColor(
            this@PointsHistoryActivity.getColorResource(
                if (AppearanceManager.currentTheme() == "ph") {
                    "ph_theme_skin_design_3".addAppearanceSuffix()
                        .addSkinColorSuffix()
                } else {
                    "points_mall_primary_blue_color".addSkinColorSuffix()
                }
            ) ?: 0
        )
    }

    /**
     * An existing MessageDialog with this tag is reused, for example after recreation, so a second
     * one is not added. Both a reused and a newly created dialog get the close listener that
     * finishes the activity.
     */
    private fun showStateFragment() {
        val key = MessageDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(key) as? MessageDialog

        if (fragment != null) {
            fragment.setOnBackClick {
                finish()
            }
            // A dialog that already exists is shown again instead of being added a second time.
            FragmentUtils.defaultCommit(fragmentManager, fragment, key, false, null) {
                show(fragment)
            }
        } else {
            val dialog = MessageDialog.newInstance(
                getString(StringRes.pointsHistoryTitle)
            ).apply {
                setOnBackClick {
                    finish()
                }
            }
            FragmentUtils.defaultCommit(fragmentManager, dialog, key, false, null) {
                // Adding it with the tag key lets findFragmentByTag find it on a later call.
                add(IdResources.fragmentContainer, dialog, key)
            }
        }
    }

    /**
     * Lays content out behind a transparent status bar. Dark status bar icons are requested only
     * for the "ph" theme in DAY style; every other case gets light icons.
     */
    override fun setupStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(
            /* window = */ window,
            /* view = */ window.decorView
        ).setAppearanceLightStatusBars(
            AppearanceManager.currentTheme() == "ph" && AppearanceManager.appearanceStyle() == AppearanceStyle.DAY
        )
    }

    private fun updateEmptyState(isListEmpty: Boolean) {
        // The hint and the no-record group are never shown together.
        binding.tvHint.setVisibility(if (!isListEmpty) View.VISIBLE else View.GONE)
        binding.groupNoRecord.setVisibility(if (isListEmpty) View.VISIBLE else View.GONE)
    }

    /**
     * Sets page first and then dispatches on currentTab. A tab switch or refresh sends page 1, and
     * each load-more sends the previous page plus 1.
     */
    private fun loadData(loadMore: Boolean) {
        if (!loadMore) {
            page = 1
        } else {
            page++
        }

        // Bill type: 0 for income, 1 for expenses
        when (currentTab) {
            // The sealed TabType makes this when exhaustive, so adding a tab forces a new branch
            // here.
            TabType.TabAll -> {
                viewModel.loadAllBills(page)
            }

            TabType.TabIncome -> {
                viewModel.loadBillsByType(page, 0)
            }

            TabType.TabExpenses -> {
                viewModel.loadBillsByType(page, 1)
            }
        }
    }

    // Converts dp to whole pixels; positive values below one pixel become one pixel.
    private fun Int.dpToPx(): Int {
        // For example, 10 dp at density 2.5 gives 25. Zero and negative values are not clamped, so
        // 0 dp stays 0.
        val px = this * DensityUtils.getDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * Keeps the fractional result and has no one-pixel minimum, unlike dpToPx; 12 dp at density
     * 2.75 gives 33.0.
     */
    private fun Int.dpToPxFloat(): Float = this * DensityUtils.getDensity()
}
