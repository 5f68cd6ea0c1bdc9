package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.appearance.ThemeManager
import app.common.MoneyFormatter
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.BottomBetBinding
import ext.collectWithLifecycle
import hx.BindingMode
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import livegame.LiveGameViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager

/**
 * The bet panel under a live game: chips (the stake of one bet), the multiple, the picks' count
 * and stake, and the bet button, which checks the balance and the play's limit and then opens the
 * chase-number page. The picks are made on the game page, in the activity's LiveGameViewModel.
 */
class BottomBetFragment : Fragment(), TextWatcher {

    private var binding: BottomBetBinding? = null
    private val gameViewModel: LiveGameViewModel by lazy { ActivityViewModelGetter(this).invoke(this) }

    /** The multiple typed in the panel. */
    var currentBet: Int = 1

    /** The tapped chip's value; outside the "cn" theme the first chip (1) starts picked. */
    private var chipAmount: Int = if (ThemeManager.currentTheme() == "cn") 0 else 1
    private var betConditionSatisfied = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentBindingCreator(this, container ?: FrameLayout(inflater.context), false, BindingMode.INFLATE).invoke(this)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        b.rvChips.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        b.rvChips.addItemDecoration(BetItemSpacingDecoration(b.rvChips))
        b.rvChips.post(SetupChipAdapterTask(b.rvChips, b.rvChips, this, b))

        val multiple = SystemSettingsManager.getBetMultiple()
        currentBet = multiple.toIntOrNull() ?: 1
        b.etBetMultiple.setText(multiple)
        b.etBetMultiple.addTextChangedListener(this)

        b.btnBet.setOnClickListener { v ->
            val play = gameViewModel.getCurrentGamePlay()
            val data = play?.subPlays?.firstOrNull { it.betInfoList.isNotEmpty() } ?: play?.subPlays?.firstOrNull()
            viewLifecycleOwner.lifecycleScope.launch {
                if (data == null) showBetToast(v, this@BottomBetFragment) else betClick(this@BottomBetFragment, data, v)
            }
        }

        gameViewModel.selectionFlow.collectWithLifecycle(viewLifecycleOwner) { checkBetCondition(this, b) }
        if (gameViewModel.getCurrentGamePlay() == null) gameViewModel.loadPlays()
        // the bet button checks the stake against the balance
        if (LoginManager.isLogin()) UserDataManager.userMoney.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onDestroyView() {
        binding?.etBetMultiple?.removeTextChangedListener(this)
        binding = null
        super.onDestroyView()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val b = binding ?: return
        currentBet = s?.toString()?.toLongOrNull()?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt() ?: 0
        viewLifecycleOwner.lifecycleScope.launch { refreshBetInput(b, 0, false, false) }
    }

    /** The typed multiple as the field shows it. */
    fun formatBet(bet: String): String = bet.toLongOrNull()?.toString() ?: ""

    fun refreshBetState(binding: BottomBetBinding) {
        SystemSettingsManager.setBetMultiple(binding.etBetMultiple.text.toString())
        loadBetData(this, binding)
    }

    companion object {

        /** A chip was tapped: it stakes [chipAmount] on each bet. */
        fun placeBet(fragment: BottomBetFragment, bet: BottomBetBinding, chipAmount: Int) {
            fragment.chipAmount = chipAmount
            loadBetData(fragment, bet)
        }

        /** Shows the picks' count and stake; the bet button is on once the picks make a bet. */
        fun loadBetData(fragment: BottomBetFragment, bet: BottomBetBinding) {
            val play = fragment.gameViewModel.getCurrentGamePlay()
            val count = play?.betCount ?: 0
            val total = play?.getTotalBetMoney(getBetAmount(fragment)) ?: 0.0
            val text = SpannableStringBuilder(fragment.getString(R.string.live_bet_summary, count, MoneyFormatter.format(total)))
            bet.btnBet.alpha = if (fragment.betConditionSatisfied) 1f else 0.5f
            fragment.viewLifecycleOwner.lifecycleScope.launch { updateBetText(bet, text) }
        }

        fun getGameViewModel(fragment: BottomBetFragment): LiveGameViewModel = fragment.gameViewModel

        /** The stake of one bet: the chip times the multiple (at least 1). */
        fun getBetAmount(fragment: BottomBetFragment): Long = fragment.chipAmount.toLong() * fragment.currentBet.coerceAtLeast(1)

        fun setBetConditionSatisfied(fragment: BottomBetFragment, satisfied: Boolean) {
            fragment.betConditionSatisfied = satisfied
        }
    }
}
