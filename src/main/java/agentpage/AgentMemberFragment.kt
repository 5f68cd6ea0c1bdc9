/*
 * One fragment serves two dashboard pages, chosen by the byMonth argument from newInstance.
 * setupView sets the shared header, collects the matching AgentViewModel flow, then sends the
 * first request. Each success becomes a totals line plus four strings per row; an error shows a
 * toast. In month mode the chosen month lives in a Calendar field, which changeMonth moves and
 * sends to the view model as yyyy-MM. RowAdapter only places strings in columns, so both modes
 * share one row layout.
 */
package agentpage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ToastUtils
import app.common.formatAmount
import bt.AppComponent
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.AgentMemberBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemAgentRowBinding
import delegate.LazyProperty
import delegate.getValue
import ext.collectWithLifecycle
import hx.BaseBindingFragment
import hx.BindingMode
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.FragmentViewModelGetter
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.MemberPageFactory
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The dashboard's member pages: all the agent's members (level, bets, commission), or with
 * byMonth each member's deposits, bets and commission of one month, chosen with the month bar.
 * Each page has its own AgentViewModel.
 */
class AgentMemberFragment : BaseBindingFragment<AgentMemberBinding>() {

    override val binding: AgentMemberBinding by LazyProperty { fragment: Fragment ->
        MemberPageFactory(this, null, false, BindingMode.INFLATE).invoke(fragment) as AgentMemberBinding
    }
    private val viewModel: AgentViewModel by LazyProperty(FragmentViewModelGetter(this, AppComponent.get()))
    private val rowAdapter = RowAdapter()
    /**
     * Starts at the current time; changeMonth(0) during setup then shows and loads this month.
     */
    private val month: Calendar = Calendar.getInstance()

    /**
     * Read from the arguments on each access; a fragment made without newInstance shows the member
     * list.
     */
    private val byMonth: Boolean get() = arguments?.getBoolean(KEY_BY_MONTH) == true

    override fun AgentMemberBinding.setupView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = rowAdapter
        header.tvCol1.setText(R.string.agent_col_member)
        header.tvCol3.setText(R.string.agent_bet_amount)
        header.tvCol4.setText(R.string.agent_commission)
        if (byMonth) {
            header.tvCol2.setText(R.string.agent_recharge_amount)
            monthBar.isVisible = true
            btnPrev.setOnClickListener { changeMonth(-1) }
            btnNext.setOnClickListener { changeMonth(1) }
            viewModel.monthFlow().collectWithLifecycle(viewLifecycleOwner) { result ->
                when (result) {
                    is RepoApiResult.Success -> {
                        val totals = result.data.other
                        tvTotals.text = getString(
                            R.string.agent_month_totals, totals?.rechargeAmount.formatAmount(),
                            totals?.betAmount.formatAmount(), totals?.commission.formatAmount()
                        )
                        // Each row becomes name, deposits, bets and commission, in the header's
                        // column order; a null row list shows the empty text.
                        show(result.data.rows.orEmpty().map {
                            listOf(it.userName.orEmpty(), it.rechargeAmount.formatAmount(), it.betAmount.formatAmount(), it.commission.formatAmount())
                        })
                    }
                    is RepoApiResult.Error -> ToastUtils.show(context, result.error.msg)
                    else -> Unit
                }
            }
            // Step 0 keeps the month, so this shows the current month and sends the first month
            // request after the collector is set up.
            changeMonth(0)
        } else {
            header.tvCol2.setText(R.string.agent_col_level)
            viewModel.lowerFlow().collectWithLifecycle(viewLifecycleOwner) { result ->
                when (result) {
                    is RepoApiResult.Success -> {
                        val totals = result.data.other
                        tvTotals.text = getString(
                            R.string.agent_member_totals, totals?.lowerNum ?: 0,
                            totals?.betAmount.formatAmount(), totals?.commission.formatAmount()
                        )
                        show(result.data.rows.orEmpty().map {
                            // The same four columns, with the level second to match this mode's
                            // header.
                            listOf(it.userName.orEmpty(), it.level.toString(), it.betAmount.formatAmount(), it.commission.formatAmount())
                        })
                    }
                    is RepoApiResult.Error -> ToastUtils.show(context, result.error.msg)
                    else -> Unit
                }
            }
            // Only the first page is asked for, up to PAGE_SIZE members; each result replaces what
            // is shown.
            viewModel.loadLower(pageSize = PAGE_SIZE)
        }
    }

    /** Moves the month by [step] (never past this month) and asks for its figures. */
    private fun changeMonth(step: Int) {
        // Works on a copy, so a refused step leaves month unchanged.
        val next = (month.clone() as Calendar).apply { add(Calendar.MONTH, step) }
        // A future month is refused: from this month, +1 lands after now and returns, so Next does
        // nothing; -1 always passes.
        if (next.after(Calendar.getInstance())) return
        month.time = next.time
        // Locale.US keeps the text in the fixed yyyy-MM form whatever the device language, since
        // loadByMonth sends it as the month parameter.
        val text = SimpleDateFormat("yyyy-MM", Locale.US).format(month.time)
        binding.tvMonth.text = text
        viewModel.loadByMonth(text)
    }

    private fun show(rows: List<List<String>>) {
        rowAdapter.submit(rows)
        // The empty text shows when a result has no rows.
        binding.tvEmpty.isVisible = rows.isEmpty()
    }

    /**
     * Each row must hold at least four strings, since cells 0 to 3 are read.
     */
    private class RowAdapter : RecyclerView.Adapter<RowAdapter.Holder>() {
        private var rows: List<List<String>> = emptyList()

        class Holder(val binding: ItemAgentRowBinding) : RecyclerView.ViewHolder(binding.root)

        fun submit(list: List<List<String>>) {
            rows = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemAgentRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val cells = rows[position]
            with(holder.binding) {
                tvCol1.text = cells[0]
                tvCol2.text = cells[1]
                tvCol3.text = cells[2]
                tvCol4.text = cells[3]
            }
        }
    }

    companion object {
        private const val KEY_BY_MONTH = "byMonth"
        private const val PAGE_SIZE = 100

        fun newInstance(byMonth: Boolean) = AgentMemberFragment().apply { arguments = bundleOf(KEY_BY_MONTH to byMonth) }
    }
}
