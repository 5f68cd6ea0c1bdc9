/*
 * Shows a member's funding records, filtered by a transaction type picked in a spinner and a
 * start/end date range picked in two bottom-sheet calendars. onCreate wires the views, then asks
 * the view model for the bill types; that result fills the spinner, and choosing an entry stores
 * tranType and runs a query through loadUserBills. Query results come back through observeFunding
 * and go to FundingDetailAdapter. The fields page, tranType, startDate and endDate hold the
 * current filter that every query path reads.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.funding_detail

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import app.base.BaseActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityFundingDetailBinding
import com.fuzh.vnsx3.vnsxv3.databinding.CalendarDialogBinding

import delegate.LazyBinding
import delegate.getValue

import ss.DeviceInfo
import com.scwang.smart.refresh.layout.api.RefreshLayout

import tip.SkinFragment

import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener

import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserBillInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.FundingOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserBillOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

import res.IdResources
import wm.StringRes
import res.StyleRes

import yj.ColorResolver
import yj.FragmentUtils
import yj.RequestHelper
import app.common.showToast

import hx.ActivityBindingFactory
import hx.BindingMode

import bt.AppComponent
import app.account.MoneyViewModel as FinanceViewModel

import java.util.Calendar
import java.util.Date

// 会员资金明细
class FundingDetailActivity : BaseActivity() {

    /**
     * Format sent to the server for day-based queries; the text views and date fields hold
     * displayDateFormat instead.
     */
    private val apiDateFormat = "yyyy-MM-dd"
    private val displayDateFormat = "dd-MM-yyyy"
    /**
     * Used only to parse the end date with " 23:59" appended for operation-amount queries.
     */
    private val dateTimeFormat = "dd-MM-yyyy HH:mm"
    /**
     * Page number sent with each query; pull-to-refresh and the query button reset it to 1 before
     * loading.
     */
    private var page = 1
    /**
     * Transaction type code from the selected spinner row; stays 0 until a row with a non-null
     * type is selected.
     */
    private var tranType = 0

    private var startDialog: BottomSheetDialog? = null
    private var endDialog: BottomSheetDialog? = null
    private lateinit var startCalendarBinding: CalendarDialogBinding
    private lateinit var endCalendarBinding: CalendarDialogBinding
    /**
     * Shared by both observers: it receives the bill types, the selected tranType and the funding
     * rows.
     */
    private var adapter = FundingDetailAdapter()

    /**
     * Both dates start as today in displayDateFormat, so the first range is a single day and
     * passes verifyDates.
     */
    private var startDate = TimeUtil
        .formatTime(System.currentTimeMillis(), displayDateFormat)
    private var endDate = TimeUtil
        .formatTime(System.currentTimeMillis(), displayDateFormat)

    /**
     * View model is fetched through a ViewModelProvider built with the factory from AppComponent,
     * on first access.
     */
    private val financeViewModel: FinanceViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(FinanceViewModel::class.java)
        }
    }
    /**
     * Binding is created on first access; setContentView in onCreate is its first use.
     */
    private val binding: ActivityFundingDetailBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityFundingDetailBinding::class.java, BindingMode.INFLATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initToolbarActions()
        initListeners()
        initStatusFragment()
        // Must run before initDateViews, which attaches listeners to the lateinit calendar
        // bindings created here.
        initCalendarDialogs()
        initDateViews()
        initRecyclerView()
        // Both observers are attached before fetchUserBill, so its Loading and result states reach
        // the screen.
        observeUserBills()
        observeFunding()
        // Only bill types are fetched here; funding queries start from a spinner selection,
        // refresh or the query button.
        financeViewModel.fetchUserBill()
    }

    private fun initToolbarActions() {
        binding.btnBack.setOnClickListener { onBackClick(it) }
        binding.btnMenu.setOnClickListener { onToggleSheet(it) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onToggleSheet(view: View) {
        // The keyboard is hidden first, then the side drawer is closed if open or opened
        // otherwise.
        hideKeyboard(this)
        if (binding.drawerLayout.isDrawerOpen(binding.drawerContent)) {
            binding.drawerLayout.closeDrawers()
        } else {
            // The menu refresh event is posted just before the drawer opens, so subscribers can
            // update its content.
            org.greenrobot.eventbus.EventBus.getDefault().post(GameMenuRefreshEvent())
            binding.drawerLayout.openDrawer(binding.drawerContent)
        }
    }

    private fun initListeners() {
        binding.refreshLayout.setOnRefreshListener { onRefresh(it) }
        binding.btnQuery.setOnClickListener { onQueryClick(it) }
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        verifyDates(
            { page = 1;loadUserBills() },
            { binding.refreshLayout.finishRefresh();showToast(getString(StringRes.dateRangeError)) }
        )
    }

    private fun onQueryClick(view: View) {
        // No failure callback is passed, so verifyDates shows its default range-error toast.
        verifyDates({ page = 1;loadUserBills() })
    }

    private fun initStatusFragment() {
        try {
            val containerId = IdResources.menuContainer
            val tag = SkinFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            val existingFragment = fragmentManager
                .findFragmentByTag(tag) as? SkinFragment
            // Reuse the menu fragment if it is already attached, otherwise add a new one
            val statusFragment = if (existingFragment != null) {
                // An already attached fragment is only shown again, so a second instance is never
                // added under the same tag.
                FragmentUtils.defaultCommit(
                    fragmentManager,
                    existingFragment,
                    tag,
                    false,
                    null
                ) { show(existingFragment) }
                existingFragment
            } else {
                val newFragment = SkinFragment.newInstance()
                FragmentUtils.defaultCommit(
                    fragmentManager,
                    newFragment,
                    tag,
                    false,
                    null
                ) { add(containerId, newFragment, tag) }
                newFragment
            }
            // The fragment's close action only closes the drawer, through onFilterClick.
            statusFragment.setOnCloseListener { onFilterClick(it) }
            // The drawer panel is widened to the full screen width.
            binding.drawerContent.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            // Any failure during fragment setup is printed and onCreate carries on.
            e.printStackTrace()
        }
    }

    private fun onFilterClick(view: View) {
        binding.drawerLayout.closeDrawers()
    }

    private fun initCalendarDialogs() {
        val theme = StyleRes.bottomSheetDialogTheme
        // Two separate sheets, each with its own calendar, so start and end picks keep independent
        // state.
        startDialog = BottomSheetDialog(this, theme)
        endDialog = BottomSheetDialog(this, theme)
        startCalendarBinding = CalendarDialogBinding.inflate(layoutInflater)
        startDialog?.setContentView(startCalendarBinding.root)
        startDialog?.setCanceledOnTouchOutside(true)
        endCalendarBinding = CalendarDialogBinding.inflate(layoutInflater)
        endDialog?.setContentView(endCalendarBinding.root)
        endDialog?.setCanceledOnTouchOutside(true)

        val now = Calendar.getInstance()
        startCalendarBinding.calendarView.setDate(Date(TimeUtil.parseTime(startDate, displayDateFormat)))
        // Neither calendar offers a day after today, and swiping between months is turned off.
        startCalendarBinding.calendarView.setMaximumDate(now)
        startCalendarBinding.calendarView.setSwipeEnabled(false)
        // Both calendars start on startDate, which equals endDate at this point since both are
        // today.
        endCalendarBinding.calendarView.setDate(Date(TimeUtil.parseTime(startDate, displayDateFormat)))
        endCalendarBinding.calendarView.setMaximumDate(now)
        endCalendarBinding.calendarView.setSwipeEnabled(false)
    }

    private fun initDateViews() {
        binding.tvStartDate.setText(startDate)
        binding.tvEndDate.setText(endDate)
        binding.startDateLayout.setOnClickListener { onStartDateClick(it) }
        // Picking a day in the start calendar updates startDate and its text view and closes the
        // sheet.
        startCalendarBinding.calendarView.setOnDayClickListener(object : OnDayClickListener { override fun onDayClick(eventDay: EventDay) = onStartDateSelected(eventDay) })
        binding.endDateLayout.setOnClickListener { onEndDateClick(it) }
        endCalendarBinding.calendarView.setOnDayClickListener(object : OnDayClickListener { override fun onDayClick(eventDay: EventDay) = onEndDateSelected(eventDay) })
    }

    private fun onStartDateClick(view: View) {
        // Each time the sheet opens, the calendar is moved to the stored start date.
        val date = Date(TimeUtil.parseTime(startDate, displayDateFormat))
        startCalendarBinding.calendarView.setDate(date)
        startDialog?.show()
    }

    private fun onStartDateSelected(day: EventDay) {
        // Only the day survives, because displayDateFormat holds no time fields.
        startDate = TimeUtil.formatTime(
            day.calendar.timeInMillis,
            displayDateFormat
        )
        binding.tvStartDate.setText(startDate)
        startDialog?.dismiss()
    }

    private fun onEndDateClick(view: View) {
        // Each time the sheet opens, the calendar is moved to the stored end date.
        val date = Date(TimeUtil.parseTime(endDate, displayDateFormat))
        endCalendarBinding.calendarView.setDate(date)
        endDialog?.show()
    }

    private fun onEndDateSelected(day: EventDay) {
        // Stores the picked end day in displayDateFormat and mirrors it into the text view that
        // loadUserBills reads.
        endDate = TimeUtil.formatTime(
            day.calendar.timeInMillis,
            displayDateFormat
        )
        binding.tvEndDate.setText(endDate)
        endDialog?.dismiss()
    }

    private fun initRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    private fun observeUserBills() {
        RequestHelper.collectResult(
            financeViewModel.getUserBillResult(),
            this
        ) { result ->
            fun onError(output: ErrorOutput) {
                Log.e(TAG, "获取会员资金明细查询 失敗!!!")
                // Every failure path hides the loading dialog and toasts the message carried by
                // the ErrorOutput.
                loadingDialog.setShowing(false)
                showToast(output.msg)
            }
            when (result) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
                is RepoApiResult.Success<*> -> {
                    Log.i(TAG, "获取会员资金明细查询 成功!!!")
                    try {
                        loadingDialog.setShowing(false)
                        // A null payload is reported through onError with a default ErrorOutput.
                        val output = result.data as UserBillOutput?
                        if (output != null) {
                            // The same rows feed both the adapter and the spinner.
                            adapter.setBillTypes(output.rows)
                            setSpinnerItems(output.rows)
                        } else {
                            onError(ErrorOutput())
                        }
                    } catch (e: Exception) {
                        // Any exception while applying the result, including a failed cast, is
                        // reported with a fixed message.
                        e.printStackTrace()
                        onError(
                            ErrorOutput("查询资料失败")
                        )
                    }
                }
                is RepoApiResult.Error -> {
                    onError(result.error)
                }
            }
        }
    }

    private fun setSpinnerItems(rows: ArrayList<UserBillOutput.Data>) {
        val names = ArrayList<String>()
        val namedRows = ArrayList<UserBillOutput.Data>()
        // Rows with a null name are skipped in both lists, so names and namedRows share indexes:
        // rows [A, unnamed, B] give names [A, B], and position 1 maps to B.
        rows.forEach { row -> row.name?.let { names.add(it); namedRows.add(row) } }
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            names
        )
        binding.spinner.adapter = adapter
        binding.spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The spinner position indexes namedRows, which lines up with the names list.
                    namedRows[position].type?.toInt()?.let {
                        // A row whose type is null changes nothing and starts no query.
                        tranType = it
                        this@FundingDetailActivity.adapter.setTranType(it)
                        // The operation-amount type (1019) gets its own column title; every other
                        // type uses the generic amount title.
                        if (it == TabType.AMOUNT_OF_OPERATION.type) {
                            binding.tvColumnTitle.setText(getString(StringRes.operationAmountTitle))
                        } else {
                            binding.tvColumnTitle.setText(getString(StringRes.amountTitle))
                        }
                        // Reloads with the current page, the date text and the new tranType once
                        // the range is valid.
                        verifyDates({loadUserBills()})
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
    }

    private fun observeFunding() {
        RequestHelper.collectResult(
            financeViewModel.getFundingResult(),
            this
        ) { result ->
            fun onError(output: ErrorOutput) {
                showToast(output.msg)
                Log.e(TAG, "查询用户资金明细 失敗!!!")
                loadingDialog.setShowing(false)
                // Besides hiding the loading dialog, every failure path finishes the
                // pull-to-refresh indicator.
                binding.refreshLayout.finishRefresh()
            }
            when (result) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
                is RepoApiResult.Success<*> -> {
                    Log.i(TAG, "查询用户资金明细 成功!!!")
                    try {
                        loadingDialog.setShowing(false)
                        binding.refreshLayout.finishRefresh()
                        val fundingDetail = result.data as FundingOutput?
                        if (fundingDetail != null) {
                            // An empty result is replaced by a list holding one null row before it
                            // reaches the adapter.
                            if (fundingDetail.rows.size == 0) {
                                fundingDetail.rows.add(null)
                            }
                            adapter.setFundingRows(fundingDetail.rows)
                        } else {
                            onError(ErrorOutput())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onError(
                            ErrorOutput("查询用户资金明细失败")
                        )
                    }
                }
                is RepoApiResult.Error -> {
                    onError(result.error)
                }
            }
        }
    }

    private fun verifyDates
                (
        verifySuccessFun: () -> Unit,
        verifyFailFun: (() -> Unit)? = null
    ) {
        // Both stored display strings are parsed; the range is valid when start is not after end,
        // so equal days pass. Without a failure callback a range-error toast is shown.
        val startDate = Date(TimeUtil.parseTime(
            this.startDate,
            displayDateFormat
        ))
        val endDate = Date(TimeUtil.parseTime(
            this.endDate,
            displayDateFormat
        ))
        if (startDate.after(endDate) || endDate.before(startDate)) {
            if (verifyFailFun != null) {
                verifyFailFun()
            } else showToast(getString(StringRes.dateRangeError))
        } else verifySuccessFun()
    }

    /**
     * Defaults read the current page, tranType and date text views, which mirror startDate and
     * endDate.
     */
    internal fun loadUserBills(
        page: Int = this.page,
        tranType: Int = this.tranType,
        startTime: String = binding.tvStartDate.text.toString(),
        endTime: String = binding.tvEndDate.text.toString()
    ) {
        // Page size is fixed at 50 rows.
        val request = UserBillInput()
            .setPage(page)
            .setPageSize(50)
            .setTranType(tranType)
        var startTimeInLong = 0L
        var endTimeInLong = 0L
        // The branch is chosen from the activity's tranType field, not from the tranType argument.
        if (this.tranType == TabType.AMOUNT_OF_OPERATION.type) {
            // Operation amounts are queried by timestamps, up to the end of the chosen day
            startTimeInLong = TimeUtil.parseTime(
               startTime,
                displayDateFormat
            )
            // Appending " 23:59" and parsing with dateTimeFormat gives the last minute of the end
            // day, so that whole day falls in range; the start is parsed from the day alone.
            endTimeInLong = TimeUtil.parseTime(
                "$endTime 23:59",
                dateTimeFormat
            )
            request.setLongStartTime(startTimeInLong)
            request.setLongEndTime(endTimeInLong)
        } else {
            // Other types round-trip the display strings through millis only to re-emit them in
            // apiDateFormat, so "dd-MM-yyyy" text is sent as "yyyy-MM-dd".
            startTimeInLong = TimeUtil.parseTime(
                startTime,
                displayDateFormat
            )
            endTimeInLong = TimeUtil.parseTime(
                endTime,
                displayDateFormat
            )
            request.setStartTime(
                TimeUtil.formatTime(
                    startTimeInLong,
                    apiDateFormat
                )
            )
            request.setEndTime(
                TimeUtil.formatTime(
                    endTimeInLong,
                    apiDateFormat
                )
            )
        }
        // The flag tells queryFunding whether the request's tranType body parameter equals the
        // operation-amount type.
        financeViewModel.queryFunding(
            request,
            request.bodyParams["tranType"] ==
                    TabType.AMOUNT_OF_OPERATION.type
        )
    }

    /**
     * Closes this screen when a LogoutEvent is posted; delivery is on the main thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i(TAG, "LogoutEvent")
        finish()
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Resource names are built from skinStyle, and only the toolbar's is lowercased: "Blue"
        // gives "skin_bar_blue" and "skinAccentBlueSelect".
        ColorResolver.setSkinBackground(
            binding.toolBar,
            "skin_bar_${skinStyle.lowercase()}"
        )
        ColorResolver.setSkinBackground(
            binding.blockColorBar,
            "skinAccent${skinStyle}Select"
        )
    }

    companion object {
        private const val TAG = "FundingDetailActivity"
    }

    /**
     * Transaction type codes; in this file only AMOUNT_OF_OPERATION is compared against tranType.
     */
    enum class TabType(val type: Int) {
        RETURN(1004),
        AMOUNT_OF_OPERATION(1019),
        THIRD_RETURN(1104)
    }
}
