/*
 * Shows a paged list of point-reward redemption records that can be filtered by order status, and
 * styles it for the "ph" theme or for any other theme. onCreate inflates the binding, adds a
 * MessageDialog whose close button finishes the activity, then applies styles, adapters and
 * listeners, and finally requests page 1. Pull-to-refresh, load-more and filter taps all go
 * through loadPage, which updates pageNo and asks the view model for that page with the current
 * status key. Each emission of the collected history flow either replaces or extends the list
 * depending on pageNo at that moment, so pageNo and currentFilter are the state these paths share.
 * Theme colours are applied again on every onResume.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik

import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.PointsRewardAdapter
import adapter.PointsRewardFilterAdapter
import ss.ButtonAnimator
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import delegate.ViewPropertyDelegate
import bt.AppComponent
import dialog.MessageDialog
import yj.defaultCommit
import ext.getColorByName
import ext.launchAndCollect
import ext.loadImage
import ext.setSkinBackground
import ext.setSize
import extensions.setTextColorByName
import ext.updateMargins
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.ProductRedeem
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityPointsRewardHistoryBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import res.IdResources
import wm.StringRes
import display.DensityUtils
import widget.setEdgeEffectMode

/** 把 dp 值按屏幕密度换算为像素；整数结果在 0 到 1 像素之间时取 1。 */
private inline fun <reified T : Number> Int.dp(): T {
    // Multiplying Int by the Float density gives a Float, so the Float branch returns the raw
    // value, e.g. 4dp at density 2.75 gives 11.0f.
    val px = this * DensityUtils.density()
    // Only Float and Int are handled; asking for any other Number type throws at runtime.
    return when (T::class) {
        Float::class -> px as T
        // A positive result below one pixel is raised to 1 instead of rounding to 0, e.g. 1dp at
        // density 0.3 gives 1, while 0dp still gives 0.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

class PointsRewardHistoryActivity : BaseActivity() {

    /**
     * The binding is built from layoutInflater inside the delegate, and onCreate first uses it in
     * setContentView.
     */
    private val binding: ActivityPointsRewardHistoryBinding by ViewPropertyDelegate {
        ActivityPointsRewardHistoryBinding.inflate(layoutInflater)
    }

    /**
     * The AppComponent instance is passed as the ViewModelProvider factory, so the view model is
     * scoped to this activity.
     */
    private val viewModel: MelnoVikViewModel by AppComponent.getInstance().let { component ->
        ViewPropertyDelegate { ViewModelProvider(this, component)[MelnoVikViewModel::class.java] }
    }

    /**
     * 顶部状态筛选列表适配器。
     */
    private val filterAdapter by lazy { PointsRewardFilterAdapter() }

    /**
     * 兑换记录列表适配器。
     */
    private val adapterRewards by lazy { PointsRewardAdapter() }

    /**
     * 当前页码。与 SmartRefreshLayout 的刷新/加载动作绑定。
     */
    private var pageNo = 1

    /** 当前筛选项；用于拼装请求参数。 */
    private var currentFilter: OrderStatusFilter = OrderStatusFilter.All

    /** 订单状态筛选项。`statusKey` 为空表示全部。 */
    private sealed class OrderStatusFilter(
        val statusKey: Int?,
        val name: Int
    ) {
        /**
         * A null statusKey is passed through loadPage as-is, which is how the request is made
         * without a status.
         */
        data object All : OrderStatusFilter(null, StringRes.statusAll)
        /**
         * Keys run 0 to 4, and PendingReview uses 0 even though it is declared last.
         */
        data object Completed : OrderStatusFilter(1, StringRes.statusCompleted)

        /** 拒绝。 */
        data object Rejected : OrderStatusFilter(2, StringRes.statusRejected)

        /** 待发货。 */
        data object ToBeDelivered : OrderStatusFilter(3, StringRes.statusToBeDelivered)

        /** 已发货。 */
        data object Delivered : OrderStatusFilter(4, StringRes.statusDelivered)

        /** 待审核。 */
        data object PendingReview : OrderStatusFilter(0, StringRes.statusPendingReview)
    }

    /**
     * Sizes, margins and text sizes use the dp helper and are set once from onCreate; colours are
     * left to applyTheme.
     */
    private fun ActivityPointsRewardHistoryBinding.initStyle(): Unit {

        val divider = vDivider

        if (AppearanceManager.currentTheme() == "ph") {
            divider.visibility = View.VISIBLE
            divider.setSize(height = 4.dp<Int>())
        } else {
            divider.visibility = View.GONE
            // Besides being GONE, the divider gets zero height in non-"ph" themes, so it cannot
            // leave a gap.
            divider.setSize(height = 0)
        }


        rlFilter.setSize(height = 32.dp<Int>())
        rlFilter.updateMargins(16.dp<Int>(), 20.dp<Int>(), 16.dp<Int>())

        tvFilter.updateMargins(left = 16.dp<Int>())
        // Sizing in PX from a dp value makes the text follow screen density and ignore the user's
        // font scale.
        tvFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())

        ivArrow.setSize(12.dp<Int>(), 12.dp<Int>())
        ivArrow.updateMargins(right = 20.dp<Int>())
        // The arrow only becomes visible once its online image has loaded.
        ivArrow.loadImage(
            OnlineResourceManager.staticMelnoVik("ic_points_mall_down_arrow"),
            onSuccess = { ivArrow.visibility = View.VISIBLE }
        )

        if (AppearanceManager.currentTheme() == "ph") {
            tvHint.updateMargins(20.dp<Int>(), 12.dp<Int>())
        } else {
            tvHint.updateMargins(16.dp<Int>(), 12.dp<Int>())
        }
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())

        srlRefreshLayout.updateMargins(16.dp<Int>(), 12.dp<Int>(), 16.dp<Int>())

        if (AppearanceManager.currentTheme() == "ph") {
            ivNoRecord.setSize(120.dp<Int>(), 120.dp<Int>())
            ivNoRecord.updateMargins(top = 120.dp<Int>())
            ivNoRecord.loadImage(OnlineResourceManager.staticImgUrl(addAppearanceSuffix("ph_img_no_data"), "png"))
        } else {
            ivNoRecord.setSize(204.dp<Int>(), 160.dp<Int>())
            ivNoRecord.updateMargins(top = 208.dp<Int>())
            ivNoRecord.loadImage(OnlineResourceManager.staticImgUrl("vn_img_no_data", "png"))
        }

        if (AppearanceManager.currentTheme() == "ph") {
            tvNoRecord.updateMargins(top = 8.dp<Int>())
            tvNoRecord.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
            tvNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
            // Weight 510 needs the weight-taking Typeface.create from API 28; older devices fall
            // back to plain bold.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvNoRecord.typeface = Typeface.create(null as Typeface?, 510, false)
            } else {
                tvNoRecord.setTypeface(null, Typeface.BOLD)
            }

            // The cast assumes tvNoRecord sits in a ConstraintLayout; for "ph" the text is centred
            // horizontally under the image.
            val lp = tvNoRecord.layoutParams as ConstraintLayout.LayoutParams
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            lp.topToBottom = ivNoRecord.id
            // Assigning the params back is what makes the changed constraints take effect.
            tvNoRecord.layoutParams = lp
        } else {
            tvNoRecord.updateMargins(top = 0)
            tvNoRecord.setTextColorByName("no_data_message_text")
            tvNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
            tvNoRecord.setTypeface(null, Typeface.NORMAL)

            // For other themes the text is pinned to the image's start, end and bottom, so it
            // overlays the image's lower edge.
            val lp = tvNoRecord.layoutParams as ConstraintLayout.LayoutParams
            lp.startToStart = ivNoRecord.id
            lp.endToEnd = ivNoRecord.id
            lp.bottomToBottom = ivNoRecord.id
            tvNoRecord.layoutParams = lp
        }

        rvPop.setPadding(16.dp<Int>(), 8.dp<Int>(), 16.dp<Int>(), 16.dp<Int>())

    }

    private fun ActivityPointsRewardHistoryBinding.initView(): Unit {
        // rvPop holds the status options that switchPopup shows or hides.
        rvPop.layoutManager = LinearLayoutManager(root.context, RecyclerView.VERTICAL, false)
        rvPop.adapter = filterAdapter
        rvPop.setEdgeEffectMode(0)
        //获取筛选的数组
        val data = listOf(
            getString(OrderStatusFilter.All.name),
            getString(OrderStatusFilter.PendingReview.name),
            getString(OrderStatusFilter.Completed.name),
            getString(OrderStatusFilter.Rejected.name),
            getString(OrderStatusFilter.ToBeDelivered.name),
            getString(OrderStatusFilter.Delivered.name)
        )
        //显示默认筛选项
        tvFilter.text = data[0]

        //设置数据
        filterAdapter.setData(data)

        rvRecord.layoutManager = LinearLayoutManager(root.context, RecyclerView.VERTICAL, false)
        rvRecord.adapter = adapterRewards
        // The guard stops a second decoration from being stacked if initView runs again.
        if (rvRecord.itemDecorationCount == 0) {
            rvRecord.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // 除第一项外，每项上方留出间距
                    if (rvRecord.getChildAdapterPosition(view) > 0) {
                        // Position 0 gets no top offset and every later item gets 12dp, e.g. items
                        // 1 and 2 each get 12dp above them.
                        outRect.top = 12.dp<Int>()
                    }
                }
            })
        }

        // Refresh resets to page 1 and load-more moves to the next page; both are ended in the
        // flow collector.
        srlRefreshLayout.setOnRefreshListener { loadPage(false) }
        srlRefreshLayout.setOnLoadMoreListener { loadPage(true) }
    }

    /**
     * 装配各项交互：
     * - 顶部筛选 open/close 点击
     * - 兑换记录列表的点击跳转兑换订单详情
     * - 状态筛选条目点击 -> 更新查询参数并刷新
     * - 收集兑换记录数据
     */
    private fun ActivityPointsRewardHistoryBinding.initEvent(): Unit {
        rlFilter.setOnClickListener { view ->
            ButtonAnimator.animateClick(view)
            // Tapping the filter bar opens the popup, cover and all, and turns the arrow.
            switchPopup(true)
        }
        // Tapping the cover outside the list closes the popup without changing the filter.
        vCover.setOnClickListener { switchPopup(false) }

        adapterRewards.setOnItemClickListener { data: ProductRedeem ->
            val context = this@PointsRewardHistoryActivity
            val intent = Intent(context, MelnoVikOrderDetailsActivity::class.java)
            // The whole tapped ProductRedeem is passed to the details screen under the key
            // productRedeemData.
            intent.putExtra("productRedeemData", data)
            context.startActivity(intent)
        }

        filterAdapter.setOnFilterClickListener { type: String ->
            tvFilter.text = type
            switchPopup(false)
            // The adapter reports the tapped label text, and onFilterSelected maps it back to a
            // filter.
            onFilterSelected(type)
        }

        // Collection starts before onCreate's first loadPage, so the first page's result has a
        // receiver.
        viewModel.redeemHistoryFlow().launchAndCollect(this@PointsRewardHistoryActivity) { records ->
            srlRefreshLayout.finishRefresh()
            srlRefreshLayout.finishLoadMore()
            // After a refresh or filter change pageNo is 1 and the list is replaced; after
            // load-more, e.g. page 2, records are appended.
            if (pageNo == 1) {
                adapterRewards.setData(records)
            } else {
                adapterRewards.addData(records)
            }
            // The empty state depends on the total count, so an empty later page keeps the rows
            // already shown.
            showEmptyState(adapterRewards.itemCount == 0)
        }
    }

    /** 根据所选文字切换筛选项并从第一页重新加载。 */
    private fun onFilterSelected(type: String): Unit {
        // Labels are compared with the same localised strings used to build the list; any
        // unmatched text falls back to All.
        currentFilter = when (type) {
            getString(OrderStatusFilter.All.name) -> OrderStatusFilter.All
            getString(OrderStatusFilter.PendingReview.name) -> OrderStatusFilter.PendingReview
            getString(OrderStatusFilter.Completed.name) -> OrderStatusFilter.Completed
            getString(OrderStatusFilter.Rejected.name) -> OrderStatusFilter.Rejected
            getString(OrderStatusFilter.ToBeDelivered.name) -> OrderStatusFilter.ToBeDelivered
            getString(OrderStatusFilter.Delivered.name) -> OrderStatusFilter.Delivered
            else -> OrderStatusFilter.All
        }
        // A new filter always reloads from page 1, so the collector replaces the old rows.
        loadPage(false)
    }

    /** 绑定筛选 open/close 点击 -> 展示/隐藏状态列表。 */
    private fun ActivityPointsRewardHistoryBinding.switchPopup(isOpen: Boolean): Unit {
        //打开遮罩层
        vCover.visibility = if (isOpen) View.VISIBLE else View.GONE
        //打开筛选列表
        rvPop.visibility = if (isOpen) View.VISIBLE else View.GONE
        //换个箭头
        ivArrow.rotation = if (isOpen) {
            // The arrow points up while the list is open and returns to 0 degrees when it closes.
            180f
        } else {
            //返回正常箭头
            0f
        }
    }

    private fun showEmptyState(isEmpty: Boolean): Unit {
        // The hint and the no-record group are never shown together.
        binding.tvHint.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        binding.groupNoRecord.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * Despite the name, this shows a MessageDialog titled with the reward-history title, keyed by
     * its class name.
     */
    private fun showFilterDialog(): Unit {
        val containerId = IdResources.fragmentContainer
        val tag = MessageDialog::class.java.simpleName
        val fm = supportFragmentManager
        val existing = fm.findFragmentByTag(tag) as? MessageDialog
        // If the fragment manager already holds one under that tag, it is shown again instead of a
        // second one being added.
        if (existing != null) {
            fm.defaultCommit(existing, tag, false, null) {
                show(existing)
            }
        } else {
            val dialog = MessageDialog.newInstance(
                getString(StringRes.rewardHistoryTitle),
                isShowTopArea = false, isShowConfirm = false
            )
            // Closing the dialog closes the whole activity.
            dialog.setOnCloseListener { finish() }
            // The new dialog is added into the fragment container under the same tag, so a later
            // call finds it.
            fm.defaultCommit(dialog, tag, false, null) { add(containerId, dialog, tag) }
        }
    }

    /** 加载第一页或下一页兑换记录。 */
    private fun loadPage(isLoadMore: Boolean): Unit {
        // A non-load-more call starts over at page 1; load-more adds one, e.g. 1 becomes 2.
        if (!isLoadMore) {
            pageNo = 1
        } else {
            //加载下一页
            pageNo = pageNo + 1
        }
        //按照分页块来加载
        viewModel.loadRedeemHistory(pageNo, currentFilter.statusKey)
    }

    /**
     * Runs on each onResume, so it picks up a theme or day/night change made while the screen was
     * away.
     */
    private fun ActivityPointsRewardHistoryBinding.applyTheme(): Unit {

        val rootView = root

        if (AppearanceManager.currentTheme() == "ph") {
            // For "ph" the key gets both suffixes, the appearance suffix first and then the
            // skin-colour suffix.
            rootView.setSkinBackground(addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2")))
        } else {
            rootView.setSkinBackground("points_mall_card_white_lv_1")
        }

        if (AppearanceManager.currentTheme() == "ph") {
            vDivider.setSkinBackground(addAppearanceSuffix("ph_all_area_divider"))
        }

        //获取筛选的布局
        val view = rlFilter
        //创建一个新的GradientDrawable对象
        val drawable = GradientDrawable().apply {
            // 设置形状为矩形
            shape = GradientDrawable.RECTANGLE

            // 设置圆角半径，20dp 按照当前的屏幕密度转换为实际的绘制px值
            val cornerRadiusPx = 20.dp<Float>()
            // 设置圆角，顺序为：左上角、右上角、右下角、左下角
            cornerRadii = floatArrayOf(cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx)
        }

        //UI外观
        if (AppearanceManager.currentTheme() == "ph") {
            // In night style the skin-colour suffix is added to the key; day style uses the key as
            // it is.
            val colorKey = addAppearanceSuffix("ph_blue_card_3_bg")
            // If no colour is found for the name, 0 is used, which leaves the bar transparent.
            drawable.setColor(
                view.context.getColorByName(
                    if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) addSkinColorSuffix(colorKey) else colorKey
                ) ?: 0
            )
        } else {
            //vn版本
            drawable.setColor(view.context.getColorByName("points_mall_card_gray") ?: 0)
        }
        //设置背景
        view.background = drawable

        // 提示文字颜色
        val thirdlyText = tvHint
        // The hint text gets the tertiary colour, while the filter label below gets the secondary
        // colour.
        if (AppearanceManager.currentTheme() == "ph") {
            thirdlyText.setTextColorByName(addAppearanceSuffix("ph_tertiary_text"))
        } else {
            thirdlyText.setTextColorByName("points_mall_thirdly_text_color")
        }

        val secondlyText = tvFilter
        //获取下拉颜色
        if (AppearanceManager.currentTheme() == "ph") {
            // ph：次要文本
            secondlyText.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
        } else {
            // vn：积分商城次色文本
            secondlyText.setTextColorByName("points_mall_secondary_text_color")
        }

        //筛选背景
        if (AppearanceManager.currentTheme() == "ph") {
            // The popup list uses the same background key as the root for each theme.
            rvPop.setSkinBackground(addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2")))
        } else {
            rvPop.setSkinBackground("points_mall_card_white_lv_1")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is set before any styling, so the binding's views are attached when they are
        // sized and wired.
        setContentView(binding.root)
        // The dialog is added before the views are set up and before the first page is requested.
        showFilterDialog()
        with(binding) {
            initStyle()
            tvHint.text = getString(StringRes.rewardHistoryHint)
            initView()
            initEvent()
        }
        // Page 1 is requested with the All filter only after initEvent has started the collector.
        loadPage(false)
    }

    /** 页面恢复时重新应用主题颜色。 */
    override fun onResume() {
        super.onResume()
        // Colours are applied here rather than in onCreate, so every return to the screen
        // reapplies them.
        binding.applyTheme()
    }

    override fun setupStatusBar() {
        // Content is laid out behind a transparent status bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = 0
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // Dark status-bar icons are used only for the "ph" theme in day style; every other case
        // gets light icons.
        controller.isAppearanceLightStatusBars =
            AppearanceManager.currentTheme() == "ph" && AppearanceManager.appearanceStyle() == AppearanceStyle.DAY
    }
}
