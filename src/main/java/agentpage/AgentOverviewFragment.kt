/*
 * Uses the activity-scoped AgentViewModel, so the chosen range and the last totals are still there
 * when the page's view is rebuilt. Setup marks the button whose preset matches viewModel.range,
 * shows that range and collects overviewFlow, but sends no request itself. A button tap marks
 * itself, shows its range and asks for that range's totals.
 */
package agentpage

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.common.formatAmount
import bt.AppComponent
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentAgentOverviewBinding
import delegate.LazyProperty
import delegate.getValue
import ext.collectWithLifecycle
import hx.BaseBindingFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.common.ToastUtils

/**
 * The dashboard's first page: the agent's totals (new members, depositors, bettors, deposits, bets,
 * commission) over the range chosen with its buttons (today, the last 7 days, this month). It
 * shares the activity's AgentViewModel, whose loadData() asked for today's totals.
 */
class AgentOverviewFragment : BaseBindingFragment<FragmentAgentOverviewBinding>() {

    override val binding: FragmentAgentOverviewBinding by LazyProperty { _: Fragment ->
        FragmentBindingFactory.create(this, FragmentAgentOverviewBinding::class.java, null, false, BindingMode.INFLATE)
    }
    /**
     * The provider is built on the activity, so every page that takes AgentViewModel this way gets
     * the same instance.
     */
    private val viewModel: AgentViewModel by LazyProperty { _: Fragment ->
        ViewModelProvider(requireActivity(), AppComponent.get()).get(AgentViewModel::class.java)
    }

    override fun FragmentAgentOverviewBinding.setupView() {
        val buttons = listOf(btnToday, btnWeek, btnMonth)
        // Shared by the three buttons: mark the tapped one, show the range text, then request the
        // totals.
        fun choose(button: View, range: AgentViewModel.DateRange) {
            buttons.forEach { it.isSelected = it === button }
            showRange(range)
            viewModel.loadOverview(range)
        }
        btnToday.setOnClickListener { choose(it, AgentViewModel.DateRange.lastDays(1)) }
        btnWeek.setOnClickListener { choose(it, AgentViewModel.DateRange.lastDays(7)) }
        btnMonth.setOnClickListener { choose(it, AgentViewModel.DateRange.thisMonth()) }
        val current = viewModel.range
        // Gives the index of the matching preset, or -1 if none matches. Ranges are compared by
        // day text because each Date keeps the time it was made.
        val shown = listOf(AgentViewModel.DateRange.lastDays(1), AgentViewModel.DateRange.lastDays(7), AgentViewModel.DateRange.thisMonth())
            .indexOfFirst { it.startText() == current.startText() && it.endText() == current.endText() }
        // maxOf falls back to the today button when no preset matches. On the first of a month,
        // thisMonth and lastDays(1) give the same texts, and today wins because it comes first.
        buttons.forEachIndexed { i, button -> button.isSelected = i == maxOf(shown, 0) }
        showRange(viewModel.range)

        viewModel.overviewFlow().collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Success -> result.data.t?.let { stats ->
                    tvRegisterNum.text = stats.registerNum.toString()
                    tvRechargeNum.text = stats.rechargeNum.toString()
                    tvBetNum.text = stats.betNum.toString()
                    tvRechargeAmount.text = stats.rechargeAmount.formatAmount()
                    tvBetAmount.text = stats.betAmount.formatAmount()
                    tvCommission.text = stats.commission.formatAmount()
                }
                is RepoApiResult.Error -> ToastUtils.show(context, result.error.msg)
                else -> Unit
            }
        }
    }

    private fun showRange(range: AgentViewModel.DateRange) {
        binding.tvRange.text = getString(R.string.agent_range_text, range.startText(), range.endText())
    }
}
