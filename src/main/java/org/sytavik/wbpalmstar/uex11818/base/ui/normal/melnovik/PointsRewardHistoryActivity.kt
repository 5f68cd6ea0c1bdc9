/*
 * Shows a paged list of the user's reward redemption records, filtered by status through a
 * dropdown popup of status labels. onCreate adds a non-cancelable message dialog, sizes the views,
 * wires the two adapters and the listeners, then asks the view model for page 1 with no status
 * filter. The page and currentFilter fields are shared: requestPage writes them before calling
 * loadPage, and the collector of viewModel.pages reads page to decide whether to replace or
 * append. The "ph" theme switches sizes, images and colors throughout, and applyTheme reapplies
 * colors on every resume.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.BaseActivity

import math.MathUtils
import delegate.viewBinding
import delegate.getValue
import delegate.viewModel

import dialog.MessageDialogFragment

import display.DensityUtils

import yj.FragmentUtils as FragmentNavigator
import fx.ViewUtils
import ext.collectWithLifecycle
import fx.load
import ext.setMargins
import ext.setSize

import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductRedeem
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityPointsRewardHistoryBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

import app.melnovik.redeem.RedeemRecordAdapter
import redeem.StatusTabAdapter

import res.IdResources
import res.StringResources

import recycler.configureScroll
import vv.MelnoVikViewModel

import androidx.core.view.WindowInsetsControllerCompat

import app.appearance.ThemeManager

import app.common.ClickTracker

import hx.BindingMode

import app.account.AppViewModelFactory

class PointsRewardHistoryActivity : BaseActivity() {

    private val binding: ActivityPointsRewardHistoryBinding by viewBinding(BindingMode.INFLATE)

    private val viewModel: MelnoVikViewModel by viewModel(AppViewModelFactory.getInstance())
    /**
     * Both adapters are created lazily on first use in setupViews or bindListeners, and the same
     * instances last for the activity, so the callbacks set in bindListeners stay on the adapters
     * the RecyclerViews use.
     */
    private val statusAdapter by lazy { StatusTabAdapter() }
    private val recordAdapter by lazy { RedeemRecordAdapter() }

    //状态过滤类型
    sealed class StatusFilter(val statusCode: Int?, val labelRes: Int) {
        /**
         * A null statusCode means loadPage gets no status filter; the other six pass codes 0 to 5
         * unchanged. labelRes is used both for the popup text and to map a chosen label back to
         * its filter.
         */
        data object All : StatusFilter(null, StringResources.custom_redeem_history_filter_all)
        data object PendingReview : StatusFilter(0, StringResources.custom_redeem_history_filter_pending_review)
        data object Completed : StatusFilter(1, StringResources.custom_redeem_history_filter_completed)
        data object Rejected : StatusFilter(2, StringResources.custom_redeem_history_filter_rejected)
        data object ToBeDelivered : StatusFilter(3, StringResources.custom_redeem_history_filter_to_be_delivered)
        data object Delivered : StatusFilter(4, StringResources.custom_redeem_history_filter_delivered)
        data object Cancelled : StatusFilter(5, StringResources.custom_redeem_history_filter_cancelled)
    }

    /**
     * Starts as All, matching the first popup label put into tvStatus in setupViews.
     */
    private var currentFilter: StatusFilter = StatusFilter.All
    /**
     * Page number of the most recent request. The pages collector reads it when data arrives, so
     * page 1 replaces the list and any higher page appends to it.
     */
    private var page = 1

    /**
     * Converts dp to px as a float, for example density 2.75 gives dp(12f) = 33f.
     */
    private fun dp(value: Float): Float = DensityUtils.density() * value

    // Values between 0 and 1 px are rounded up to 1 px
    private fun dpInt(value: Float): Int {
        val px = dp(value)
        // For example at density 0.75, dp(1f) is 0.75 px and becomes 1 rather than rounding to 0
        // or 1 by chance; zero stays 0.
        return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
    }

    override fun setupStatusBar() {
        // The layout extends under the status bar, which is made transparent. Its icons are drawn
        // dark for a light background only in the "ph" theme with the DAY style.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        val lightStatusBar = if (ThemeManager.currentTheme() == "ph") {
            ThemeManager.appearanceStyle() == AppearanceStyle.DAY
        }else
            false
        controller.setAppearanceLightStatusBars(lightStatusBar)
    }

    private fun applySizes(binding: ActivityPointsRewardHistoryBinding) = with(binding) {
        // Only the "ph" theme shows the 4dp placeholder under the status bar; otherwise it is
        // hidden and collapsed to 0 height.
        if (ThemeManager.currentTheme() == "ph") {
            viewStatusBarPlaceholder.isVisible = true
            viewStatusBarPlaceholder.setSize(height = dpInt(4f))
        } else {
            viewStatusBarPlaceholder.isVisible = false
            viewStatusBarPlaceholder.setSize(height = 0)
        }

        // Title Card
        clTitleCard.setSize(height = dpInt(32f))
        clTitleCard.setMargins(dpInt(16f), dpInt(20f), dpInt(16f))

        tvStatus.setMargins(left = dpInt(16f))
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(14f))

        // Status Dropdown
        ivStatusDropdown.setSize(dpInt(12f), dpInt(12f))
        ivStatusDropdown.setMargins(right = dpInt(20f))
        // The tint is set in onSuccess, so it applies only after the arrow image has loaded; a
        // failed load leaves the view untinted.
        ivStatusDropdown.load(OnlineResourceManager.staticMelnoVik("ic_points_mall_down_arrow"), onSuccess = { _ ->
            if (ThemeManager.currentTheme() == "ph") {
                ViewUtils.setImageTint(
                    ivStatusDropdown,
                    addAppearanceSuffix("ph_secondary_text")
                )
            } else {
                ViewUtils.setImageTint(
                    ivStatusDropdown,
                    "points_mall_secondary_text_color"
                )
            }
        })

        // Hint
        if (ThemeManager.currentTheme() == "ph") {
            tvHint.setMargins(dpInt(20f), dpInt(12f))
        }else {
            tvHint.setMargins(dpInt(16f), dpInt(12f))
        }
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(12f))

        // Refresh layout
        srlRefreshLayout.setMargins(dpInt(16f), dpInt(12f), dpInt(16f))

        //no data
        when(ThemeManager.currentTheme()){
            "ph" -> {
                ivNoData.setSize(dpInt(120f), dpInt(120f))
                ivNoData.setMargins(top = dpInt(120f))
                // In "ph" the no-data image name takes the appearance suffix, so day and night can
                // use different files; other themes use one fixed image.
                ivNoData.load(OnlineResourceManager.staticImgUrl(addAppearanceSuffix("ph_img_no_data"), "png"))
            }

            else -> {
                ivNoData.setSize(dpInt(204f), dpInt(160f))
                ivNoData.setMargins(top = dpInt(208f))
                ivNoData.load(OnlineResourceManager.staticImgUrl("vn_img_no_data", "png"))
            }

        }

        when(ThemeManager.currentTheme()){
            "ph" -> {
                tvNoRecord.setMargins(top = dpInt(8f))

                ViewUtils.textColor(tvNoRecord, addAppearanceSuffix("ph_secondary_text"))
                tvNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(16f))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Typeface.create with a numeric weight exists only from API 28. Weight 510 is
                    // just above medium (500), and older devices fall back to BOLD.
                    tvNoRecord.typeface = Typeface.create(null as Typeface?, 510, false)
                } else {
                    tvNoRecord.setTypeface(null, Typeface.BOLD)
                }
                // Needs the parent to be a ConstraintLayout, or the cast throws. "ph" places the
                // text under the image, centered in the parent, while other themes lay it over the
                // image's bottom edge, aligned to its sides.
                tvNoRecord.layoutParams = (tvNoRecord.layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToStart = 0
                    endToEnd = 0
                    topToBottom = ivNoData.id
                }
            }

            else -> {
                tvNoRecord.setMargins(top = 0)

                ViewUtils.textColor(tvNoRecord, "no_data_message_text")
                tvNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(12f))
                tvNoRecord.setTypeface(null, Typeface.NORMAL)
                tvNoRecord.layoutParams = (tvNoRecord.layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToStart = ivNoData.id
                    endToEnd = ivNoData.id
                    bottomToBottom = ivNoData.id
                }
            }

        }

        // Status dropdown list
        rvPop.setPadding(dpInt(16f), dpInt(8f), dpInt(16f), dpInt(16f))
    }

    private fun bindListeners(binding: ActivityPointsRewardHistoryBinding) = with(binding) {
        //打开弹窗
        clTitleCard.setOnClickListener { view ->
            ClickTracker.track(view)
            // Opening shows the cover and the status list and turns the arrow 180 degrees; tapping
            // the cover hides both and resets the arrow.
            setPopupVisible(binding, true)
        }
        //关闭弹窗
        vCover.setOnClickListener {
            setPopupVisible(binding, false)
        }
        //详情
        recordAdapter.onItemClick = { item: ProductRedeem ->
            val intent = Intent(this@PointsRewardHistoryActivity, MelnoVikOrderDetailsActivity::class.java).apply {
                // The whole record goes to the details screen as the "productRedeemData" extra.
                putExtra("productRedeemData", item)
            }
            startActivity(intent)
        }
        //状态选择
        statusAdapter.setOnStatusSelected { selectedStatus ->
            binding.tvStatus.text = selectedStatus
            statusAdapter.setSelected(selectedStatus)
            selectFilter(selectedStatus)
            setPopupVisible(binding, false)
        }
        // Both the refresh and load-more indicators stop on every emission, whichever one started
        // the request. The empty state is judged after merging, so a load-more that returns
        // nothing keeps the existing list visible.
        viewModel.pages.collectWithLifecycle(this@PointsRewardHistoryActivity) { records ->
            srlRefreshLayout.finishRefresh()
            srlRefreshLayout.finishLoadMore()
            if (page == 1) {
                recordAdapter.setData(records)
            } else {
                recordAdapter.appendItems(records)
            }
            showEmptyState(recordAdapter.itemCount == 0)
        }
    }

    private fun setupViews(binding: ActivityPointsRewardHistoryBinding) = with(binding) {
        rvPop.apply {
            layoutManager = LinearLayoutManager(root.context, RecyclerView.VERTICAL, false)
            adapter = statusAdapter
            configureScroll(
                0
            )
        }
        // The labels follow the declaration order of StatusFilter, so index 0 is All, which
        // matches the default currentFilter.
        val items = listOf(
            getString(StatusFilter.All.labelRes),
            getString(StatusFilter.PendingReview.labelRes),
            getString(StatusFilter.Completed.labelRes),
            getString(StatusFilter.Rejected.labelRes),
            getString(StatusFilter.ToBeDelivered.labelRes),
            getString(StatusFilter.Delivered.labelRes),
            getString(StatusFilter.Cancelled.labelRes),
        )
        tvStatus.text = items[0]
        statusAdapter.setData(items)

        rlvRedeemRecordList.apply {
            layoutManager = LinearLayoutManager(root.context, RecyclerView.VERTICAL, false)
            adapter = recordAdapter
            // Prevents a second spacing decoration, which would double the gap, if this setup ever
            // runs again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(SpacingDecoration(this))
            }
        }

        // Pull to refresh restarts at page 1 and load more asks for the next page, both keeping
        // the current filter.
        srlRefreshLayout.setOnRefreshListener {
            requestPage(false)
        }
        srlRefreshLayout.setOnLoadMoreListener {
            requestPage(true)
        }
    }

    /**
     * Cover, list and arrow rotation always change together, so the popup state is never half
     * applied.
     */
    private fun setPopupVisible(binding: ActivityPointsRewardHistoryBinding, show: Boolean) = with(binding) {
        vCover.isVisible = show
        rvPop.isVisible = show
        ivStatusDropdown.rotation = if (show) 180f else 0f
    }

    private fun selectFilter(text: String) {
        // Matches the localized label strings in declaration order. Text that matches none of them
        // falls back to All.
        currentFilter = when (text) {
            getString(StatusFilter.All.labelRes) -> StatusFilter.All
            getString(StatusFilter.PendingReview.labelRes) -> StatusFilter.PendingReview
            getString(StatusFilter.Completed.labelRes) -> StatusFilter.Completed
            getString(StatusFilter.Rejected.labelRes) -> StatusFilter.Rejected
            getString(StatusFilter.ToBeDelivered.labelRes) -> StatusFilter.ToBeDelivered
            getString(StatusFilter.Delivered.labelRes) -> StatusFilter.Delivered
            getString(StatusFilter.Cancelled.labelRes) -> StatusFilter.Cancelled
            else -> StatusFilter.All
        }
        requestPage(false)
    }

    private fun requestPage(loadMore: Boolean) {
        // For example, page 3 becomes 4 on load more, while a refresh or a new filter resets it to
        // 1.
        page = if (loadMore.not()) {
            1
        } else {
            page + 1
        }
        viewModel.loadPage(page, currentFilter.statusCode)
    }

    private fun showEmptyState(isEmpty: Boolean) = with(binding) {
        // The hint and the no-record group take turns: an empty list hides the hint and shows the
        // image and message.
        tvHint.isVisible = !isEmpty
        groupNoRecord.isVisible = isEmpty
    }

    private fun applyTheme(binding: ActivityPointsRewardHistoryBinding) = with(binding) {
        // Runs from onResume, so backgrounds and text colors follow appearance changes made while
        // this screen was in the background.
        when(ThemeManager.currentTheme()){
            "ph" -> {
                ViewUtils.setBackground(root, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2")))
            }
            else -> {
                ViewUtils.setBackground(root, "points_mall_card_white_lv_1")
            }
        }

        when(ThemeManager.currentTheme()){
            "ph" -> {
                ViewUtils.setBackground(viewStatusBarPlaceholder, addAppearanceSuffix("ph_all_area_divider"))
            }
        }

        clTitleCard.apply {
            if (ThemeManager.currentTheme() == "ph") {
                // The eight radii are x and y pairs for the four corners, giving 20dp on every
                // corner. Night appearance adds the skin color suffix to the card color name, and
                // a name that resolves to no color gives a transparent card.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = floatArrayOf(
                        dp(20f), dp(20f),
                        dp(20f), dp(20f),
                        dp(20f), dp(20f),
                        dp(20f), dp(20f)
                    )
                    setColor(ViewUtils.getColorOrNull(context,
                        if(ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT){
                            addSkinColorSuffix(addAppearanceSuffix("ph_blue_card_3_bg"))
                        }else {
                            addAppearanceSuffix("ph_blue_card_3_bg")
                        }
                    ) ?: Color.TRANSPARENT)
                }
            } else {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = floatArrayOf(
                        dp(20f), dp(20f),
                        dp(20f), dp(20f),
                        dp(20f), dp(20f),
                        dp(20f), dp(20f)
                    )
                    setColor(ViewUtils.getColorOrNull(context, "points_mall_card_gray") ?: Color.TRANSPARENT)
                }
            }
        }

        //hint
        if (ThemeManager.currentTheme() == "ph") {
            ViewUtils.textColor(tvHint, addAppearanceSuffix("ph_tertiary_text"))
        } else {
            ViewUtils.textColor(tvHint, "points_mall_thirdly_text_color")
        }
        //status
        if (ThemeManager.currentTheme() == "ph") {
            ViewUtils.textColor(tvStatus, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ViewUtils.textColor(tvStatus, "points_mall_secondary_text_color")
        }

        //rvPop
        if (ThemeManager.currentTheme() == "ph") {
            ViewUtils.setBackground(rvPop, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2")))
        } else {
            ViewUtils.setBackground(rvPop, "points_mall_card_white_lv_1")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root is attached before the dialog is added, so the dialog_container id used by
        // showInfoDialog exists in the view tree.
        setContentView(binding.root)

        // The title bar is shown before the views are bound; going back from it closes this
        // screen.
        showInfoDialog()

        binding.apply {
            applySizes(this)
            tvHint.text = getString(StringResources.redeem_history_hint)
            setupViews(this)
            bindListeners(this)
        }

        // The first load is page 1 with the All filter, which means a null status code.
        requestPage(false)
    }

    override fun onResume() {
        super.onResume()
        // Colors are set here rather than in onCreate, so they are set again on each return to
        // this screen.
        applyTheme(binding)
    }

    private fun showInfoDialog() {
        val containerId = IdResources.dialog_container
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // A fragment already registered under the tag, such as one the FragmentManager restored
        // after recreation, is given a back callback bound to this instance and shown, instead of
        // adding a second dialog.
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        if (existing != null) {
            existing.setOnBackClick {
                finish()
            }
            FragmentNavigator.defaultCommit(
                fragmentManager,
                existing,
                tag,
                false,
                null
            ) {
                show(existing)
            }
        } else {
            //弹窗
            val message = getString(StringResources.redeem_history_dialog_message)
            // The dialog is created non-cancelable; its back action finishes this activity rather
            // than only dismissing the dialog.
            val dialog = MessageDialogFragment.newInstance(
                message,
                cancelable = false,
            )
            // Going back from the title bar closes this screen.
            dialog.setOnBackClick {
                finish()
            }
            FragmentNavigator.defaultCommit(
                fragmentManager,
                dialog,
                tag,
                false,
                null
            ) {
                add(containerId, dialog, tag)
            }
        }
    }

    private inner class SpacingDecoration(private val recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every item after the first gets a 12dp top gap, so the list starts flush with its
            // top. Views with no adapter position (-1) get no gap.
            if (recyclerView.getChildAdapterPosition(view) > 0) {
                outRect.top = dpInt(12f)
            }
        }
    }

}
