/*
 * Shows one kind of wallet record list, picked by the page type passed in the intent, as a paged
 * list with pull-to-refresh and scroll-to-end loading; recharge and withdraw pages also show a
 * total. loadData sends a 50-row page request to a view model, and the view models' result streams
 * come back through two shared handlers: P for record pages and Q for totals. Paging state
 * (pageNumber, isLoading, hasMore, items) is shared by loadData, P, appendData and handleError.
 * isLoading is set when a request goes out and cleared when the list answer or error arrives.
 * Tapping a row opens a detail fragment, and back pops it and reloads page 1.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.history

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import hx.ActivityBindingFactory
import hx.BindingMode
import delegate.ViewBindingProperty as ActivityProperty
import delegate.getValue
import detail.MoneyHistoryDetailFragment
import ext.setSkinBackground as applySkinBackground
import yj.defaultCommit
import helper.observeApiResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.MoneyHistoryInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.HistoryResultOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MoneyHistoryOutput
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityMoneyHistoryBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage.Companion.WalletRecordPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.utils.TransFragUtil
import bt.AppComponent
import app.account.MoneyViewModel as FinanceViewModel
import app.account.ThirdGameViewModel as GameViewModel
import res.IdResources
import wm.StringRes
import tip.SkinFragment
import ss.DeviceInfo
import app.common.formatAmount
import app.common.hide
import util.show

class MoneyHistoryActivity : BaseActivity() {
    //navPage
    private var walletRecordPage = WalletRecordPage.RECHARGE


    /**
     * Next page to request. Starts at 1, is reset to 1 by reload, and advances only after a
     * non-empty page has been appended.
     */
    private var pageNumber = 1
    /**
     * Last total reported for the current list, 0 when the response leaves it out.
     */
    private var totalCount = 0
    /**
     * Guards loadData against overlapping requests; cleared by P or handleError when the answer
     * arrives.
     */
    private var isLoading = false
    /**
     * True while fewer rows are shown than the reported total; the scroll listener only loads
     * another page while it is set.
     */
    private var hasMore = false
    /**
     * Rows shown so far: replaced by a first-page answer, extended by a more-loading answer.
     */
    private var items = mutableListOf<MoneyHistoryOutput.Data>()

    /**
     * Both view models come from the AppComponent factory through ViewModelProvider, scoped to
     * this activity.
     */
    private val financeViewModel: FinanceViewModel by AppComponent.getInstance().let { factory ->
        ActivityProperty { _: ComponentActivity -> ViewModelProvider(this, factory).get(FinanceViewModel::class.java) }
    }
    private val gameViewModel: GameViewModel by AppComponent.getInstance().let { factory ->
        ActivityProperty { _: ComponentActivity -> ViewModelProvider(this, factory).get(GameViewModel::class.java) }
    }

    private val binding: ActivityMoneyHistoryBinding by ActivityProperty { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityMoneyHistoryBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * Placeholder built with the appearance context; setupRecyclerView replaces it with the
     * adapter actually attached to the list.
     */
    private var adapter = MoneyHistoryAdapter(AppearanceManager.context)

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The drawable name is built from the lowercased style, e.g. "Dark" gives "skin_bar_dark";
        // notifying the adapter makes every visible row rebind after the skin change.
        binding.toolBar.applySkinBackground("skin_bar_" + skinStyle.lowercase())
        adapter.notifyDataSetChanged()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Callers must put a WalletRecordPage under "key-page-type", or this cast throws; it is
        // read before setupButtons so the title matches the page.
        walletRecordPage = intent.getSerializableExtra("key-page-type") as WalletRecordPage


        setupButtons()
        setupSkinFragment()

        //刷新添加
        setupRefresh()

        setupRecyclerView()
        reload()


        // The five record-list streams feed P, and the recharge and withdraw total streams feed Q.
        observeRechargeTotal()
        observeRebate()
        observeWithdraw()
        observeConversionTotal()
        observeRechargeList()
        observeRedPacket()
        observeConversion()
    }

    /**
     * 各類紀錄列表的查詢結果
     */
    private val P: suspend (RepoApiResult<Pair<MoneyHistoryOutput?, Boolean>?>) -> Unit = { apiResult ->
        if (apiResult is RepoApiResult.Success) {
            // Each success first hides the dialog, stops the refresh spinner and clears isLoading,
            // so the branch below may send a new request.
            try {
                loadingDialog.setShowing(false)
                binding.refreshLayout.finishRefresh()
                isLoading = false
                // The pair's second value reaches appendData as isMoreLoading: true appends, false
                // replaces.
                val data = apiResult.data
                val output = data?.first
                if (data?.second == true && pageNumber == 1) {
                    // A next page that lands after a reload reset the list to page 1 is dropped, and
                    // page 1 loads now (the reload's own request was dropped while it loaded).
                    loadData(false)
                } else if (output?.success == true) {
                    Log.i(ANNOUNCEMENT, "查詢 ${walletRecordPage.name}紀錄 成功!!!")
                    val dataList = output.rows
                    // With a missing total of 0, appendData sets hasMore false for any page, since
                    // 0 + 50 < 0 is false.
                    totalCount = output.total ?: 0
                    // An empty page changes nothing: rows, hasMore and pageNumber keep their
                    // values.
                    if (!dataList.isNullOrEmpty()) {
                        appendData(totalCount, dataList, data!!.second)
                        // Advanced only after appending, so after page 1 is shown the next request
                        // asks for page 2.
                        pageNumber++
                    }
                } else {
                    // A response without success becomes an ErrorOutput with the server's message
                    // and code, either of which may be null.
                    val error = ErrorOutput(
                        msg = output?.msg,
                        code = output?.code
                    )
                    showRechargeError(error)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception while handling the answer is shown with the generic request-failed
                // text, and handleError still resets the paging guard.
                showRechargeError(ErrorOutput(getString(StringRes.request_failed)))
            }
        } else if (apiResult is RepoApiResult.Error) {
            showRechargeError(apiResult.error)
        }
    }

    /**
     * 充值總額
     * 提現總額
     */
    private val Q: suspend (RepoApiResult<HistoryResultOutput?>) -> Unit = {
        if (it is RepoApiResult.Success) {
            // Shows t as text, or 0 when the response or t is absent; if that text is not a
            // number, showTotal throws and the exception is caught here.
            try {
                // ***顯示總額
                showTotal("${it.data?.t ?: 0}")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (it is RepoApiResult.Error) {
            // A failed total only shows the error and leaves isLoading alone, since only the list
            // answer controls it.
            Log.e(ANNOUNCEMENT, "查詢 充值總額 失敗!!!")
            showError(it.error)
        }
    }





    private fun showRechargeError(output: ErrorOutput?) {
        Log.e(ANNOUNCEMENT, "查詢 充值紀錄 失敗!!!")
        handleError(output)
    }

    private fun handleError(error: ErrorOutput?) {
        // isLoading is cleared first, so even if a later step throws, the next refresh or scroll
        // can still send a request.
        try {
            isLoading = false
            showError(error)
            loadingDialog.setShowing(false)
            binding.refreshLayout.finishRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reload() {
        // Reset to page 1 in replace mode. If a request is still in flight, loadData returns
        // early, so this only clears the list; that request's answer then asks for page 1.
        adapter.setData(null, false, walletRecordPage)
        items = mutableListOf()
        pageNumber = 1
        loadData(false)
    }

    private fun loadData(isMoreLoading: Boolean) {
        // Drops the call while a request is outstanding; reload relies on P requesting page 1
        // again in that case.
        if (isLoading) return
        isLoading = true
        loadingDialog.setShowing(true)

        // pageNumber is read at call time, so callers set it before calling.
        val input = MoneyHistoryInput().apply {
            page = pageNumber
            pageSize = 50
        }


        when (walletRecordPage) {
            // 查詢充值記錄&充值(彩金)總額
            WalletRecordPage.RECHARGE -> {
                // Recharge and withdraw also request their total, with status 3 and the same page
                // values, which Q then shows; the other page types have no total.
                financeViewModel.loadRechargeHistory(isMoreLoading, input)
                financeViewModel.loadRechargeTotal(MoneyHistoryInput()
                    .apply {
                        page = pageNumber
                        pageSize = 50
                        status = 3
                    }
                )
            }
            // 查詢提現記錄&提現(彩金)總額
            WalletRecordPage.WITHDRAW -> {
                financeViewModel.loadWithdrawHistory(isMoreLoading,input)
                financeViewModel.loadWithdrawTotal(MoneyHistoryInput()
                    .apply {
                        page = pageNumber
                        pageSize = 50
                        status = 3
                    }
                )
            }
            // 紅包優惠
            WalletRecordPage.RED_PACKET -> financeViewModel.loadRedPacketHistory(isMoreLoading,input)
            // 返水
            WalletRecordPage.REBATE -> financeViewModel.loadRebateHistory(isMoreLoading,input)
            // 遊戲優惠兌換
            WalletRecordPage.CONVERSION -> gameViewModel.loadConversionHistory(isMoreLoading,input)
            else -> {

            }
        }
    }

    private fun setupRefresh() {
        // Pull-to-refresh always restarts at page 1; P or handleError stops the spinner.
        binding.refreshLayout.setOnRefreshListener {
            reload()
        }
    }

    /**
     * 側邊欄的皮膚選單
     */
    private fun setupSkinFragment() {
        try {
            val containerId = IdResources.drawer_fragment_container
            val simpleName = SkinFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            val skinFragment: SkinFragment
            // A SkinFragment found under its class-name tag, such as one restored after
            // recreation, is only shown; otherwise a new one is added to the drawer container
            // under that tag.
            val existingFragment = fragmentManager.findFragmentByTag(simpleName) as? SkinFragment
            if (existingFragment != null) {
                skinFragment = existingFragment
                fragmentManager.defaultCommit(skinFragment, simpleName, false, null) {
                    show(existingFragment)
                }
            } else {
                skinFragment = SkinFragment.newInstance()
                fragmentManager.defaultCommit(skinFragment, simpleName, false, null) {
                    add(containerId, skinFragment, simpleName)
                }
            }
            skinFragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
            // The drawer panel is widened to the full screen width.
            binding.drawerPanel.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * SetOnScrollListener
     * SetOnItemClickListener
     */
    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = MoneyHistoryAdapter(this)
        binding.recyclerView.adapter = adapter

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                super.onScrollStateChanged(rv, newState)
                // canScrollVertically(1) is false once the list cannot scroll further down;
                // loadData's isLoading check stops repeat requests while a page is still loading.
                if (hasMore && !rv.canScrollVertically(1)) {
                    loadData(true)
                }
            }
        })

        adapter.setOnItemClickListener { data, feedbackImageUrl ->
            val detailFragment = MoneyHistoryDetailFragment()
            // A null detail list is replaced by an empty one before it goes to the fragment.
            detailFragment.setData(data ?: ArrayList(), feedbackImageUrl)
            //顯示二次界面
            TransFragUtil.transFragment(
                IdResources.money_container,
                detailFragment,
                TAG_SMH_DETAIL,
                true,
                supportFragmentManager
            )
            // While the detail is open, the title shows the detail text and the total row is
            // hidden; onBackPressed restores both.
            binding.titleText.text = getString(StringRes.detail_title)
            binding.totalLayout.visibility = View.GONE


            val moneyContainer = binding.moneyContainer
            moneyContainer.show()
        }
    }

    private fun updateTitle(){
        // This when has no else, so each WalletRecordPage value needs a title here or the code
        // will not compile.
        binding.titleText.text =when(walletRecordPage){
            WalletRecordPage.RECHARGE -> getString(StringRes.recharge_record)
            WalletRecordPage.WITHDRAW -> getString(StringRes.withdraw_record)
            WalletRecordPage.RED_PACKET -> if(AppearanceManager.currentTheme() == "ph") getString(StringRes.red_packet_record_ph) else getString(StringRes.red_packet_record)
            WalletRecordPage.REBATE -> getString(StringRes.rebate_record)
            WalletRecordPage.CONVERSION  -> getString(StringRes.conversion_record)
        }
    }

    private fun setupButtons() {
        // ***設置標題
        updateTitle()
        binding.backButton.setOnClickListener {
            onBackPressed()
            updateTitle()
        }
        binding.menuButton.setOnClickListener {

            // The keyboard is hidden before the drawer toggles, and GameMenuRefreshEvent is posted
            // on the default EventBus just before the drawer opens.
            hideKeyboard(activity = this)

            if (binding.drawerLayout.isDrawerOpen(binding.drawerPanel)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.drawerPanel)
            }
        }
    }

    private fun observeRechargeList() {
        financeViewModel.redPacketHistoryResult.observeApiResult(
            lifecycleOwner = this,
            observer = P
        )
    }

    private fun observeRechargeTotal() {
        financeViewModel.rechargeHistoryResult.observeApiResult(
            lifecycleOwner = this,
            observer = P
        )
    }

    private fun observeRedPacket() {
        financeViewModel.rebateHistoryResult.observeApiResult(
            lifecycleOwner = this,
            observer = P
        )
    }

    private fun observeRebate() {
        financeViewModel.rechargeTotalResult.observeApiResult(
            lifecycleOwner = this,
            observer = Q
        )
    }

    private fun observeConversionTotal() {
        financeViewModel.withdrawTotalResult.observeApiResult(
            lifecycleOwner = this,
            observer = Q
        )
    }

    private fun observeConversion() {
        gameViewModel.conversionHistoryResult.observeApiResult(
            lifecycleOwner = this,
            observer = P
        )
    }

    private fun observeWithdraw() {
        financeViewModel.withdrawHistoryResult.observeApiResult(
            lifecycleOwner = this,
            observer = P
        )
    }

    private fun appendData(total: Int, dataList: List<MoneyHistoryOutput.Data>, isMoreLoading: Boolean) {
        try {
            val previousSize = items.size
            val currentSize = dataList.size
            // Example with a total of 120: page 1 of 50 gives 0 + 50 < 120, so more; page 2 gives
            // 100 < 120, so more; page 3 of 20 gives 120 < 120, so no more.
            hasMore = previousSize + currentSize < total
            // Append mode passes the same growing list to the adapter; replace mode swaps items
            // for a copy of the page.
            if(isMoreLoading) {
                items.addAll(dataList)
                adapter.setData(items, hasMore, walletRecordPage)
            } else {
                items = dataList.toMutableList()
                adapter.setData(dataList, hasMore, walletRecordPage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *
     * 顯示總額
     */
    private fun showTotal(response: String) {
        // Only recharge and withdraw set a label; other page types keep the label from the layout.
        when(walletRecordPage) {
            WalletRecordPage.RECHARGE -> {
                binding.totalLabelText.text = getString(StringRes.recharge_total)
            }
            WalletRecordPage.WITHDRAW -> {
                binding.totalLabelText.text = getString(StringRes.withdraw_total)
            }
            else -> {}
        }

        // The text is parsed to a Double for formatAmount, and the configured currency is
        // appended.
        binding.totalAmountText.text = "${response.toDouble().formatAmount()} ${AppConfigManager.currency}"
    }

    override fun onBackPressed() {
        // With an empty back stack the default back action runs; otherwise the detail screen is
        // left.
        if (supportFragmentManager.backStackEntryCount == 0 ) {
            super.onBackPressed()
        } else {
            // The list is reloaded from page 1 on every return from the detail.
            reload()
            supportFragmentManager.popBackStack()
            updateTitle()

            // popBackStack is asynchronous, so the count still includes the entry being popped: 1
            // means the last detail is closing, and the total row comes back for recharge and
            // withdraw.
            if (supportFragmentManager.backStackEntryCount == 1) {
                if (walletRecordPage == WalletRecordPage.RECHARGE ||
                    walletRecordPage == WalletRecordPage.WITHDRAW) {
                    binding.totalLayout.visibility = View.VISIBLE
                }
            }

            val moneyContainer = binding.moneyContainer
            moneyContainer.hide()
        }
    }

    /**
     * Closes this screen when a LogoutEvent is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i(ANNOUNCEMENT, "LogoutEvent")
        finish()
    }

    companion object {
        /**
         * Log tag used by every Log call in this class.
         */
        const val ANNOUNCEMENT = "MoneyHistoryActivity"

        /**
         * Tag under which the detail fragment is passed to TransFragUtil.
         */
        const val TAG_SMH_DETAIL = "MoneyHistoryDetailFragment"
    }
}
