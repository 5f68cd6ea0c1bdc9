/*
 * Shows three tabs in one RecyclerView: bets awaiting their draw, paged bet records and chase
 * orders. The radio group decides which adapter rvRecords holds and asks BetRecordViewModel to
 * load that tab. The view model's flows fill all three adapters whatever tab is shown, but each
 * collector touches the empty label only while its adapter is the current one. Errors from any
 * load arrive on messages and go to showError, and the starting tab comes from the KEY_TYPE extra
 * that start writes.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.base.BaseActivity
import app.common.MoneyFormatter
import app.common.ToastUtils
import app.taldator.TaldaTorAdapter
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityBetRecordBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemChaseRecordBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemUnsettledOrderBinding
import ext.collectWithLifecycle
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.BettingRecordType
import app.game.bet.LotteryPages
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseRecordOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.settle.BetSettledOutputData

/**
 * The user's lottery bets: those waiting for their draw (a bet whose turn still takes bets can be
 * cancelled), all bet records page by page, and the chase orders (tap one for its issues).
 * Extra [KEY_TYPE]: the BettingRecordType tab to open on.
 */
class BetRecordActivity : BaseActivity() {

    private val binding by lazy { ActivityBetRecordBinding.inflate(layoutInflater) }
    private val viewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[BetRecordViewModel::class.java]
    }
    /**
     * The three adapters live as long as the screen and are swapped in and out of rvRecords, so
     * switching tabs keeps their rows.
     */
    private val recordsAdapter = TaldaTorAdapter { }
    private val unsettledAdapter = UnsettledAdapter()
    private val chaseAdapter = ChaseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.backButton.setOnClickListener { finish() }
        binding.rvRecords.layoutManager = LinearLayoutManager(this)
        binding.rvRecords.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reaching the bottom of the records list asks for the next page. loadRecords
                // ignores the call while a page is loading or when there is no next page, so
                // repeated scroll events do not load twice.
                if (recyclerView.adapter === recordsAdapter && !recyclerView.canScrollVertically(1)) viewModel.loadRecords(false)
            }
        })
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId -> showTab(checkedId) }

        viewModel.recordPages.collectWithLifecycle(this) { (first, cards) ->
            if (first) {
                if (cards.isEmpty()) recordsAdapter.clearRecords() else recordsAdapter.setData(cards)
            } else {
                recordsAdapter.appendRecords(cards)
            }
            // The empty label shows only for an empty first page, so an empty later page keeps the
            // existing rows visible.
            if (binding.rvRecords.adapter === recordsAdapter) showEmpty(first && cards.isEmpty())
        }
        viewModel.unsettled.collectWithLifecycle(this) { list ->
            if (list == null) return@collectWithLifecycle
            unsettledAdapter.items = list
            if (binding.rvRecords.adapter === unsettledAdapter) showEmpty(list.isEmpty())
        }
        viewModel.chases.collectWithLifecycle(this) { list ->
            if (list == null) return@collectWithLifecycle
            chaseAdapter.items = list
            if (binding.rvRecords.adapter === chaseAdapter) showEmpty(list.isEmpty())
        }
        viewModel.messages.collectWithLifecycle(this) { showError(it) }

        // A missing extra, or a name that is not a BettingRecordType, gives null, which opens the
        // waiting-bets tab.
        val type = intent.getStringExtra(KEY_TYPE)?.let { runCatching { BettingRecordType.valueOf(it) }.getOrNull() }
        // When this changes the checked button, the listener set above runs showTab, which shows
        // the tab and loads it; so the listener has to be set before this call.
        binding.radioGroup.check(
            when (type) {
                BettingRecordType.Settled, BettingRecordType.Details -> R.id.rbRecords
                BettingRecordType.Chase -> R.id.rbChase
                else -> R.id.rbUnsettled
            }
        )
    }

    private fun showTab(checkedId: Int) {
        // The label is hidden first, so the previous tab's empty state does not linger while the
        // new tab loads.
        showEmpty(false)
        when (checkedId) {
            R.id.rbRecords -> {
                binding.rvRecords.adapter = recordsAdapter
                // The records tab always reloads from the first page.
                viewModel.loadRecords(true)
            }
            R.id.rbChase -> {
                binding.rvRecords.adapter = chaseAdapter
                showEmpty(viewModel.chases.value?.isEmpty() == true) // a reply equal to the last one is not collected again
                viewModel.loadChases()
            }
            else -> {
                binding.rvRecords.adapter = unsettledAdapter
                showEmpty(viewModel.unsettled.value?.isEmpty() == true) // a reply equal to the last one is not collected again
                viewModel.loadUnsettled()
            }
        }
    }

    private fun showEmpty(empty: Boolean) {
        binding.tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
    }

    /**
     * Currency sign, a space, then the amount as MoneyFormatter formats it.
     */
    private fun money(amount: Double?) = "${AppConfigManager.currencySign} ${MoneyFormatter.format(amount)}"

    /** The bets waiting for their draw, each with its state and, while it may be, a cancel button. */
    private inner class UnsettledAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Every assignment rebinds the whole list.
         */
        var items: List<BetSettledOutputData> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = ItemUnsettledOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // The row binding is kept in the item view's tag and read back in onBindViewHolder.
            return object : RecyclerView.ViewHolder(item.root) {}.also { it.itemView.tag = item }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = holder.itemView.tag as ItemUnsettledOrderBinding
            val bet = items[position]
            item.tvOrderTitle.text = "${bet.gameName.orEmpty()}  ${bet.turnNum.orEmpty()}"
            item.tvOrderInfo.text = "${bet.playName.orEmpty()} ${bet.betInfo.orEmpty()}  ${money(bet.totalMoney)}"
            // Status 1 shows settled and 2 shows cancelled; any other value shows waiting. Only
            // status 0 gets the cancel button, so a status of, say, 3 shows waiting without one.
            item.tvOrderStatus.setText(
                when (bet.status) {
                    1 -> R.string.lottery_status_settled
                    2 -> R.string.lottery_status_cancelled
                    else -> R.string.lottery_status_waiting
                }
            )
            item.btnCancel.visibility = if (bet.status == 0) View.VISIBLE else View.GONE
            item.btnCancel.setOnClickListener {
                ToastUtils.show(this@BetRecordActivity, getString(R.string.lottery_cancelling))
                // After a successful cancel, the view model rewrites this bet in unsettled, and
                // the collector above rebinds the rows with the new status.
                viewModel.cancel(bet.orderNo.orEmpty())
            }
        }
    }

    /** The chase orders; tapping one opens its issues. */
    private inner class ChaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<ChaseRecordOutput.RowsData> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = ItemChaseRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return object : RecyclerView.ViewHolder(item.root) {}.also { it.itemView.tag = item }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = holder.itemView.tag as ItemChaseRecordBinding
            val chase = items[position]
            item.tvChaseTitle.text = "${chase.gameName.orEmpty()}  ${chase.playName.orEmpty()}"
            // Progress shows finished issues out of all issues, with a missing count shown as 0,
            // followed by the total money.
            item.tvChaseInfo.text = getString(R.string.lottery_chase_progress, chase.finishNum ?: 0, chase.num ?: 0, money(chase.totalMoney))
            item.tvChaseStatus.setText(
                when (chase.status) {
                    1 -> R.string.lottery_status_settled
                    2 -> R.string.lottery_status_cancelled
                    else -> R.string.lottery_status_chasing
                }
            )
            // A missing chase id is passed on as 0.
            holder.itemView.setOnClickListener { LotteryPages.openChaseDetail(this@BetRecordActivity, chase.id?.toLong() ?: 0L) }
        }
    }

    companion object {
        const val KEY_TYPE = "bet_record_type"

        /**
         * The type travels as its enum name, which onCreate turns back with valueOf.
         */
        fun start(context: Context, type: BettingRecordType) =
            context.startActivity(Intent(context, BetRecordActivity::class.java).putExtra(KEY_TYPE, type.name))
    }
}
