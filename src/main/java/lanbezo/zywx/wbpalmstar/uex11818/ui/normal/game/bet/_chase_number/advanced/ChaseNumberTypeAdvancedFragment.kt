/*
 * Shows the advanced chase-betting screen. The user picks how many upcoming turns to chase and one
 * of three limit modes: minimum profit percent, minimum profit amount, or a total not to exceed.
 * Generate then builds a list of turns with per-turn multiples, and Bet submits the selected ones.
 * Settings and mode values live in static fields of GameVietnamBetChaseNumberActivity, so this
 * fragment reads and writes them there instead of keeping its own copies. refreshChaseList builds
 * the list in four steps: copy the first chaseTurns turns, get multiples from
 * ChaseSelectionBuilder, drop turns that break the per-turn or total multiple limits, then keep
 * only the multiples of the surviving turns for the adapter. The adapter reports totals and limit
 * events back through listeners, submission goes through BetViewModel, and one confirmDialog,
 * created in onViewCreated, is reused for every alert.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.advanced

import adapters.ChaseNumberAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.appearance.ThemeManager as AppearanceManager
import base.BaseBetFragment
import hx.ActivityBindingFactory
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentGameVietnamChaseNumberAdvancedBinding
import delegate.LazyProperty
import delegate.getValue
import app.dialog.ConfirmDialog
import yj.ColorResolver
import ext.collectWithLifecycle
import helper.ChaseSelectionBuilder
import helper.ProfitCalculator
import helper.UniqueIdGenerator
import java.util.Locale
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.VietnamGameManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.vietnam.ChaseBetAddInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.vietnam.ChaseBets
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput.ChaseSelectData
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.GameVietnamBetChaseNumberActivity
import res.R
import util.MoneyUtils
import util.MoneyWatcher
import util.SpanFormatter
import app.common.ToastUtils
import app.common.formatNumber
import viewmodel.BetViewModel
import viewmodel.MainViewModel
import app.account.AppViewModelFactory
class ChaseNumberTypeAdvancedFragment : BaseBetFragment() {

    /**
     * Chase limit modes. Only the three non-DEFAULT modes have a radio icon here. DEFAULT makes
     * buildSelectionMap select every turn at multiple 1, while validateInput and canSubmit both
     * reject it.
     */
    enum class BetType {
        DEFAULT,
        MINIMUM_PROFIT,
        MINIMUM_PROFIT_AMOUNT,
        NOT_EXCEED_AMOUNT
    }

    private val viewModelFactory = AppViewModelFactory.getInstance()

    /**
     * Scoped to this fragment through the shared factory and created on first access. It carries
     * both the submit call (addChaseBet) and its result stream (chaseBetResult).
     */
    private val betViewModel: BetViewModel by LazyProperty {
        ViewModelProvider(this, viewModelFactory)[BetViewModel::class.java]
    }

    /**
     * Replaced by a fresh instance in setupChaseList, and listeners are only attached to that
     * replacement.
     */
    private var adapter = ChaseNumberAdapter()
    /**
     * Full turn list from setChaseData or onGameChaseDataUpdated. It is never edited here, because
     * copyChaseData hands the adapter new objects.
     */
    private var chaseDataList: List<ChaseNumberOutput.ChaseData> = ArrayList()
    /**
     * Read only by the first refresh in setupChaseList as its dialog flag. Confirming the per-turn
     * multiple alert sets it to false.
     */
    private var showChaseDialog = true
    private var layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    /**
     * Sum of the selected multiples times VietnamGameManager.minMoneyEachChase. onTotalChanged
     * keeps it current, and the Bet button checks it against the balance before submitting.
     */
    private var totalBetAmount: Long = 0
    /**
     * Highest profit percent that the current win and bet amounts allow, set in loadSettings. A
     * negative value makes refreshChaseList clear the list in both profit modes.
     */
    private var profitPercent = 0
    /**
     * Set on the first edit of the profit-percent field and reset only in onViewCreated. Once it
     * is set, an over-limit percent is clamped instead of rejected.
     */
    private var textChanged = false
    /**
     * Created in onViewCreated; until then every dialog call on it is a null-safe no-op.
     */
    private var confirmDialog: ConfirmDialog? = null

    companion object {
        /**
         * Static, so the flag outlives this fragment and is shared by every instance.
         * buildSelection sets it when the running multiple total reaches maxTotalMultiple. It is
         * cleared only when no turn survives, when the limit dialog is confirmed, or through
         * setLimitReached.
         */
        private var limitReached = false

        fun setLimitReached(value: Boolean) {
            limitReached = value
        }
    }

    /**
     * In this file the mode is assigned only in the Generate handler. Radio taps and field focus
     * change only the icons, through updateTypeSelection.
     */
    private val betType: BetType
        get() = GameVietnamBetChaseNumberActivity.betType

    private fun clearList() {
        adapter.clear()
    }

    /**
     * Marks exactly one radio icon. DEFAULT falls into the else branch and shows the not-exceed
     * icon as chosen, and the Generate handler later reads these selected states to pick the mode.
     */
    private fun updateTypeSelection(type: BetType) {
        when (type) {
            BetType.MINIMUM_PROFIT -> {
                binding.ivMinimumProfitability.setSelected(true)
                binding.ivMinimumProfitAmount.setSelected(false)
                binding.ivAmountNotExceed.setSelected(false)
            }

            BetType.MINIMUM_PROFIT_AMOUNT -> {
                binding.ivMinimumProfitability.setSelected(false)
                binding.ivMinimumProfitAmount.setSelected(true)
                binding.ivAmountNotExceed.setSelected(false)
            }

            else -> {
                binding.ivMinimumProfitability.setSelected(false)
                binding.ivMinimumProfitAmount.setSelected(false)
                binding.ivAmountNotExceed.setSelected(true)
            }
        }
    }

    /**
     * 統整輸入驗證與比較邏輯，判斷使用者輸入的數值是否有效
     */
    private fun validateInput(): Boolean {
        val instance = GameVietnamBetChaseNumberActivity
        when (betType) {
            BetType.MINIMUM_PROFIT -> {
                // 檢查最低獲利%(直接輸入)
                if (textChanged) {
                    // After an edit the value is clamped rather than rejected. For example, with
                    // profitPercent 80 and input 95, the user is told, the field is reset to 80,
                    // 80 is stored, and the method still returns true.
                    val inputPercent = binding.etMinimumProfitability.text.toString().toInt()
                    if (inputPercent > profitPercent) {
                        showAmountExceeded(profitPercent)
                        binding.etMinimumProfitability.setText(profitPercent.toString())
                        instance.minimumProfitability = profitPercent.toLong()
                    } else {
                        instance.minimumProfitability = binding.etMinimumProfitability.text.toString().toLong()
                    }
                    return true
                }
                // Without an edit, the field value is stored as it is. The comparison result then
                // decides whether Generate rebuilds the list or clears it.
                instance.minimumProfitability = binding.etMinimumProfitability.text.toString().toLong()
                return binding.etMinimumProfitability.text.toString().toInt() <= profitPercent
            }

            // The two amount modes only strip formatting, store the value and always pass. Of
            // these two, only the profit amount is later bounded, by canSubmit against
            // maxProfitAmount.
            BetType.MINIMUM_PROFIT_AMOUNT -> {
                // 取得使用者輸入的金額並清理格式（去除逗號等）
                val profitAmount =
                    MoneyUtils.noCommaMoneyFormat(binding.etMinimumProfitAmount.text.toString()).toLong()
                // 最低獲利金額(直接輸入金額)
                instance.minimumProfitAmount = profitAmount
                return true
            }

            BetType.NOT_EXCEED_AMOUNT -> {
                val maxBet = MoneyUtils.noCommaMoneyFormat(binding.etAmountNotExceed.text.toString()).toLong()
                // 總下注金額不超過X金額
                instance.notExceedAmount = maxBet
                return true
            }

            else -> return false
        }
    }

    /**
     * Registers the collector for chase-bet results rather than sending anything. submitBets fires
     * the request, so this must run before the first submit, which initView ensures by calling it.
     */
    private fun requestBet() {

        // Turns loading off before handing the error to the base class's handleError.
        fun showBetFailure(error: ErrorOutput) {
            Log.e("CNTAdvancedFragment", "下注 失敗!!!")
            mainViewModel.setLoading(false)

            handleError(error)
        }

        betViewModel.chaseBetResult.collectWithLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    // Any exception in the success path, such as the activity cast failing, is
                    // reported through showBetFailure with the exception's message.
                    try {
                        mainViewModel.setLoading(false)
                        Log.e("CNTAdvancedFragment", "下注 成功!!!")
                        ToastUtils.show(
                            context,
                            getString(R.string.bet_success),
                            null
                        )
                        (activity as GameVietnamBetChaseNumberActivity).finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showBetFailure(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> showBetFailure(result.error)

                else -> {}
            }
        }
    }

    /**
     * Taken from the activity's ViewModel store, so it is the same instance used by anything else
     * scoped to that activity. Here it drives the loading indicator.
     */
    private val mainViewModel: MainViewModel by LazyProperty {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    /**
     * Inflated lazily on first access with no parent. onCreateView returns its root, so the view
     * hierarchy is built once per fragment instance.
     */
    private val binding: FragmentGameVietnamChaseNumberAdvancedBinding by LazyProperty {
        ActivityBindingFactory.create(
            this,
            FragmentGameVietnamChaseNumberAdvancedBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    /**
     * Returns this so the call can be chained after construction. It must run before the view is
     * created, because loadSettings and setupInputs size the stepper from this list.
     */
    fun setChaseData(data: List<ChaseNumberOutput.ChaseData>): ChaseNumberTypeAdvancedFragment {
        chaseDataList = data
        return this
    }

    /**
     * Only entries that are selected and have a multiple above zero become bets; a null multiple
     * counts as zero and is skipped. The order follows the adapter map's iteration order.
     */
    private fun collectSelectedBets(): List<ChaseBets> {
        val bets: MutableList<ChaseBets> = ArrayList()
        val select = adapter.selectMap
        select?.let {
            for ((_, value) in it) {
                if (value.isSelect == true && (value.multiple ?: 0L) > 0L) {
                    val selectedBets = ChaseBets(
                        value.turnNum,
                        value.multiple?.toInt()
                    )
                    bets.add(selectedBets)
                }
            }
        }
        return bets
    }

    /**
     * Reads the current play from GameConfigManager and looks up the game id from the last game
     * code. With no qualifying bets it only shows a toast.
     */
    private fun submitBets() {
        val gameManager = GameConfigManager
        val (playCode, subPlay) = gameManager.nowGameData
        val bets = collectSelectedBets()
        if (bets.size > 0) {
            val instant = GameVietnamBetChaseNumberActivity
            val gameId = gameManager.getGameDataByCode(
                gameManager.lastGameCode
            )?.gameId
            // The per-unit amount is the activity's betAmount divided by betAmountNum; for
            // example, 1000 over 4 units gives 250. The first collected bet's turn is sent as the
            // starting turn.
            val request = ChaseBetAddInput(
                gameId,
                playCode,
                subPlay?.subPlayNameCode,
                UniqueIdGenerator().generate(),
                instant.betAmount / VietnamGameManager.betAmountNum.toInt(),
                VietnamGameManager.betAmountNum.toInt(),
                instant.winStop,
                bets,
                2,
                bets.get(0).turnNum
            )
            // Loading is cleared by the collector registered in requestBet, on both success and
            // error results.
            mainViewModel.setLoading(true)
            betViewModel.addChaseBet(request)
        } else {
            ToastUtils.show(
                AppearanceManager.context,
                getString(R.string.chase_no_selection),
                0,
                Gravity.BOTTOM
            )
        }
    }

    /**
     * Each radio icon and its label share a handler, so tapping either one marks the same mode.
     */
    private fun setupClickListeners() {
        binding.ivMinimumProfitability.setOnClickListener { updateTypeSelection(BetType.MINIMUM_PROFIT) }
        binding.tvMinimumProfitability.setOnClickListener { updateTypeSelection(BetType.MINIMUM_PROFIT) }
        binding.ivMinimumProfitAmount.setOnClickListener { updateTypeSelection(BetType.MINIMUM_PROFIT_AMOUNT) }
        binding.tvMinimumProfitAmount.setOnClickListener { updateTypeSelection(BetType.MINIMUM_PROFIT_AMOUNT) }
        binding.ivAmountNotExceed.setOnClickListener { updateTypeSelection(BetType.NOT_EXCEED_AMOUNT) }
        binding.tvAmountNotExceed.setOnClickListener { updateTypeSelection(BetType.NOT_EXCEED_AMOUNT) }
        // Clearing focus first fires the focus-lost listeners. Any field holding focus refills a
        // blank or 0 value, and the count is capped, before the values below are read.
        binding.tvGenerate.setOnClickListener {
            binding.stepperChaseCount.clearEditFocus()
            binding.etMinimumProfitability.clearFocus()
            binding.etMinimumProfitAmount.clearFocus()
            binding.etAmountNotExceed.clearFocus()
            val instance = GameVietnamBetChaseNumberActivity
            // The stepper value becomes the turn count that copyChaseData uses.
            instance.chaseTurns = binding.stepperChaseCount.getEditTextValue()
            instance.betType = // 記錄目前是以哪個方式
                when {
                    // Checked in this order. When neither profit icon is selected, the not-exceed
                    // mode is used.
                    binding.ivMinimumProfitability.isSelected -> BetType.MINIMUM_PROFIT
                    binding.ivMinimumProfitAmount.isSelected -> BetType.MINIMUM_PROFIT_AMOUNT
                    else -> BetType.NOT_EXCEED_AMOUNT
                }
            // On success the list is rebuilt with limit dialogs enabled. On failure the old list
            // is dropped, so no stale selection remains to bet.
            if (validateInput()) {
                refreshChaseList(true)
                binding.rvChaseList.smoothScrollToPosition(0)
            } else {
                clearList()
            }
        }
        binding.tvBet.setOnClickListener {
            // Balance minus the running total from onTotalChanged. A negative result blocks
            // submission with a toast.
            val totalProfitAmount =
                ProfitCalculator.subtract(UserDataManager.money, totalBetAmount)
            if (totalProfitAmount < 0.0) {
                ToastUtils.show(
                    context,
                    activity?.resources?.getString(R.string.insufficient_balance),
                    0,
                    Gravity.BOTTOM
                )
                return@setOnClickListener
            }
            submitBets()
        }
        // Flips the check icon and mirrors it into the activity's winStop: selected sends 1,
        // unselected sends 0.
        binding.layoutCheck.root.setOnClickListener {
            binding.layoutCheck.ivCheck.setSelected(!binding.layoutCheck.ivCheck.isSelected)
            GameVietnamBetChaseNumberActivity.winStop = if (!binding.layoutCheck.ivCheck.isSelected) 0 else 1
        }

    }

    /**
     * 選定顯示出來的項目
     *
     * @param selectDataList 按照自己選定的設定，來選定選項
     * @param balanceDataList 再根據總帳來比對是否超出，若超出就不能出現選項選定
     * @return 依據總帳限制與餘額限制後的選項選定
     */
    private fun buildSelection(
        selectDataList: MutableMap<Int?, ChaseSelectData>,
        balanceDataList: List<ChaseNumberOutput.ChaseData>,
        type: BetType,
        needShowRejectDialog: Boolean
    ): MutableList<ChaseNumberOutput.ChaseData> {
        val newBalanceDataList: MutableList<ChaseNumberOutput.ChaseData> = mutableListOf()
        val newSelectDataList: MutableList<ChaseNumberOutput.ChaseData> = mutableListOf()
        val instant = GameVietnamBetChaseNumberActivity
        // 單期倍數上限，最多 10000
        val twoStagesRule =
            if (instant.maxMultiple <= 10000) instant.maxMultiple else 10000
        // Set when a turn is dropped in either profit mode. It only selects the per-turn multiple
        // alert, and only when limitReached is not set.
        var exceedMultiple = false
        when (type) {
            BetType.MINIMUM_PROFIT -> {
                // The running total also counts dropped turns. Example with maxTotalMultiple 10
                // and multiples 4, 5, 3: the totals are 4, 9 and 12, so the first two turns are
                // kept. The third is dropped, and since 12 >= 10, limitReached is set.
                var totalMultiple = 0
                for (balanceData in balanceDataList) {
                    totalMultiple += (selectDataList[balanceData.id]?.multiple?.toInt() ?: 0)
                    val betMultiple = selectDataList[balanceData.id]?.multiple?.toInt() ?: 0
                    // A turn is kept only if its own multiple is between 1 and the per-turn cap
                    // and the running total is still within maxTotalMultiple. A turn missing from
                    // the map counts as multiple 0 and is dropped.
                    if (betMultiple in 1..twoStagesRule &&
                        totalMultiple <= instant.maxTotalMultiple
                    ) {
                        // Kept turns are new objects with only the schedule fields copied. Their
                        // multiple stays in selectDataList, keyed by id.
                        val suggestion = ChaseNumberOutput.ChaseData()
                        suggestion.id = balanceData.id
                        suggestion.gameId = balanceData.gameId
                        suggestion.turnNum = balanceData.turnNum
                        suggestion.betStartTime = balanceData.betStartTime
                        suggestion.betEndTime = balanceData.betEndTime
                        suggestion.openTime = balanceData.openTime
                        suggestion.turnDate = balanceData.turnDate
                        suggestion.remark = balanceData.remark
                        suggestion.serverTime = balanceData.serverTime
                        newBalanceDataList.add(suggestion)
                        continue
                    }
                    // 檢查累計倍數是否達到上限
                    if (totalMultiple >= instant.maxTotalMultiple) {
                        limitReached = true
                    }
                    exceedMultiple = true
                }
            }

            // Same rules and same running-total behaviour as the minimum-profit mode above.
            BetType.MINIMUM_PROFIT_AMOUNT -> {
                var totalMultiple = 0
                for (balanceData in balanceDataList) {
                    totalMultiple += (selectDataList[balanceData.id]?.multiple?.toInt() ?: 0)
                    val betMultiple = selectDataList[balanceData.id]?.multiple?.toInt() ?: 0
                    if (betMultiple in 1..twoStagesRule &&
                        totalMultiple <= instant.maxTotalMultiple
                    ) {
                        val suggestion = ChaseNumberOutput.ChaseData()
                        suggestion.id = balanceData.id
                        suggestion.gameId = balanceData.gameId
                        suggestion.turnNum = balanceData.turnNum
                        suggestion.betStartTime = balanceData.betStartTime
                        suggestion.betEndTime = balanceData.betEndTime
                        suggestion.openTime = balanceData.openTime
                        suggestion.turnDate = balanceData.turnDate
                        suggestion.remark = balanceData.remark
                        suggestion.serverTime = balanceData.serverTime
                        newBalanceDataList.add(suggestion)
                        continue
                    }
                    // 檢查累計倍數是否達到上限
                    if (totalMultiple >= instant.maxTotalMultiple) {
                        limitReached = true
                    }
                    exceedMultiple = true
                }
            }

            // Here any turn present in the map is kept while the running total stays within
            // maxTotalMultiple. There is no per-turn cap and exceedMultiple is never set, so this
            // mode cannot raise the per-turn alert.
            BetType.NOT_EXCEED_AMOUNT -> {
                var multiple = 0

                for (balanceData in balanceDataList) {
                    multiple += (selectDataList[balanceData.id]?.multiple?.toInt() ?: 0)
                    if (selectDataList.containsKey(balanceData.id) &&
                        multiple <= instant.maxTotalMultiple
                    ) {
                        val suggestion = ChaseNumberOutput.ChaseData()
                        suggestion.id = balanceData.id
                        suggestion.gameId = balanceData.gameId
                        suggestion.turnNum = balanceData.turnNum
                        suggestion.betStartTime = balanceData.betStartTime
                        suggestion.betEndTime = balanceData.betEndTime
                        suggestion.openTime = balanceData.openTime
                        suggestion.turnDate = balanceData.turnDate
                        suggestion.remark = balanceData.remark
                        suggestion.serverTime = balanceData.serverTime
                        newBalanceDataList.add(suggestion)
                        continue
                    }
                    if (multiple >= instant.maxTotalMultiple) {
                        limitReached = true
                    }
                }
            }

            else -> {}
        }

        // Second pass over the kept turns only. It sums their multiples and stops at the first one
        // that pushes the sum past maxTotalMultiple, leaving later turns out of the returned list.
        if (newBalanceDataList.size > 0) {
            var multiplier = 0L
            for (balanceItem in newBalanceDataList) {
                multiplier += (selectDataList[balanceItem.id]?.multiple ?: 0L)
                if (multiplier > instant.maxTotalMultiple) {
                    // 累計倍數超過上限，之後的期數都不選定
                    limitReached = true
                    break
                }
                newSelectDataList.add(balanceItem)
            }
        } else {
            // With no turn kept, the static flag is cleared, so an earlier limit does not raise
            // the limit dialog on this call.
            limitReached = false
        }

        // The limit dialog takes precedence over the per-turn alert, and both are skipped when the
        // caller passes false. Because limitReached is static and cleared only on the paths above,
        // a flag left set by an earlier call also shows the dialog.
        if (needShowRejectDialog && limitReached) {
            showAdvancedDialog()
        } else if (needShowRejectDialog && exceedMultiple) {
            this@ChaseNumberTypeAdvancedFragment.showMinProfitAlert(twoStagesRule)
        }
        // These turns are also the rows refreshChaseList hands to the adapter.
        return newSelectDataList
    }

    /**
     * 過濾出未被選定下注的但超過總帳的選項
     *
     * @param selectDataList 按照自己選定的設定，來選定選項
     * @param balanceDataList 再根據總帳來比對是否超出，若超出就不能出現選項選定
     * @return 過濾後自己選定的選項
     */
    private fun filterSelections(
        selectDataList: MutableMap<Int?, ChaseSelectData>,
        balanceDataList: List<ChaseNumberOutput.ChaseData>
    ): MutableMap<Int?, ChaseSelectData> {
        // 取出 balanceDataList 的所有 id
        val selectIds = mutableListOf<Int>()
        // Holds copies of the kept entries, so the map passed in is not shared with the adapter.
        val selectData = mutableMapOf<Int?, ChaseSelectData>()

        for (index in balanceDataList) {
            // A null turn id is recorded as 0 here.
            selectIds.add((index.id ?: 0))
        }

        // 過濾 selectDataList，只保留 key 在 selectIds 中的資料
        for ((key, value) in selectDataList) {
            // Entries for turns that buildSelection dropped are left out, so the adapter only gets
            // multiples for the listed turns.
            if (selectIds.contains(key)) {
                val selectItem = ChaseSelectData()
                selectItem.isSelect = value.isSelect
                selectItem.multiple = value.multiple
                selectItem.turnNum = value.turnNum
                selectItem.remark = value.remark
                selectItem.betAmount = value.betAmount
                selectItem.moreInfoOpen = value.moreInfoOpen
                selectItem.profit = value.profit
                selectItem.profit_range = value.profit_range
                selectData[key] = selectItem
            }
        }

        return selectData
    }

    // 各模式
    private fun buildSelectionMap(dataList: List<ChaseNumberOutput.ChaseData>, type: BetType): MutableMap<Int?, ChaseSelectData> {
        // Each limit mode hands the activity's winAmount, betAmount and that mode's stored
        // threshold to ChaseSelectionBuilder, which returns the selection map keyed by turn id.
        return when (type) {
            BetType.MINIMUM_PROFIT -> {
                ChaseSelectionBuilder()
                    .build(
                        dataList, GameVietnamBetChaseNumberActivity.winAmount,
                        GameVietnamBetChaseNumberActivity.betAmount,
                        GameVietnamBetChaseNumberActivity.minimumProfitability,
                        type
                    )
            }

            BetType.MINIMUM_PROFIT_AMOUNT -> {
                ChaseSelectionBuilder().build(
                    dataList, GameVietnamBetChaseNumberActivity.winAmount,
                    GameVietnamBetChaseNumberActivity.betAmount,
                    GameVietnamBetChaseNumberActivity.minimumProfitAmount,
                    type
                )
            }

            BetType.NOT_EXCEED_AMOUNT -> {
                ChaseSelectionBuilder().build(
                    dataList, GameVietnamBetChaseNumberActivity.winAmount,
                    GameVietnamBetChaseNumberActivity.betAmount,
                    GameVietnamBetChaseNumberActivity.notExceedAmount,
                    type
                )
            }
            // Selects every given turn at multiple 1 without calling the builder. A null id is
            // stored under key 0, so turns with null ids share one entry and the last one written
            // stays.
            BetType.DEFAULT -> {
                val selectMap = mutableMapOf<Int?, ChaseSelectData>()
                dataList.forEachIndexed { index, item ->
                    val it = item
                    val data = ChaseSelectData()
                    data.isSelect = true
                    data.multiple = 1L
                    data.turnNum = it.turnNum
                    data.remark = it.remark
                    selectMap[it.id ?: 0] = data
                }
                selectMap
            }

            else -> mutableMapOf()
        }
    }

    /**
     * A chaseTurns of zero or less gives an empty list. buildSelection then keeps nothing and
     * clears limitReached.
     */
    private fun copyChaseData(data: List<ChaseNumberOutput.ChaseData>): MutableList<ChaseNumberOutput.ChaseData> {
        val newDataList = mutableListOf<ChaseNumberOutput.ChaseData>()
        val instant = GameVietnamBetChaseNumberActivity
        // This takes the first chaseTurns entries as new objects, so adapter edits leave
        // chaseDataList untouched. A chaseTurns above data.size takes every entry.
        for (i in 0 until minOf(instant.chaseTurns, data.size)) {
            val newData = ChaseNumberOutput.ChaseData()
            newData.id = (data[i].id)
            newData.gameId = (data[i].gameId)
            newData.turnNum = (data[i].turnNum)
            newData.betStartTime = (data[i].betStartTime)
            newData.betEndTime = (data[i].betEndTime)
            newData.openTime = (data[i].openTime)
            newData.turnDate = (data[i].turnDate)
            newData.remark = (data[i].remark)
            newData.serverTime = (data[i].serverTime)
            newDataList.add(newData)
        }
        return newDataList
    }

    private fun refreshChaseList(showDialog: Boolean) {
        val instance = GameVietnamBetChaseNumberActivity
        if (instance.betType ==
            BetType.MINIMUM_PROFIT ||
            instance.betType ==
            BetType.MINIMUM_PROFIT_AMOUNT) {
            // Both profit modes stop here with an empty list when the win is below the bet; for
            // example, a win of 80 on a bet of 100 gives profitPercent -20.
            if (profitPercent < 0) {
                adapter.clear()
                return
            }
        }

        // 將遊戲局號的資料複製給新的局號資料呈現
        val data = copyChaseData(chaseDataList).toList()
        // 根據最低煞獲利、最低獲利率與期望下注量 , 先產生 顯示那些期數被選取
        val select = buildSelectionMap(data, instance.betType)
        // 根據最高下注量， 產生 顯示那些期數被選取
        val newData = buildSelection(select, data, instance.betType, showDialog)
        // 根據這方法篩選出總帳中選定的期數
        val newSelect = filterSelections(select, newData)
        // Only rows that are shown keep a map entry, because the map was filtered against exactly
        // this row list.
        adapter.setData(newData, newSelect)
    }

    private fun setupInputs() {
        // 小數設定
        if (AppConfigManager.currencyDecimals > 0) {
            // Decimal keyboards are offered for the two amount fields only when the currency uses
            // decimals; the percent field keeps its layout setting.
            binding.etAmountNotExceed.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            binding.etMinimumProfitAmount.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        }
        // Each amount field gets a MoneyWatcher. validateInput reads the values back through
        // MoneyUtils.noCommaMoneyFormat.
        MoneyWatcher(binding.etMinimumProfitAmount, 15, 0)
            .attach(true)
        MoneyWatcher(binding.etAmountNotExceed, 15, 0)
            .attach(true)
        binding.stepperChaseCount.setEditable(false)
        // This runs after loadSettings, so the smaller of 60 and chaseDataList.size replaces the
        // max set there. The focus handler below also caps the count at 60.
        binding.stepperChaseCount.setMax(minOf(60, chaseDataList.size))
        // Focusing a field selects its mode icon. Losing focus with a blank or 0 value restores
        // the activity's stored value, so such an entry does not stay in the field.
        binding.etMinimumProfitability.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                updateTypeSelection(BetType.MINIMUM_PROFIT)
            } else {
                if (binding.etMinimumProfitability.text.toString().isBlank() ||
                    binding.etMinimumProfitability.text.toString() == "0"
                ) {
                    binding.etMinimumProfitability.setText(
                        MoneyUtils.formatMoney(
                            GameVietnamBetChaseNumberActivity.minimumProfitability
                        )
                    )
                }
                // Applies the same clamp as validateInput on focus loss, but does not update
                // minimumProfitability; that happens when Generate runs validateInput.
                if (textChanged) {
                    val inputPercent = binding.etMinimumProfitability.text.toString().toInt()
                    if (inputPercent > profitPercent) {
                        showAmountExceeded(profitPercent)
                        binding.etMinimumProfitability.setText(profitPercent.toString())
                    }
                }
            }
        }

        binding.etMinimumProfitAmount.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                updateTypeSelection(BetType.MINIMUM_PROFIT_AMOUNT)
            } else {
                if (binding.etMinimumProfitAmount.text.toString().isBlank() ||
                    binding.etMinimumProfitAmount.text.toString() == "0"
                ) {
                    binding.etMinimumProfitAmount.setText(
                        MoneyUtils.formatMoney(
                            GameVietnamBetChaseNumberActivity.minimumProfitAmount
                        )
                    )
                }
            }
        }

        binding.etAmountNotExceed.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                updateTypeSelection(BetType.NOT_EXCEED_AMOUNT)
            } else {
                if (binding.etAmountNotExceed.text.toString().isBlank() ||
                    binding.etAmountNotExceed.text.toString() == "0"
                ) {
                    binding.etAmountNotExceed.setText(
                        MoneyUtils.formatMoney(
                            GameVietnamBetChaseNumberActivity.notExceedAmount
                        )
                    )
                }
            }
        }

        // When the stepper's edit loses focus, a blank or 0 count reverts to the activity's
        // chaseTurns before the cap below is checked.
        binding.stepperChaseCount.setOnEditFocusChangeListener { _, isFocusable ->
            if (!isFocusable) {
                if (binding.stepperChaseCount.getEditText().isBlank() ||
                    binding.stepperChaseCount.getEditText() == "0"
                ) {
                    binding.stepperChaseCount.setDefaltEditTextValue(
                        GameVietnamBetChaseNumberActivity.chaseTurns
                    )
                }
                // The count is capped at 60, the upper bound of the max set above.
                if (binding.stepperChaseCount.getEditTextValue() > 60) {
                    binding.stepperChaseCount.setDefaltEditTextValue(60)
                }
                binding.stepperChaseCount.refreshValue()
            }
        }

        // Any text change, including the setText calls made by the clamps, marks the field as
        // edited. loadSettings fills the field before this watcher exists, so the initial text
        // does not count.
        binding.etMinimumProfitability.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textChanged = true
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun loadSettings() {
        val instant = GameVietnamBetChaseNumberActivity
        // winStop is later overwritten when initView's performClick runs the check listener, which
        // writes it from the icon's new state.
        instant.winStop = 1

        // 可追號的最大獲利百分比
        val betAmount =
            (instant.winAmount - instant.betAmount).toDouble()
        // (winAmount − betAmount) / betAmount × 100, truncated by toInt. For example, a win of 195
        // on a bet of 100 gives 95.0, so profitPercent is 95; 95.7 would also become 95.
        val profitAmount =
            (betAmount / instant.betAmount) * 100
        profitPercent = profitAmount.toInt()

        binding.etMinimumProfitability.setText(MoneyUtils.formatPlain(instant.minimumProfitability))
        binding.etMinimumProfitAmount.setText(MoneyUtils.formatPlain(instant.minimumProfitAmount))
        binding.etAmountNotExceed.setText(MoneyUtils.formatMoney(instant.notExceedAmount))

        binding.stepperChaseCount.setMax(chaseDataList.size)
        binding.stepperChaseCount.setDefaltEditTextValue(instant.chaseTurns)

        // The icons start from the mode stored on the activity.
        updateTypeSelection(instant.betType)
    }

    private fun initView() {
        // Order matters: loadSettings fills the fields and profitPercent first. setupInputs then
        // attaches watchers and caps the stepper, and setupChaseList validates those values to
        // build the first list.
        loadSettings()
        setupInputs()
        setupClickListeners()
        setupChaseList()

        // 初始化 ( 資料統計 )
        val defaultBetNumber = "0"
        val defaultTotalAmount = "0"
        // Writes a zero summary; later onTotalChanged calls replace it.
        binding.tvBetSummary.setText(
            SpanFormatter.format(
                getString(R.string.chase_bet_summary, defaultBetNumber, formatNumber(defaultTotalAmount)),
                listOf(defaultBetNumber, defaultTotalAmount),
                R.color.text_highlight
            )
        )
        binding.tvMinimumProfitAmountCurrency.setText(AppConfigManager.currency)
        binding.tvAmountNotExceedCurrency.setText(AppConfigManager.currency)

        // Simulates a tap, so the check listener toggles the icon and writes winStop from its new
        // state.
        binding.layoutCheck.root.performClick()

        requestBet()
    }

    /**
     * Creates the adapter used from then on, wires its callbacks, and builds the first list from
     * the settings loaded earlier.
     */
    private fun setupChaseList() {
        adapter = ChaseNumberAdapter()
        adapter.setChaseListener(object : GameVietnamBetChaseNumberActivity.ChaseListener {
            override fun onVisibilityChanged(visibility: Boolean) {
                binding.tvNoData.visibility = if (visibility) View.VISIBLE else View.GONE
            }

            // Recounts from the adapter's map on every change. count is the number of selected
            // turns, and the amount is the summed multiple times minMoneyEachChase; for example,
            // multiples 2 and 3 at 1000 give 5000.
            override fun onTotalChanged() {
                var multiplier: Long? = 0L
                var count = 0
                val select = adapter.selectMap

                if (select != null) {
                    for ((_, item) in select) {
                        if (item.isSelect == true) {
                            // 任一選定期數的倍數為空時，總倍數即為空
                            multiplier = item.multiple?.let {
                                multiplier?.plus(it)
                            }
                            count++
                        }
                    }
                }

                val totalAmount = multiplier?.times(
                    VietnamGameManager.minMoneyEachChase
                )
                // A null total counts as 0 for the balance check on the Bet button.
                totalBetAmount = totalAmount ?: 0L
                val betNumber = MoneyUtils.formatMoney(count)
                val totalAmountFormat =
                    formatNumber(
                        MoneyUtils
                            .formatMoney(
                                totalAmount
                            )
                    )
                val msg = SpanFormatter.format(
                    getString(R.string.chase_bet_summary, betNumber, totalAmountFormat),
                    listOf(betNumber, totalAmountFormat),
                    R.color.text_highlight
                )
                binding.tvBetSummary.setText(msg)
            }

            override fun onLoadingChanged(loading: Boolean) {
                mainViewModel.setLoading(loading)
            }

            // The position is not used. After a 200 ms delay, the scroll to the bottom is posted
            // to the scroll view's own queue.
            override fun onScrollRequested(position: Int) {
                binding.scrollView.let {
                    Handler(Looper.getMainLooper()).postDelayed({
                        it.post {
                            it.fullScroll(View.FOCUS_DOWN)
                        }
                    }, 200)
                }
            }
        })

        adapter.setSelectListener(object : GameVietnamBetChaseNumberActivity.SelectListener {
            override fun onIndexChanged(index: Int) {
                // An index equal to maxTotalMultiple shows the total-limit dialog. Any other index
                // is shown as the per-turn multiple cap.
                if (index == GameVietnamBetChaseNumberActivity.maxTotalMultiple) {
                    this@ChaseNumberTypeAdvancedFragment.showAdvancedDialog()
                } else {
                    this@ChaseNumberTypeAdvancedFragment.showMinProfitAlert(index)
                }
            }
        })

        binding.rvChaseList.adapter = adapter
        binding.rvChaseList.layoutManager = layoutManager
        if (validateInput()) {
            // On a new fragment the flag is still true, because no alert has been confirmed yet.
            refreshChaseList(showChaseDialog)
            binding.rvChaseList.smoothScrollToPosition(0)
        } else {
            clearList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    /**
     * Gates onGameChaseDataUpdated. The stored percent must not exceed profitPercent, and the
     * stored profit amount must not exceed maxProfitAmount. The not-exceed mode always passes and
     * DEFAULT never does.
     */
    private fun canSubmit(): Boolean {
        val instant = GameVietnamBetChaseNumberActivity
        when (instant.betType) {
            BetType.MINIMUM_PROFIT -> {
                if (instant.minimumProfitability >
                    profitPercent
                ) {
                    return false
                }
            }

            BetType.MINIMUM_PROFIT_AMOUNT -> {
                if (instant.minimumProfitAmount >
                    instant.maxProfitAmount
                ) {
                    return false
                }
            }

            BetType.NOT_EXCEED_AMOUNT -> { }

            else -> return false
        }
        return true
    }

    private fun showAmountExceeded(percent: Int) {
        // Shown only while the activity's chase type is ADVANCED; otherwise nothing is displayed.
        if (GameVietnamBetChaseNumberActivity.chaseType ==
            GameVietnamBetChaseNumberActivity.ChaseType.ADVANCED) {
            showMessage(
                AppearanceManager.context.resources.getString(
                    R.string.chase_profitability_exceeded
                ) + " " + MoneyUtils.formatPlain(percent)
            )
        }
    }

    private fun showMinProfitAlert(index: Int) {
        if (GameVietnamBetChaseNumberActivity.chaseType ==
            GameVietnamBetChaseNumberActivity.ChaseType.ADVANCED) {
            // Reuses the one confirmDialog: a showing dialog is dismissed, then it is set up as a
            // single-button, non-cancelable message with the cap value appended.
            if (confirmDialog?.isShowing == true) {
                confirmDialog?.dismiss()
            }
            confirmDialog?.setTitleText(null)
            confirmDialog?.setMessage(
                AppearanceManager.context.resources.getString(
                    R.string.chase_multiple_exceeded
                ) + " " + MoneyUtils.formatPlain(index)
            )
            confirmDialog?.setNegativeText(null)
            // Confirming stops the refresh in setupChaseList from raising dialogs, since that
            // refresh is the only reader of showChaseDialog.
            confirmDialog?.setOnConfirmClickListener { _ ->
                showChaseDialog = false
                confirmDialog?.dismiss()
            }
            confirmDialog?.setCanceledOnTouchOutside(false)
            confirmDialog?.setCancelable(false)
            confirmDialog?.show()
        }
    }

    private fun showAdvancedDialog() {
        if (GameVietnamBetChaseNumberActivity.chaseType ==
            GameVietnamBetChaseNumberActivity.ChaseType.ADVANCED) {
            if (confirmDialog?.isShowing == true) {
                confirmDialog?.dismiss()
            }

            val title = null
            // The limit text is formatted with the activity's betLimitAmount. Without a context
            // the message is null.
            val message = context?.getString(R.string.chase_limit_exceeded)?.let {
                String.format(
                    it,
                    formatNumber(MoneyUtils.formatMoney(GameVietnamBetChaseNumberActivity.betLimitAmount))
                )
            }
            confirmDialog?.setTitleText(title)
            confirmDialog?.setMessage(message)
            confirmDialog?.setNegativeText(null)
            // Confirming clears the static limit flag, so the next buildSelection raises the
            // dialog only if the limit is reached again.
            confirmDialog?.setOnConfirmClickListener { _ ->
                limitReached = false
                confirmDialog?.dismiss()
            }
            confirmDialog?.setCanceledOnTouchOutside(false)
            confirmDialog?.setCancelable(false)
            confirmDialog?.show()
        }
    }

    /**
     * Takes a new turn list but only rebuilds when canSubmit passes. An empty selection map gets a
     * full refresh with dialogs. Otherwise turns are reselected without dialogs, and the adapter
     * gets only the new rows through updateData, with no new multiple map. A null map also takes
     * the second path, since its size check is not 0.
     */
    fun onGameChaseDataUpdated(gameChaseData: List<ChaseNumberOutput.ChaseData>) {
        chaseDataList = gameChaseData
        if (canSubmit()) {
            val select = adapter.selectMap
            if (select?.size == 0) {
                // 只有在沒有選項的情況下
                refreshChaseList(true)
            } else {
                // 有選項的情況下

                val data = copyChaseData(chaseDataList).toList()
                val newSelect = buildSelectionMap(data, GameVietnamBetChaseNumberActivity.betType)
                val newData = buildSelection(newSelect, data, GameVietnamBetChaseNumberActivity.betType, false)
                adapter.updateData(newData)
            }
        }
    }

    fun redisplayDialog() {
        // Dismisses and shows the same dialog again, with the same message; nothing happens if no
        // dialog is showing.
        if (confirmDialog?.isShowing == true) {
            confirmDialog?.dismiss()
            confirmDialog?.show()
        }
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Resource names are built from the skin style, and the card color falls back to 0 when
        // there is no context.
        binding.cvSettings.setCardBackgroundColor(
            context?.let {
                ColorResolver.getColorByName(it, "skinAccent${skinStyle}Select")
            } ?: 0
        )
        // Lowercasing uses Locale.ROOT so the drawable names do not change with the device
        // language.
        ColorResolver.setImageByName(
            binding.layoutCheck.ivCheck, "bg_radio_button_select_${skinStyle.lowercase(Locale.ROOT)}"
        )
        ColorResolver.setSkinBackground(binding.ivMinimumProfitability, "bg_radio_selector_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.ivMinimumProfitAmount, "bg_radio_selector_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.ivAmountNotExceed, "bg_radio_selector_${skinStyle.lowercase(Locale.ROOT)}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog must exist before initView, because the first list build in setupChaseList
        // can raise alerts.
        confirmDialog = ConfirmDialog(activity as GameVietnamBetChaseNumberActivity)

        // Reset so that a newly created view starts as unedited, which decides how validateInput
        // treats the profit-percent field.
        textChanged = false
        initView()
    }
}
