/*
 * Shows a two-tab screen: a ranking list where rows can be followed or unfollowed, and a "bet
 * wins" feed that reveals entries one at a time. Every load goes through RankingViewModel. Four
 * observers registered in onCreate turn Loading, Success and Error results into dialog, empty-view
 * and adapter updates. The feed tab runs a Timer that ticks every 2000 ms. Each tick may fetch
 * more rows and moves one queued row from pendingBets into betWinAdapter. The token, isLoading,
 * firstLoad and pendingBets fields are shared between the tab handlers, the timer task and the
 * observers. Switching to the ranking tab stops the timer.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.rankings

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.BetWinAdapter
import adapter.RankingAdapter
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityRankingsBinding
import delegate.LazyBinding
import delegate.getValue
import app.dialog.ConfirmDialog
import yj.ColorResolver
import ext.collectWithLifecycle
import yj.defaultCommit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Stack
import java.util.Timer
import java.util.TimerTask
import listener.OnFollowListener
import tip.SkinFragment
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat.RankFollowInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.BetWinOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import lanbezo.zywx.wbpalmstar.uex11818.data.service.ServiceManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatDataEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatUIEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.view.MyItemAnimator
import resources.R
import ss.ButtonAnimator
import ss.DeviceInfo
import app.common.ToastUtils
import hx.ActivityBindingFactory
import hx.BindingMode
import bt.AppComponent
import viewmodel.RankingViewModel

// 排行榜頁面 Activity
class RankingsActivityNew : BaseActivity() {
    // 創建 ViewModel 對象，并使用 by LazyBinding 来延迟初始化
    private val rankingViewModel: RankingViewModel by LazyBinding {
        // 使用 ViewModelProvider.Factory 创建并获取 ViewModel 实例
        ViewModelProvider(
            this, // 当前的 ViewModel 的 owner（通过 this 获取 Activity 或 Fragment）
            AppComponent.getViewModelFactory() // 获取合适的工厂实例，用于创建 ViewModel
        ).get(RankingViewModel::class.java) // 使用 ViewModelProvider 来获取指定的 ViewModel 实例
    }

    // View Binding 导入
    private val binding: ActivityRankingsBinding by LazyBinding {
        ActivityBindingFactory.create(this, ActivityRankingsBinding::class.java, BindingMode.INFLATE)
    }
    // 追追榜 adapter
    private val rankingAdapter: RankingAdapter = RankingAdapter()
    // 投注清單 adapter
    private val betWinAdapter: BetWinAdapter = BetWinAdapter()
    // 計時器
    private var timer: Timer? = null
    // 關閉彈窗 Dialog
    private var confirmDialog: ConfirmDialog? = null
    // 判斷目前是否正在讀取資料
    private var isLoading: Boolean = false
    // 是否為第一次載入資料
    private var firstLoad: Boolean = true

    /**
     * Read once when the activity is constructed and becomes "" when no chat config exists yet. A
     * CHAT_CONFIG event replaces it, and every rankings fetch and follow request sends the current
     * value.
     */
    private var token: String = ChatManager.getChatConfigOutput()?.token ?: ""
    // 待逐筆顯示的揭曉資料佇列
    private val pendingBets: Stack<BetWinOutput> = Stack()

    // 事件監聽：登出事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("RankingsActivityNew", "LogoutEvent")
        finish()
    }

    // 事件監聽：聊天室資料事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatDataEvent) {
        try {
            Log.d("RankingsActivityNew", "ChatDataEvent ==> eventType: ${event.dataType}")
            event.dataType?.let {
                when (it) {
                    ChatDataEvent.DataType.CHAT_CONFIG -> {
                        // Opening the ranking tab with an empty token starts ChatService instead
                        // of fetching, so this event is where that deferred fetch finally happens.
                        token = event.chatConfigOutput?.token ?: ""
                        rankingViewModel.fetchRankings(token)
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 事件監聽：聊天室 UI 更新事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatUIEvent) {
        Log.d(
            "RankingsActivityNew",
            "ChatDataChangeEvent ==> event.eventType = :" + event.eventType + " event.content = :" + event.content
        )
        // The dialog is kept in confirmDialog so that a later HIDE_DIALOG_CLOSED event can dismiss
        // the same instance.
        when (event.eventType) {
            ChatUIEvent.DataType.SHOW_DIALOG_CLOSED -> {
                confirmDialog = showConfirmDialog(event.content ?: "")
            }
            ChatUIEvent.DataType.HIDE_DIALOG_CLOSED -> {
                confirmDialog?.dismiss()
                confirmDialog = null
            }
            else -> {}
        }
    }

    // 更新揭曉清單資料（讀取中則略過）
    private fun refreshRankings() {
        // isLoading is set by the Loading branch of observeBets and cleared on success or error,
        // so at most one bet-win request is in flight however often the timer ticks.
        if (!isLoading) {
            rankingViewModel.fetchBetWins() // 取得排行榜數據
        }
    }

    // 創建計時器 Task
    private fun createScheduleTask(): TimerTask {
        // run() executes on the Timer's background thread. The fetch call is made from there,
        // while all adapter and view work is posted to the UI thread.
        return object : TimerTask() {
            override fun run() {
                try {
                    // New rows are requested only when fewer than 5 remain queued. For example,
                    // with 25 queued rows at one row every 2 s, the next fetch is attempted after
                    // about 21 ticks.
                    if (pendingBets.size < 5) {
                        refreshRankings()
                    }
                    // Each tick reveals at most one row, which sets the feed's pace at one new
                    // entry per 2000 ms.
                    runOnUiThread {
                        try {
                            if (pendingBets.isNotEmpty()) {
                                // pop() throws on an empty stack. The isNotEmpty check just above
                                // guards it, and the surrounding catch keeps the timer alive if
                                // anything else fails.
                                val item: BetWinOutput = pendingBets.pop()
                                item.let { _ ->
                                    betWinAdapter.addItem(item)

                                    // 回到最上頭
                                    if (!binding.recyclerView.canScrollVertically(-1)) {
                                        binding.recyclerView.scrollToPosition(0)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 動畫切換模式：揭曉模式 / 追追榜
    private fun animateIndicator(isLeft: Boolean) {
        // Both targets are the tabs' left coordinates used directly as translationX. The right
        // target is leftMargin + widthDiff, which equals tabRankings.left. For example, lefts of
        // 20 and 300 give targets 20 and 300. Before the first layout pass both lefts are 0.
        val leftMargin: Float = binding.tabBetWins.left.toFloat()
        val widthDiff: Float = (binding.tabRankings.left - binding.tabBetWins.left).toFloat()

        if (isLeft) {
            // 動畫：回到左側
            ObjectAnimator.ofFloat(
                binding.tabIndicator,
                "translationX",
                leftMargin
            ).start()
        } else {
            // 動畫：移動到右側
            ObjectAnimator.ofFloat(
                binding.tabIndicator,
                "translationX",
                leftMargin + widthDiff
            ).start()
        }
    }

    // 設定點擊按鈕：揭曉模式 / 追追榜
    private fun setuoTalbs() {
        // Pull-to-refresh reloads only the ranking list. The bet-wins tab disables it.
        binding.refreshLayout.setOnRefreshListener {
            // 主動調用刷新追追榜資料
            rankingViewModel.fetchRankings(token)
        }

        binding.tabBetWins.setOnClickListener {
            ButtonAnimator.animateClick(binding.tabBetWins)
            // 開始動畫
            animateIndicator(true)
            binding.tabBetWins.setSelected(true)
            binding.tabRankings.setSelected(false)
            // 追追榜 刷新按鈕：停用
            binding.refreshLayout.setEnabled(false)
            binding.recyclerView.adapter = betWinAdapter
            // Resetting firstLoad makes the next result go through the first-load split in
            // addBetWins. Clearing the queue and the adapter drops rows from an earlier visit. The
            // loading dialog shown here is hidden by observeBets. startSchedule's first tick runs
            // immediately and issues the first fetch.
            firstLoad = true
            pendingBets.clear()
            betWinAdapter.setData(mutableListOf())
            // 啟動 Loading 動畫
            loadingDialog.setShowing(true)
            // 開始排程
            startSchedule()
        }

        // The same handler is fired by performClick at the end of this method, so the ranking tab
        // is the starting mode.
        binding.tabRankings.setOnClickListener {
            ButtonAnimator.animateClick(binding.tabRankings)
            // 開始動畫
            animateIndicator(false)
            binding.tabBetWins.setSelected(false)
            binding.tabRankings.setSelected(true)
            // 追追榜 刷新按鈕：啟用
            binding.refreshLayout.setEnabled(true)
            // Along with swapping the adapter, this handler stops the bet-win timer, so the feed
            // neither fetches nor reveals rows while rankings are shown.
            binding.recyclerView.adapter = rankingAdapter
            rankingAdapter.setData(null)

            // 連線至公開聊天室
            if (token.isEmpty()) {
                // With no token yet, the public chat service is started. The rankings fetch then
                // follows from the CHAT_CONFIG event handled in onEvent(ChatDataEvent).
                ServiceManager.setIsFromPublicChatRoom(ServiceManager.ChatRoomCategory.PUBLIC)
                startService(Intent(this, ChatService::class.java))
            } else {
                rankingViewModel.fetchRankings(token)
            }

            // 結束排程
            stopSchedule()
        }

        // 頁面初始化：點擊事件
        binding.tabRankings.performClick()
    }

    private fun setupSkinFragment() {
        try {
            // Locked closed, the drawer cannot be swiped open. It opens only through the menu
            // button's openDrawer call.
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            val fid: Int = R.id.menu_container

            val tag = SkinFragment::class.java.simpleName

            // 獲取 FragmentManager
            val fragmentManager = supportFragmentManager

            // 檢查是否存在此 Fragment
            var fragment = fragmentManager.findFragmentByTag(tag) as? SkinFragment

            // A fragment already registered under the class-name tag is reused and shown rather
            // than added a second time. Only when none exists is a new one added into
            // menu_container.
            if (fragment != null) {
                // 如果存在，使用現有的 Fragment
                val existing: SkinFragment = fragment
                fragmentManager.defaultCommit(existing, tag, false, null) {
                    show(existing)
                }
            } else {
                // 如果不存在，創建新的 Fragment 並加入
                val created = SkinFragment.newInstance()
                fragment = created
                fragmentManager.defaultCommit(created, tag, false, null) {
                    add(fid, created, tag)
                }
            }

            // 設置回調事件
            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers() // 關閉 DrawerLayout
            }

            // 設置 DrawerLayout 側邊視圖的寬度
            val params = binding.drawerContent.layoutParams
            // The layout params object is modified in place, so the drawer panel becomes the full
            // screen width.
            params.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 設定排行榜清單：使用動畫效果
    private fun setupRankingList() {
        // 創建一個垂直方向的 LinearLayoutManager
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Vertical and not reversed, so position 0 is the top. The bet-win feed relies on this
        // when it scrolls to position 0.
        binding.recyclerView.layoutManager = layoutManager

        // 設置動畫效果
        val itemAnimator = MyItemAnimator()
        binding.recyclerView.setItemAnimator(itemAnimator)

        rankingAdapter.setOnFollowListener(
            object : OnFollowListener {
                override fun onFollow(targetUserFk: String, position: Int) {
                    // The row position is passed along with the request, and the follow and
                    // unfollow observers use the returned data to update that row's follow state.
                    val body = RankFollowInput()
                    body.setFollowingUserFk(targetUserFk).setToken(token)
                    rankingViewModel.follow(position, body) // 關注
                }
                override fun onUnfollow(targetUserFk: String, position: Int) {
                    val body = RankFollowInput()
                    body.setFollowingUserFk(targetUserFk).setToken(token)
                    rankingViewModel.unfollow(position, body) // 取消關注
                }
            }
        )
    }

    // 設置 Header 按鈕：遊戲選單、返回
    private fun setupHeaderButtons() {
        binding.btnBack.setOnClickListener { _ -> onBackPressed() }
        binding.btnMenu.setOnClickListener {
            if (binding.drawerLayout.isDrawerOpen(binding.drawerContent)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.drawerContent)
            }
        }
    }

    // 觀察取消關注結果
    private fun observeUnfollow() {
        // Loading shows the shared loading dialog, and both Success and Error hide it. On success
        // the returned data flips the row to unfollowed and a toast confirms it.
        rankingViewModel.unfollowResult().collectWithLifecycle(this) { ack ->
            when (ack) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
                is RepoApiResult.Success -> {
                    Log.i("RankingsActivityNew", "取消關注成功!!!")
                    loadingDialog.setShowing(false)

                    ack.data?.let { data ->
                        rankingAdapter.updateFollowState(data, false)
                    }

                    this@RankingsActivityNew.let { activity ->
                        ToastUtils.show(activity, activity.getString(R.string.unfollow_success), null)
                    }
                }
                is RepoApiResult.Error -> {
                    Log.e("RankingsActivityNew", "取消關注失敗!!!")
                    loadingDialog.setShowing(false)
                    // When the error carries no payload, a generic request_failed message is shown
                    // instead.
                    showError(
                        ack.error ?: ErrorOutput(this@RankingsActivityNew.getString(R.string.request_failed))
                    )
                }
            }
        }
    }

    // 觀察關注結果
    private fun observeFollow() {
        // Same flow as observeUnfollow, except a success marks the row as followed.
        rankingViewModel.followResult().collectWithLifecycle(this) { ack ->
            when (ack) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
                is RepoApiResult.Success -> {
                    Log.i("RankingsActivityNew", "關注成功!!!")
                    loadingDialog.setShowing(false)

                    this@RankingsActivityNew.let { activity ->
                        ToastUtils.show(activity, activity.getString(R.string.follow_success), null)
                    }

                    ack.data?.let { data ->
                        rankingAdapter.updateFollowState(data, true)
                    }
                }
                is RepoApiResult.Error -> {
                    Log.e("RankingsActivityNew", "關注失敗!!!")
                    loadingDialog.setShowing(false)
                    showError(
                        ack.error ?: ErrorOutput(this@RankingsActivityNew.getString(R.string.request_failed))
                    )
                }
            }
        }
    }

    // 觀察揭曉模式資料
    private fun observeBets() {
        rankingViewModel.betWinsResult().collectWithLifecycle(this) { ack ->
            val handleLoadError = { error: ErrorOutput? ->
                Log.e("RankingsActivityNew", "獲取排行榜資料 失敗!!!")
                isLoading = false
                loadingDialog.setShowing(false)
            }
            // Errors in this branch are only logged and are not shown to the user. Because
            // isLoading is reset, the next timer tick can try again.
            when (ack) {
                RepoApiResult.Loading -> {
                    binding.emptyView.visibility = View.GONE
                    isLoading = true
                }
                is RepoApiResult.Success -> {
                    Log.i("RankingsActivityNew", "獲取排行榜資料 成功!!!")
                    isLoading = false
                    try {
                        loadingDialog.setShowing(false)

                        // Missing data or missing rows become an empty list, so addBetWins always
                        // receives a non-null list.
                        val dataList = ack.data?.rows ?: mutableListOf()
                        addBetWins(dataList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handleLoadError(ErrorOutput(e.message))
                    }
                }
                is RepoApiResult.Error -> {
                    handleLoadError(ack.error)
                }
            }
        }
    }

    // 觀察追追榜資料
    private fun observeRankings() {
        rankingViewModel.rankingsResult().collectWithLifecycle(this) { ack ->
            val handleLoadError = { error: ErrorOutput? ->
                Log.e("RankingsActivityNew", "獲取排行榜資料 失敗!!!")
                loadingDialog.setShowing(false)
                showError(error)
                binding.refreshLayout.finishRefresh()
                binding.emptyView.visibility = View.VISIBLE
            }
            // Loading clears the list and hides the empty view. Success and Error both end the
            // pull-to-refresh animation.
            when (ack) {
                is RepoApiResult.Loading -> {
                    binding.emptyView.visibility = View.GONE
                    rankingAdapter.setData(null)
                    loadingDialog.setShowing(true)
                }
                is RepoApiResult.Success -> {
                    Log.i("RankingsActivityNew", "獲取排行榜資料 成功!!!")
                    try {
                        loadingDialog.setShowing(false)
                        binding.refreshLayout.finishRefresh()

                        val dataList = ack.data

                        // The empty view appears only for a non-null, zero-length list. A null
                        // data value gives null == 0, which is false, so the view stays hidden and
                        // the adapter receives null.
                        if (dataList?.size == 0) {
                            binding.emptyView.visibility = View.VISIBLE
                        } else {
                            binding.emptyView.visibility = View.GONE
                        }
                        rankingAdapter.setData(dataList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handleLoadError(ErrorOutput().apply { msg = e.message })
                    }
                }
                is RepoApiResult.Error -> {
                    handleLoadError(ack.error)
                }
            }
        }
    }

    // 載入揭曉清單正常 / 分批載入
    private fun addBetWins(dataList: MutableList<BetWinOutput>) {
        // On the first load, at most the last 15 rows are shown at once and the earlier rows are
        // queued. For example, 40 rows put indices 25..39 in the adapter and queue indices 0..24,
        // and 10 rows are shown with nothing queued. Every later load queues all of its rows.
        val queue: MutableList<BetWinOutput> = if (firstLoad) {
            firstLoad = false

            if (dataList.size < 15) {
                betWinAdapter.setData(dataList)
                mutableListOf<BetWinOutput>()
            } else {
                betWinAdapter.setData(dataList.subList(dataList.size - 15, dataList.size))
                dataList.subList(0, dataList.size - 15)
            }
        } else {
            dataList
        }

        // Rows are pushed in list order, so the row with the highest index is popped first. In the
        // 40-row example, index 24 is revealed first and index 0 last.
        queue.forEach { item -> pendingBets.push(item) }
    }

    private fun showConfirmDialog(content: String): ConfirmDialog {
        // Touching outside does not close the dialog, and no cancel listener is set. Confirming
        // dismisses the dialog and closes the whole activity.
        return ConfirmDialog(this).apply {
            setTitleText(getString(R.string.notice_title))
            setMessage(content)
            setCancelListener(null)
            setOnConfirmClickListener {
                dismiss()
                finish()
            }
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    // 開始排程
    private fun startSchedule() {
        try {
            // Any running timer is cancelled first, so only one task ever ticks.
            stopSchedule()
            Log.i("RankingsActivityNew", "Start schedule!!!")
            // A new Timer is always created here, because stopSchedule has just nulled the field.
            // A cancelled java.util.Timer cannot accept new tasks.
            if (timer == null) {
                timer = Timer()
            }
            // Delay 0 and period 2000 ms: the first tick runs at once, then one every two seconds.
            timer?.schedule(createScheduleTask(), 0, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 結束排程
    private fun stopSchedule() {
        try {
            Log.i("RankingsActivityNew", "Stop schedule!!!")
            if (timer != null) {
                // cancel() stops future ticks, but a run() already in progress may still post its
                // UI update.
                timer!!.cancel()
            }
            timer = null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // 生命週期：onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading binding.root here is what first triggers the lazy inflation of the layout.
        setContentView(binding.root)
        // 空資料提示初始化
        binding.emptyView.visibility = View.GONE
        setupHeaderButtons()
        setupSkinFragment()
        // The ranking tab's performClick runs inside this call, before layout, so animateIndicator
        // sees zero lefts. onWindowFocusChanged repeats the move once the window has focus.
        setuoTalbs()
        setupRankingList()
        // 觀察者：追追榜、關注、取消關注、中獎者資料
        observeRankings()
        observeFollow()
        observeUnfollow()
        observeBets()
    }

    // 生命週期：onDestroy
    override fun onDestroy() {
        super.onDestroy()
        // Without this, the timer would keep ticking and touching views after the activity is
        // destroyed.
        stopSchedule()
    }

    // 生命週期：onResume
    override fun onResume() {
        super.onResume()
        rankingAdapter.resume()
    }

    // 生命週期：onWindowFocusChanged
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // 當頁面從背景回來時，確保頁簽狀態與 UI 同步
        if (binding.tabRankings.isSelected) {
            // 當前是追追榜模式，確保指示器在正確位置
            animateIndicator(false)
        }
        super.onWindowFocusChanged(hasFocus)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        binding.toolBar.apply {
            // The background is looked up by resource name built from the lowercased style. For
            // example, "Dark" becomes "skin_bar_dark".
            ColorResolver.setSkinBackground(this, "skin_bar_${skinStyle.lowercase()}")
        }
    }

    companion object
}
