/*
 * Shows a balance card and a paged, filterable history list for the yuebao screen. The balance
 * comes from yuebaoViewModel.flowMoney and the rows from flowHistory, both collected in
 * requestDataLoads. Each time reloadHistory or loadNextPage builds a YuebaoDepositHistoryRequest,
 * it reads the date range picked in two bottom-sheet calendars and the selected tab. Picking a day
 * only updates the label; a new query starts on the search button, a tab change, pull-to-refresh
 * or load-more. currentPage is shared state: the load methods set it before requesting, the
 * history collector uses it to choose between replacing and appending rows, and showHistoryError
 * rolls it back.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao.detail

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.appearance.ThemeManager
import app.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import delegate.viewBinding as binding
import delegate.viewModel
import delegate.getValue
import dialog.MessageDialogFragment
import or.setFontWeight
import or.dp
import ext.applyStatusBar
import ext.collectIn
import yj.defaultCommit
import fx.load
import ext.setImageByName
import ext.setMargins
import ext.setSize
import extensions.setTextColorByName
import ext.updateMargins
import ext.updateSize
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityYuebaoDetailBinding
import org.sytavik.wbpalmstar.uex11818.base.databinding.CalendarDialogBinding
import org.sytavik.wbpalmstar.uex11818.base.databinding.YuebaoTabBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.request.YuebaoDepositHistoryRequest
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoMoneyData
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import app.account.AppViewModelFactory
import app.account.YuebaoViewModel
import app.ui.theme.YuebaoDepositHistoryAdapter
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import tip.TipFragment
import app.common.DimenUtils
import app.common.trackClick as click
import app.common.formatMoney
import hx.BindingMode
import yuebao.*
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date

class YueBaoDetailActivity : BaseActivity() {
    private var startDateDialog: BottomSheetDialog? = null
    private var endDateDialog: BottomSheetDialog? = null
    /**
     * lateinit, so initCalendarDialogs must run before bindCalendarClicks reads this binding, or
     * the access throws UninitializedPropertyAccessException.
     */
    private lateinit var calendarDialogCalendarBinding: CalendarDialogBinding
    private lateinit var endCalendarDialogCalendarBinding: CalendarDialogBinding
    private val binding: ActivityYuebaoDetailBinding by binding(BindingMode.INFLATE)
    private val yuebaoViewModel: YuebaoViewModel by viewModel(AppViewModelFactory.getInstance())
    /**
     * Created on first access in setupRecyclerView; the history collector later replaces or
     * appends its rows.
     */
    private val adapter: YuebaoDepositHistoryAdapter by lazy { YuebaoDepositHistoryAdapter() }

    /**
     * The "vi" theme puts the day first and every other theme uses year-month-day. The same
     * pattern formats the labels, parses them back for the calendars and is the input pattern of
     * formatDate, so all three agree.
     */
    private val datePattern = if (ThemeManager.currentTheme() == "vi") "dd-MM-yyyy" else "yyyy-MM-dd"

    /**
     * Filled by setupTabs in tab order; a title's position here is the value kept in
     * selectedTabIndex and is used to look up the request's detail code.
     */
    private val tabTitles = mutableListOf<String>()
    /**
     * Measured pixel widths added by addTab, one per tab and in the same order as tabTitles;
     * setupTabs applies them only if the count matches the tab strip's children.
     */
    private val tabWidths = mutableListOf<Int>()

    private var selectedTabIndex = 0

    /**
     * Declared after datePattern because property initializers run top to bottom; both dates start
     * as today in that pattern.
     */
    private var startDate: String = TimeUtil.format(System.currentTimeMillis(), datePattern)
    private var endDate: String = TimeUtil.format(System.currentTimeMillis(), datePattern)
    /**
     * History page, starting at 1; reloadHistory resets it to 1 and loadNextPage raises it before
     * sending its request.
     */
    private var currentPage = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val isLightTheme = ThemeManager.appearanceStyle() == AppearanceStyle.DAY
        // Dark status bar icons on the DAY appearance and light ones otherwise, drawn over the
        // transparent bar set below.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isLightTheme
        applyStatusBar(true)
        window.statusBarColor = Color.TRANSPARENT
        binding.setupDatePickerFragment()
        binding.setupFilterFragment()
        // Runs after setupFilterFragment, so the navigationView width set here is the last one
        // applied in onCreate.
        binding.applyLayoutSizes()
        // setupTabs must fill tabTitles before reloadHistory below indexes
        // tabTitles[selectedTabIndex].
        binding.setupTabs()
        binding.setupRecyclerView()
        binding.setupClickListeners()
        initCalendarDialogs()
        bindCalendarClicks()
        // Both collectors are attached before the first balance request and the page-1 history
        // request below.
        requestDataLoads()
        yuebaoViewModel.loadMoney()
        reloadHistory()
    }

    /**
     * Both dialogs share one style and close on an outside touch; each calendar opens on its
     * field's current date, cannot go past today and has swiping turned off.
     */
    private fun initCalendarDialogs() {
        startDateDialog = BottomSheetDialog(this, R.style.CalendarBottomSheetDialog)
        endDateDialog = BottomSheetDialog(this, R.style.CalendarBottomSheetDialog)
        calendarDialogCalendarBinding = CalendarDialogBinding.inflate(layoutInflater).also {
            startDateDialog?.setContentView(it.root)
            startDateDialog?.setCanceledOnTouchOutside(true)
        }
        endCalendarDialogCalendarBinding = CalendarDialogBinding.inflate(layoutInflater).also {
            endDateDialog?.setContentView(it.root)
            endDateDialog?.setCanceledOnTouchOutside(true)
        }
        // One Calendar instance, taken when the dialogs are built, is the maximum date for both
        // calendars.
        val today = Calendar.getInstance()
        calendarDialogCalendarBinding.calendarView.setDate(Date(TimeUtil.parse(startDate, datePattern)))
        calendarDialogCalendarBinding.calendarView.setMaximumDate(today)
        calendarDialogCalendarBinding.calendarView.setSwipeEnabled(false)
        endCalendarDialogCalendarBinding.calendarView.setDate(Date(TimeUtil.parse(endDate, datePattern)))
        endCalendarDialogCalendarBinding.calendarView.setMaximumDate(today)
        endCalendarDialogCalendarBinding.calendarView.setSwipeEnabled(false)
    }

    /**
     * Opening a dialog first moves its calendar to the date held in the matching field, so it
     * shows the last pick. A day click stores that day in datePattern, updates the label and
     * closes the dialog; no request is sent until the next reload or load-more.
     */
    private fun bindCalendarClicks() {
        binding.tvStartDate.text = startDate
        binding.tvEndDate.text = endDate
        binding.btnStartDate.setOnClickListener {
            val date = Date(TimeUtil.parse(startDate, datePattern))
            calendarDialogCalendarBinding.calendarView.setDate(date)
            startDateDialog?.show()
        }
        calendarDialogCalendarBinding.calendarView.setOnDayClickListener(object : OnDayClickListener { override fun onDayClick(eventDay: EventDay) {
            startDate = TimeUtil.format(eventDay.calendar.timeInMillis, datePattern)
            binding.tvStartDate.text = startDate
            startDateDialog?.dismiss()
        } })
        binding.btnEndDate.setOnClickListener {
            val date = Date(TimeUtil.parse(endDate, datePattern))
            endCalendarDialogCalendarBinding.calendarView.setDate(date)
            endDateDialog?.show()
        }
        endCalendarDialogCalendarBinding.calendarView.setOnDayClickListener(object : OnDayClickListener { override fun onDayClick(eventDay: EventDay) {
            endDate = TimeUtil.format(eventDay.calendar.timeInMillis, datePattern)
            binding.tvEndDate.text = endDate
            endDateDialog?.dismiss()
        } })
    }

    /**
     * Colours are set on every resume rather than once in onCreate, so the current theme values
     * are read each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        binding.applyTheme()
    }

    /**
     * Sizes are built with dp() and text sizes are passed as COMPLEX_UNIT_PX, so the dp() results
     * are used as pixel values.
     */
    private fun ActivityYuebaoDetailBinding.applyLayoutSizes() {
        cardBackground.setSize(366.dp<Int>(), 64.dp<Int>())
        cardBackground.updateMargins(top = getCardTopMargin())

        tvMoneyLabel.updateMargins(left = 16.dp<Int>())
        tvMoneyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMoneyLabelTextSize())
        tvMoneyLabel.setFontWeight(400)
        // The label ends with the configured currency in parentheses.
        tvMoneyLabel.text = getString(R.string.yuebao_amount) + "(" + AppConfigManager.currency + ")"

        tvMoney.updateMargins(right = 16.dp<Int>())
        tvMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.dp<Float>())
        tvMoney.setFontWeight(getMoneyFontWeight())

        infoContainer.updateSize(height = 44.dp<Int>())
        infoContainer.updateMargins(top = getInfoContainerTopMargin())
        infoContainer.applyInfoContainerStyle()

        ivBalanceIcon.setSize(24.dp<Int>(), 24.dp<Int>())
        ivBalanceIcon.applyBalanceIconStyle()

        btnStartDate.updateSize(height = getDateButtonHeight())
        btnStartDate.updateMargins(left = getStartDateMarginStart())
        ivStartCalendar.setSize(16.dp<Int>(), 16.dp<Int>())
        ivStartCalendar.updateMargins(left = 8.dp<Int>())
        ivStartCalendar.applyCalendarIconStyle()
        tvStartDate.updateMargins(left = getDateTextMarginStart())
        tvStartDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvStartDate.setFontWeight(getDateFontWeight())
        ivStartIcon.setSize(12.dp<Int>(), 12.dp<Int>())
        ivStartIcon.updateMargins(left = getArrowMarginStart(), right = getArrowMarginEnd())

        tvSeparator.updateMargins(left = getSeparatorMarginStart())
        tvSeparator.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvSeparator.setFontWeight(getSeparatorFontWeight())

        btnEndDate.updateSize(height = 32.dp<Int>())
        btnEndDate.updateMargins(left = getEndDateMarginStart())
        ivEndCalendar.setSize(16.dp<Int>(), 16.dp<Int>())
        ivEndCalendar.updateMargins(left = 8.dp<Int>())
        ivEndCalendar.applyCalendarIconStyle()
        tvEndDate.updateMargins(left = getDateTextMarginStart())
        tvEndDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvEndDate.setFontWeight(getDateFontWeight())
        ivEndIcon.setSize(12.dp<Int>(), 12.dp<Int>())
        ivEndIcon.updateMargins(left = getArrowMarginStart(), right = getArrowMarginEnd())

        btnSearch.updateSize(height = getSearchButtonHeight())
        btnSearch.updateMargins(left = 8.dp<Int>())
        btnSearch.setPadding(getSearchButtonPadding(), 0, getSearchButtonPadding(), 0)

        viewDividerTop.updateSize(height = getTopDividerHeight())
        // toInt() drops the fraction, so if the converted size is below 1 px the divider ends up
        // with zero height.
        viewDividerBottom.updateSize(height = 0.6f.dp<Float>().toInt())
        viewDividerBottom.visibility = if (isBottomDividerVisible()) View.VISIBLE else View.GONE

        tabLayout.updateSize(height = 38.dp<Int>())
        tabLayout.setPadding(10.dp<Int>(), 0, 10.dp<Int>(), 0)
        tabLayout.overScrollMode = View.OVER_SCROLL_NEVER

        navigationView.updateSize(width = 195.dp<Int>())

        // Places the empty-state image 124 dp down with horizontal bias 0, which pulls it to the
        // start edge; the layout params are assigned back so the bias change takes effect.
        emptyLayout.run {
            ivEmptyHint.setSize(120.dp<Int>(), 120.dp<Int>())
            ivEmptyHint.setMargins(0, 124.dp<Int>(), 0, 0)
            val layoutParams = ivEmptyHint.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.horizontalBias = 0f
            ivEmptyHint.layoutParams = layoutParams
            tvEmptyHint.updateMargins(top = 8.dp<Int>())
        }
    }

    /**
     * A new GradientDrawable is built for each background, so the two date buttons never share one
     * drawable object.
     */
    private fun ActivityYuebaoDetailBinding.applyTheme() {
        root.setBackgroundColor(getSkinBackgroundColor())

        cardBackground.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 4.dp<Float>()
            setColor(getBlueCardBackground())
        }
        tvMoneyLabel.setTextColor(getMoneyLabelTextColor())
        tvMoney.setTextColor(getTitleTextColor())

        infoContainer.setBackgroundColor(getSkinDesignTextColor())

        btnStartDate.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = getDateButtonCornerRadius()
            setStroke(1.dp<Int>(), getDividerColor())
        }
        tvStartDate.setTextColor(getTextColorDefault())
        ivStartIcon.applyArrowIcon()
        btnEndDate.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = getDateButtonCornerRadius()
            setStroke(1.dp<Int>(), getDividerColor())
        }
        tvSeparator.setTextColor(getPrimaryTextOrDefault())
        tvEndDate.setTextColor(getTextColorDefault())
        ivEndIcon.applyArrowIcon()
        btnSearch.setTextColor(getButtonTextColor())
        btnSearch.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = getCornerRadius()
            setColor(getAccentBlueColor())
        }

        viewDividerTop.setBackgroundColor(getLightDividerColor())
        viewDividerBottom.setBackgroundColor(getGrayDividerColor())
        tabLayout.setSelectedTabIndicator(getIndicatorDrawable())
        refreshHeader.setAccentColor(getScaledFloatLarge())
        refreshFooter.setAccentColor(getLocalizedSupportColor())
    }

    /**
     * Search and pull-to-refresh restart at page 1, and load-more asks for the next page.
     * finishRefresh and finishLoadMore run right after the request is sent, so those indicators
     * close without waiting; loadingDialog follows the flow results instead.
     */
    private fun ActivityYuebaoDetailBinding.setupClickListeners() {
        btnSearch.setOnClickListener { view ->
            view.click()
            reloadHistory()
        }
        refreshLayout.run {
            setOnRefreshListener {
                reloadHistory()
                finishRefresh()
            }
            setOnLoadMoreListener {
                loadNextPage()
                finishLoadMore()
            }
        }
    }

    /**
     * Shows a TipFragment already found by its tag instead of adding a second one; otherwise adds
     * a new one to filterContainer. Its close callback closes the drawer in both cases. Exceptions
     * are only printed, so onCreate carries on if this fails.
     */
    private fun ActivityYuebaoDetailBinding.setupFilterFragment() {
        try {
            val containerId = R.id.filterContainer
            val tag = TipFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            var tipFragment = fragmentManager.findFragmentByTag(tag) as? TipFragment
            if (tipFragment != null) {
                val existing: TipFragment = tipFragment
                fragmentManager.defaultCommit(existing, tag, false, null) { show(existing) }
            } else {
                val created = TipFragment.newInstance()
                tipFragment = created
                fragmentManager.defaultCommit(created, tag, false, null) {
                    add(containerId, created, tag)
                }
            }
            tipFragment.setOnCloseListener {
                drawerLayout.closeDrawers()
            }
            // applyLayoutSizes runs later in onCreate and sets this view's width again.
            navigationView.layoutParams.width = DimenUtils.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun ActivityYuebaoDetailBinding.setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this@YueBaoDetailActivity)
        recyclerView.adapter = adapter
        recyclerView.setPadding(0, getListTopPadding(), 0, 0)
    }

    /**
     * Clears the tabs, titles and widths first, so running this again does not duplicate them.
     */
    private fun ActivityYuebaoDetailBinding.setupTabs() {
        tabLayout.removeAllTabs()
        tabWidths.clear()
        tabTitles.clear()
        tabTitles.addAll(
            listOf(
                getString(R.string.depository),
                getString(R.string.pay_hard_gold),
                getString(R.string.on_freeze),
            )
        )
        tabTitles.forEach { addTab(it) }
        // This selection happens before the listener below is added, so it does not call
        // reloadHistory.
        tabLayout.getTabAt(selectedTabIndex)?.select()
        ((tabLayout.getChildAt(0) as? ViewGroup)?.takeIf {
            it.childCount == tabWidths.size
        }?.let {
            (0 until it.childCount).forEach { i ->
                val tab = it.getChildAt(i)
                tab.updateSize(width = tabWidths[i])
                tab.updateMargins(left = 0, right = 0)
                tab.setPadding(0, 0, 0, 0)
                tab.invalidate()
            }
        })
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.let {
                    val t = YuebaoTabBinding.bind(it)
                    t.title.setFontWeight(getSelectedTabFontWeight())
                    // The index comes from matching the tab's title against tabTitles, which
                    // relies on the titles being distinct; the list then reloads from page 1.
                    selectedTabIndex = tabTitles.indexOf(t.title.text)
                    reloadHistory()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.let {
                    val t = YuebaoTabBinding.bind(it)
                    t.title.setFontWeight(400)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) = Unit
        })
        // The "vi" theme loads the empty-state image from the online static image URL; other
        // themes use local resources whose names carry the appearance suffix.
        if (ThemeManager.currentTheme() == "vi") {
            emptyLayout.ivEmptyHint.load(OnlineResourceManager.staticImgUrl("search_no_data", "png"))
        } else {
            emptyLayout.run {
                ivEmptyHint.setImageByName(addAppearanceSuffix("img_search_no_data"))
                tvEmptyHint.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
            }
        }
    }

    /**
     * Despite its name, this installs a MessageDialogFragment in fragmentContainer. It reuses one
     * found by tag or creates one titled with should_login. The back and menu callbacks are set on
     * both found and new instances, so a restored fragment also calls into this activity.
     */
    private fun ActivityYuebaoDetailBinding.setupDatePickerFragment() {
        val containerId = fragmentContainer.id
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        val messageDialogFragment = existing ?: MessageDialogFragment.newInstance(
            title = getString(R.string.should_login)
        )
        messageDialogFragment.setOnBackClick { this@YueBaoDetailActivity.onBackPressed() }
        messageDialogFragment.setOnMenuClick {
            hideKeyboard(this@YueBaoDetailActivity)
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawers()
            } else {
                // The event is posted before the drawer opens; closing the drawer posts nothing.
                EventBus.getDefault().post(GameMenuRefreshEvent())
                drawerLayout.openDrawer(navigationView)
            }
        }
        if (existing != null) {
            fragmentManager.defaultCommit(existing, tag, false, null) { show(existing) }
        } else {
            fragmentManager.defaultCommit(messageDialogFragment, tag, false, null) {
                add(containerId, messageDialogFragment, tag)
            }
        }
    }

    /**
     * Both flows show loadingDialog on Loading and hide it once a result or error arrives.
     */
    private fun requestDataLoads() {
        yuebaoViewModel.flowMoney.collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    try {
                        // If the cast fails, the catch reports it as a balance error with a
                        // default ErrorOutput.
                        val data = result.data as YuebaoMoneyData?
                        binding.tvMoney.text = (data?.t).formatMoney(grouping = false) ?: "0"
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showBalanceError(ErrorOutput())
                    }
                }
                is RepoApiResult.Error -> showBalanceError(result.error)
            }
        }
        yuebaoViewModel.flowHistory.collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> {
                    // A Success result still counts as an error when its body is null or isSuccess
                    // is false; the body's message and code go to showHistoryError.
                    val data = result.data as YuebaoDepositHistoryOutput?
                    if (data != null && data.isSuccess) {
                        loadingDialog.setShowing(false)
                        // Pages after the first are appended and page 1 replaces the list; null
                        // rows are treated as an empty list.
                        if (currentPage > 1) {
                            adapter.addItems(data.rows ?: arrayListOf())
                        } else {
                            adapter.setData(data.rows ?: arrayListOf())
                        }
                        // The empty view follows the adapter's total count, so an empty later page
                        // keeps the earlier rows and the view stays hidden.
                        binding.emptyLayout.root.visibility =
                            if (adapter.itemCount > 0) View.GONE else View.VISIBLE
                    } else {
                        showHistoryError(ErrorOutput(data?.message, data?.code))
                    }
                }
                is RepoApiResult.Error -> showHistoryError(result.error)
            }
        }
    }

    /**
     * Only hides loading and shows the message; the balance text keeps its previous value.
     */
    private fun showBalanceError(error: ErrorOutput) {
        loadingDialog.setShowing(false)
        showError(error.msg ?: "")
    }

    // On the first page it also clears the list, unlike the balance error.
    private fun showHistoryError(error: ErrorOutput) {
        loadingDialog.setShowing(false)
        showError(error.msg ?: "")
        // The rollback lets load-more retry the page that failed. For example, if page 3 fails,
        // currentPage goes back to 2 and the next load-more asks for 3 again.
        if (currentPage > 1) {
            currentPage--
        } else {
            adapter.setData(emptyList())
        }
    }

    /**
     * Builds the same request as reloadHistory but with the raised page. Dates come from the
     * visible labels through formatDate. The tab title picks detail "0", "1" or "3"; a title
     * matching none leaves detail at the request's default.
     */
    private fun loadNextPage() {
        currentPage++
        yuebaoViewModel.loadHistory(
            YuebaoDepositHistoryRequest().apply {
                page = currentPage.toString()
                startTime = binding.tvStartDate.text.toString().formatDate()
                endTime = binding.tvEndDate.text.toString().formatDate()
                when (tabTitles[selectedTabIndex]) {
                    getString(R.string.pay_hard_gold) -> detail = "0"
                    getString(R.string.depository) -> detail = "1"
                    getString(R.string.on_freeze) -> detail = "3"
                }
            })
    }

    /**
     * Resets to page 1 before requesting, so the collector replaces the rows instead of appending.
     */
    private fun reloadHistory() {
        currentPage = 1
        yuebaoViewModel.loadHistory(
            YuebaoDepositHistoryRequest().apply {
                page = currentPage.toString()
                startTime = binding.tvStartDate.text.toString().formatDate()
                endTime = binding.tvEndDate.text.toString().formatDate()
                when (tabTitles[selectedTabIndex]) {
                    getString(R.string.pay_hard_gold) -> detail = "0"
                    getString(R.string.depository) -> detail = "1"
                    getString(R.string.on_freeze) -> detail = "3"
                }
            },
        )
    }

    // Converts a displayed date to the yyyy-MM-dd form the request expects.
    fun String.formatDate(): String {
        // With dd-MM-yyyy the fields are reordered into yyyy-MM-dd; with yyyy-MM-dd the text comes
        // back in the same form.
        val inputFormat = DateTimeFormatter.ofPattern(datePattern)
        val outputFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        return try {
            val localDate = LocalDate.parse(this, inputFormat)
            localDate.format(outputFormat)
        } catch (e: Exception) {
            e.printStackTrace()
            this
        }
    }

    /**
     * Inflates a custom tab view whose title uses the primary colour when selected and the hint
     * colour otherwise.
     */
    private fun ActivityYuebaoDetailBinding.addTab(text: String) {
        val tab = tabLayout.newTab()
        val view = YuebaoTabBinding.inflate(LayoutInflater.from(this@YueBaoDetailActivity))
        view.title.apply {
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(-android.R.attr.state_selected)
                    ), intArrayOf(
                        getPrimaryTextColor(),
                        getHintTextColor()
                    )
                )
            )
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
            // Copies the title's paint after the 14 dp size is set, so measureText uses that size.
            val paint = Paint().also {
                it.set(view.title.paint)
            }
            val textWidth = paint.measureText(text)
            this.text = text
            // Width is getTabPadding() plus the measured text width, truncated. If the text
            // measures 56.7 px and the padding is 24 px, the tab is 80 px. The same value sizes
            // the root and is stored for setupTabs.
            tabWidths.add(getTabPadding() + textWidth.toInt())
            view.root.setSize(textWidth.toInt() + getTabPadding(), getTabHeight())
        }
        tab.customView = view.root
        tabLayout.addTab(tab)
    }

}
