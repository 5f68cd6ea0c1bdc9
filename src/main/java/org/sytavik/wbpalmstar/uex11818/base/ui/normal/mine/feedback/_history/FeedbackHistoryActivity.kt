/*
 * Shows the signed-in user's feedback history as a paged list, filtered by a status popup and a
 * date spinner, with a drawer menu and skin recoloring. Every filter change, pull-to-refresh and
 * resume goes through resetAndReload, and scrolling to the bottom asks for the next page; both go
 * through fetchFeedbackPage, which sends a request to FeedbackViewModel. The collector started in
 * loadFeedbackHistory handles each result. The loading, reloadPending, page and hasMore fields are
 * shared between the sending and the handling side: loading allows one request at a time, and
 * reloadPending holds back a reset that arrives while a request is still running.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.feedback._history
import hx.ActivityBindingFactory
import hx.BindingMode

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow
import java.util.Calendar
import delegate.LazyBinding
import delegate.getValue

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.R

import app.base.BaseActivity

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityFeedbackHistoryBinding
import com.fuzh.vnsx3.vnsxv3.databinding.PopupFeedbackStatusBinding

import ext.setSkinBackground as applySkinBackground
import ext.setSkinBackground as applySkinSelector
import ext.collectOnLifecycle
import yj.defaultCommit
import list.FeedbackHistoryAdapter

import dn.OnItemClickListener

import tip.TipFragment as GameMenuFragment

import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserFeedbackListInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.UserFeedbackWithLoadingData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserFeedbackDetailData
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.feedback._info.FeedbackInfoActivity
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

import ss.DeviceInfo

import viewmodel.FeedbackViewModel
import app.account.AppViewModelFactory
import widget.DateSpinnerAdapter

/**
 * Activity: 反饋記錄列表
 */
class FeedbackHistoryActivity : BaseActivity() {

    // State: 加載中標記 (防止重複加載)
    private var loading = false

    // State: 是否還有下一頁
    private var hasMore = false

    // State: 請求進行中時要求的重新加載，待該請求的結果到達後才發出
    private var reloadPending = false

    // View: 狀態篩選 Popup
    private lateinit var mIssueTypePopupWindow: PopupWindow

    // State: 分頁參數
    private var page = 1

    // Adapter: 歷史記錄列表
    private val adapter = FeedbackHistoryAdapter()

    private var feedbackItems = mutableListOf<Any>()

    // ViewModel
    private val feedbackViewModel by AppViewModelFactory.getInstance().let { factory ->
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(FeedbackViewModel::class.java)
        }
    }

    // State: 日期選項 (首項 + 最近7天)
    private var dateOptions = mutableListOf<String>()

    // ViewBinding 綁定：FeedbackHistoryActivity活動版型
    private val binding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityFeedbackHistoryBinding::class.java, BindingMode.INFLATE)
    }

    // State: 選中的日期
    private var selectedDate: String = ""

    // State: 狀態篩選 (全部/未處理/已回覆)
    private var statusFilter = FilterStatus.ALL

    // 狀態篩選枚舉
    private enum class FilterStatus(val code: Int) {
        /**
         * ALL's code of -1 is never sent; fetchFeedbackPage only sets a status for PENDING and
         * REPLY.
         */
        ALL(-1),        // 全部
        PENDING(0),     // 未處理
        REPLY(1)        // 已回覆
    }

    // 初始化日期選項 (首項 + 最近7天)
    private fun initDateOptions() {
        // 固定文字選項放在第一個
        dateOptions.add(getString(R.string.date_option_first))

        // 生成從今天起往前7天的日期
        for (i in 0..6) {
            // A new Calendar is made on each pass and moved back i days, so i = 0 gives today and
            // i = 6 gives six days ago. The list ends up with 8 entries: the fixed text, then the
            // dates from newest to oldest. Entries are appended, so a second call would add
            // duplicates.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -i)
            val date = calendar.time
            val dateString = TimeUtil.formatDate(date, "yyyy-MM-dd")
            dateOptions.add(dateString)
        }
    }

    /**
     * 設置點擊事件監聽器
     */
    private fun setupClickListeners() {
        // 類型選單點擊
        binding.statusFilterButton.setOnClickListener {
            // mIssueTypePopupWindow is a lateinit that initPopupWindow sets later in onCreate; it
            // is only read when this is clicked, after onCreate has finished.
            mIssueTypePopupWindow.showAsDropDown(binding.statusFilterButton, 0, 0)
        }

        // 日期按鈕點擊
        binding.dateButton.setOnClickListener {
            // The date button has no menu of its own; it opens the spinner's dropdown.
            binding.dateSpinner.performClick()
        }
        // 下拉刷新
        binding.refreshLayout.setOnRefreshListener {
            // The refresh indicator is stopped by the result collector, on success or on failure.
            resetAndReload()
        }
    }

    /**
     * 初始化類型篩選 Popup
     */
    private fun initPopupWindow() {
        // The three popup buttons follow the same order: label, filter, reload, dismiss.
        // statusFilter must be set before resetAndReload, because fetchFeedbackPage reads it when
        // building the request.
        val containerBinding = PopupFeedbackStatusBinding.inflate(
            layoutInflater
        ).apply {

            // "全部"
            allButton.setOnClickListener {
                binding.statusFilterText.setText(resources.getString(R.string.feedback_status_all))
                statusFilter = FilterStatus.ALL
                resetAndReload()
                mIssueTypePopupWindow.dismiss()
            }

            // "待處理"
            pendingButton.setOnClickListener {
                binding.statusFilterText.setText(resources.getString(R.string.feedback_status_pending))
                statusFilter = FilterStatus.PENDING
                resetAndReload()
                mIssueTypePopupWindow.dismiss()
            }

            // "已回覆"
            replyButton.setOnClickListener {
                binding.statusFilterText.setText(resources.getString(R.string.feedback_status_reply))
                statusFilter = FilterStatus.REPLY
                resetAndReload()
                mIssueTypePopupWindow.dismiss()
            }
        }

        // 先測量內容尺寸
        containerBinding.root.measure(0, 0)

        // 實例化 PopupWindow (寬高自適應內容)
        mIssueTypePopupWindow = PopupWindow(
            containerBinding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
    }

    /**
     * 初始化抽屜選單 Fragment
     */
    private fun initContentFragment() {
        // Any exception while setting up the drawer fragment is only printed, so the screen still
        // opens without a working menu.
        try {
            val frameLayoutId = R.id.menu_container
            // Looking up the fragment by its class-name tag reuses an instance the FragmentManager
            // already holds, for example after the activity is recreated, instead of adding a
            // second one.
            val skinFragmentTag = GameMenuFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // 取出已存在且帶有相同Tag之Fragment或null：
            val existingSkinFragment = fragmentManager
                .findFragmentByTag(skinFragmentTag) as? GameMenuFragment

            val skinFragment: GameMenuFragment
            // 已存在：沿用原實例
            if (existingSkinFragment != null) {
                skinFragment = existingSkinFragment

                fragmentManager.defaultCommit(skinFragment, skinFragmentTag, false, null) {
                    show(skinFragment)
                }

            } else {
                // 首次：建立新實例並加載至指定容器
                skinFragment = GameMenuFragment.newInstance()

                // On first setup the fragment is added into menu_container under the same tag, so
                // the next lookup finds it.
                fragmentManager.defaultCommit(skinFragment, skinFragmentTag, false, null) {
                    add(frameLayoutId, skinFragment, skinFragmentTag)
                }
            }

            // 選單關閉時收起抽屜
            skinFragment.setOnCloseListener {
                // The close listener is set on both paths, reused and new, so the menu can always
                // close the drawer.
                binding.drawerLayout.closeDrawers()
            }

            // 設置抽屜選單寬度
            binding.drawerMenu.layoutParams.width = DeviceInfo.getScreenWidth()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 設置 RecyclerView
     */
    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // 滾動監聽：實現上拉加載更多
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Fires on scroll-state changes once the list cannot scroll further down. The request
            // uses the current page value, which the last success already moved forward. Repeated
            // triggers while a request is running are dropped by the loading guard in
            // fetchFeedbackPage.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!hasMore) return
                // 判斷是否滾動到底部
                if (!recyclerView.canScrollVertically(1)) {
                    // 加載下一頁
                    fetchFeedbackPage(true)
                }
            }
        })

        // 列表項點擊事件
        adapter.setOnItemClickListener(object : OnItemClickListener<UserFeedbackDetailData> {
            // The tapped item is passed whole under "extra_data", so UserFeedbackDetailData must
            // be a type that Intent.putExtra accepts.
            override fun onItemClick(select: UserFeedbackDetailData) {
                // 跳轉到反饋詳情頁面
                startActivity(
                    Intent(
                        this@FeedbackHistoryActivity,
                        FeedbackInfoActivity::class.java
                    )
                        .putExtra("extra_data", select)
                )
            }
        })
    }

    /**
     * 設置日期 Spinner
     */
    private fun setupDateSpinner() {
        // 初始化日期選項
        initDateOptions()

        // 創建自定義Adapter
        val highlightColor = ContextCompat.getColor(this, R.color.date_highlight)
        val normalColor = ContextCompat.getColor(this, R.color.date_normal)

        // The adapter receives the same dateOptions list that initDateOptions filled just above,
        // so that call has to come first.
        binding.dateSpinner.adapter = DateSpinnerAdapter(
            this,
            R.layout.item_date_spinner,
            dateOptions,
            highlightColor,
            normalColor
        )
        // Spinner also reports its initial selection, so this can start a load on its own. When it
        // overlaps with the reload from onResume, the overlap is handled by the loading and
        // reloadPending logic.
        binding.dateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // 更新當前選擇的日期
                val selectedText = binding.dateSpinner.selectedItem.toString()
                // The converted date is sent as both the start time and the end time of the
                // request, so a query covers one day.
                selectedDate = TimeUtil.toQueryDate(selectedText)

                // 日期改變，重置並加載
                resetAndReload()
            }

            // Having nothing selected keeps the previous selectedDate and sends no request.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * 設置返回按鈕及選單按鈕事件
     */
    private fun setupNavigationButtons() {
        // 返回按鈕
        binding.backButton.setOnClickListener {
            finish()
        }

        // 選單按鈕：開關抽屜選單
        binding.menuButton.setOnClickListener {
            // The refresh event is posted only when the drawer is being opened, not when it is
            // being closed.
            hideKeyboard(this)
            if (binding.drawerLayout.isDrawerOpen(binding.drawerMenu)) {
                binding.drawerLayout.closeDrawers()
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.drawerMenu)
            }
        }
    }

    /**
     * 收集反饋記錄的查詢結果
     */
    private fun loadFeedbackHistory() {
        // Results reach this collector in arrival order. Each Success or Error clears loading,
        // which lets the next fetch run.
        feedbackViewModel.getFeedbackListResult().collectOnLifecycle(this) { result ->

            // The result of a request that resetAndReload replaced is skipped, and the reload it
            // asked for is sent now.
            if (reloadPending && result !is RepoApiResult.Loading) {
                // Example: onResume sends page 1 with ALL, and the user picks REPLY before the
                // answer comes back. resetAndReload sets reloadPending, and its fetch returns
                // early. When the first answer arrives it is dropped here, and a REPLY request is
                // sent for page 1 instead.
                reloadPending = false
                loading = false
                fetchFeedbackPage(false)
                return@collectOnLifecycle
            }

            // 查詢失敗：結束加載狀態並顯示空狀態
            fun onQueryFailed(output: ErrorOutput) {
                // A local function lets the success path reuse the same cleanup when its data is
                // missing or broken.
                Log.e("FeedbackHistoryActivity", "\u67e5\u8a62 \u53cd\u994b\u7d00\u9304 \u5931\u6557!!!")
                try {
                    loading = false
                    showError(output)
                    loadingDialog.setShowing(false)
                    binding.refreshLayout.finishRefresh()
                    binding.emptyView.setVisibility(View.VISIBLE)
                    binding.blockLabel.setVisibility(View.GONE)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            if (result is RepoApiResult.Success<*>) {
                Log.i("FeedbackHistoryActivity", "\u67e5\u8a62 \u53cd\u994b\u7d00\u9304 \u6210\u529f!!!")
                try {
                    loading = false
                    // 隱藏下拉刷新及進度條載入效果：
                    loadingDialog.setShowing(false)
                    binding.refreshLayout.finishRefresh()

                    // If data is some other type, the cast throws. The catch below then reports
                    // data_error.
                    val feedbackWithLoadingData = result.data as UserFeedbackWithLoadingData?
                    val feedbackData = feedbackWithLoadingData?.feedbackData
                    if (feedbackData == null) {
                        onQueryFailed(ErrorOutput())
                        return@collectOnLifecycle
                    }

                    val total = feedbackData.total
                    // The last adapter row is not counted as a feedback row, and an empty adapter
                    // is clamped to 0. Example: itemCount 51, 50 new rows, total 120 gives
                    // shownCount 50, and hasMore is 100 < 120, which is true.
                    val size = feedbackData.rows.size
                    // 已顯示的項目數 (不計最後一項)
                    val shownCount = if (adapter.itemCount - 1 < 0) 0 else adapter.itemCount - 1

                    // 更新分頁狀態
                    hasMore = shownCount + size < total

                    // With no records the adapter is left as it is, which is already empty after a
                    // reset, and page is not advanced.
                    if (total <= 0) {
                        // 空狀態：顯示空白提示
                        binding.emptyView.setVisibility(View.VISIBLE)
                    } else {
                        // The flag carried in the result decides between adding to the list and
                        // replacing it, so a page that arrives late still lands in the right mode.
                        if (result.data.isMoreLoading) {
                            adapter.addItems(feedbackData.rows, hasMore)
                        } else {
                            adapter.setItems(feedbackData.rows, hasMore)
                        }
                        // page moves forward only after a non-empty success, so the next scroll
                        // asks for the following page. resetAndReload sets it back to 1.
                        page += 1
                    }
                } catch (ex: Exception) {
                    // Any exception while handling a success is reported through onQueryFailed
                    // with the data_error message, which also clears loading.
                    ex.printStackTrace()
                    val output = ErrorOutput()
                    output.msg = getString(R.string.data_error)
                    onQueryFailed(output)
                }
            } else if (result is RepoApiResult.Error) {
                // An Error result carries its own ErrorOutput, which is passed on to showError.
                onQueryFailed(result.error)
            }
        }
    }

    private fun fetchFeedbackPage(
        isMoreLoading : Boolean
    ) {
        // This guard stops overlapping requests. The flag is cleared only when the collector in
        // loadFeedbackHistory receives a result; a reload asked for meanwhile is sent from there.
        if (loading) return
        // Set before the request is sent. Only the collector in loadFeedbackHistory clears it
        // again.
        loading = true
        // 顯示進度條：
        loadingDialog.setShowing(true)

        // 隱藏空狀態：
        binding.emptyView.setVisibility(
            View.GONE
        )
        // ----------------------------------
        // ViewModel數據請求：

        // InputData：
        val inputData = UserFeedbackListInput()
            .setPage(page)
            .setPageSize(50)
            .setUserId(UserDataManager.loginData.userId)
            .setUserName(
                UserDataManager.loginData
                    .userName
            )
            .setPlatformId(
                UserDataManager.loginData
                    .platformId
            )
            .setFeedbackCode("feedback_type")
            .setStartTime(selectedDate)
            .setEndTime(selectedDate)

        // 添加狀態篩選參數
        if (statusFilter != FilterStatus.ALL) {
            // When the filter is ALL, no status is set, and the request goes out without a status
            // filter.
            inputData.setStatus(statusFilter.code)
        }

        // 調用ViewModel獲取反饋列表數據
        feedbackViewModel.fetchFeedbackList(isMoreLoading, inputData)
    }

    /**
     * Activity起動時
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Views, listeners and the popup are set up before the collector is started. The first
        // request comes from the spinner's initial selection or from onResume.
        super.onCreate(savedInstanceState)

        // 設置 Content View
        setContentView(binding.root)

        // 設置返回按鈕和選單按鈕
        setupNavigationButtons()

        // 初始化抽屜選單 Fragment
        initContentFragment()

        // 設置 RecyclerView
        setupRecyclerView()

        // 設置點擊事件監聽器
        setupClickListeners()

        // 設置日期 Spinner
        setupDateSpinner()

        // 初始化類型 Popup
        initPopupWindow()

        // 收集反饋歷史記錄
        loadFeedbackHistory()
    }

    /**
     * 登出時關閉頁面
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i(
            "FeedbackHistoryActivity",
            "LogoutEvent"
        )
        // This handler is marked for the main thread, so finish is called on the UI thread.
        finish()
    }

    /**
     * 頁面恢復時重置並加載數據
     */
    override fun onResume() {
        super.onResume()
        // Every return to this screen, including coming back from the detail screen, clears the
        // list and reloads page 1 with the current filters.
        resetAndReload()
    }

    /**
     * 重置並加載數據
     */
    private fun resetAndReload() {
        // The list is cleared right away, even when the reload is put off until the running
        // request's result arrives.
        adapter.setItems(null, false) // 清空列表
        if (loading) reloadPending = true
        page = 1
        fetchFeedbackPage(false) // 加載第一頁
    }

    /**
     * 更換配色後的 UI 層
     */
    override fun applySkin(skinStyle: String) {

        // Example: skinStyle "Blue" gives "skin_bar_blue" for the toolbar, but
        // "skinAccentBlueSelect" for the selectors, which keep the original letter case.
        super.applySkin(skinStyle)

        // 變更色調：
        binding.toolBar.applySkinBackground(
            "skin_bar_${skinStyle.lowercase()}"
        )
        // applySkinBackground and applySkinSelector are two import aliases for the same
        // ext.setSkinBackground function.
        binding.blockSwitchList.applySkinSelector(
            "skinAccent${skinStyle}Select"
        )
        binding.blockLabel.applySkinSelector(
            "skinAccent${skinStyle}Select"
        )
    }

    companion object
}
