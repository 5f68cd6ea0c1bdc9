package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityGameVietnamBetChaseNumberBinding
import ext.collectWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.advanced.ChaseNumberTypeAdvancedFragment
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.VietnamGameManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.GameTimeRepository
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.Bet
import viewmodel.MainViewModel

/**
 * The chase page: a bet of the lottery page placed on several coming issues, planned by the advanced
 * chase (ChaseNumberTypeAdvancedFragment). It loads the coming issues (GameTimeApi next60) and keeps
 * the plan's settings in its companion, where the plan reads them.
 */
open class GameVietnamBetChaseNumberActivity : BaseActivity() {

    enum class ChaseType { ADVANCED }

    interface ChaseListener {
        fun onVisibilityChanged(visibility: Boolean)
        fun onTotalChanged()
        fun onLoadingChanged(loading: Boolean)
        fun onScrollRequested(position: Int)
    }

    interface SelectListener {
        fun onIndexChanged(index: Int)
    }

    private val binding by lazy { ActivityGameVietnamBetChaseNumberBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.backButton.setOnClickListener { finish() }
        binding.tvTitle.text = getString(R.string.lottery_chase_title, intent.getStringExtra(KEY_TITLE).orEmpty())
        ViewModelProvider(this)[MainViewModel::class.java].loadingFlow.collectWithLifecycle(this) { loadingDialog.setShowing(it) }
        if (savedInstanceState == null) loadIssues()
    }

    /** The coming issues of the game, then the plan over them. */
    private fun loadIssues() {
        val gameId = GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)?.gameId ?: return
        loadingDialog.setShowing(true)
        lifecycleScope.launch(Dispatchers.IO) {
            val result = try {
                AppViewModelFactory.getInstance().provide(GameTimeRepository::class.java).next60GameTime(gameId.toString()).body()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { loadingDialog.setShowing(false); showError(e.toErrorOutput()) }
                return@launch
            }
            withContext(Dispatchers.Main) {
                loadingDialog.setShowing(false)
                if (result?.success != true) {
                    showError(result?.errorOutput)
                    return@withContext
                }
                val issues = result.rows.orEmpty()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.chase_container, ChaseNumberTypeAdvancedFragment().setChaseData(issues))
                    .commitAllowingStateLoss()
            }
        }
    }

    companion object {
        const val KEY_TITLE = "chase_title"

        var chaseType = ChaseType.ADVANCED
        var betType = ChaseNumberTypeAdvancedFragment.BetType.MINIMUM_PROFIT

        /** What one multiple of the chased bet stakes and what it wins. */
        var betAmount: Long = 0L
        var winAmount: Long = 0L

        /** The plan's settings: % profit, profit, most to stake, issues, stop after a win (1). */
        var minimumProfitability: Long = 50L
        var minimumProfitAmount: Long = 10L
        var notExceedAmount: Long = 1_000L
        var chaseTurns: Int = 10
        var winStop: Int = 1

        /** Limits: the largest profit to ask for, the multiple of one issue and of all issues, the most to stake. */
        var maxProfitAmount: Long = 1_000_000L
        var maxMultiple: Int = 10_000
        var maxTotalMultiple: Int = 100_000
        var betLimitAmount: Long = 10_000_000L

        /**
         * Opens the chase page for one bet of the lottery page (its play, content, stake of one
         * multiple and odd).
         */
        fun start(context: Context, bet: Bet, gameName: String) {
            val money = bet.money.toLong().coerceAtLeast(1L)
            betAmount = money
            winAmount = (money * (bet.odds.toDoubleOrNull() ?: 0.0)).toLong()
            VietnamGameManager.betAmountNum = 1L
            VietnamGameManager.minMoneyEachChase = money
            GameConfigManager.nowGameData = bet.playCode to GameConfigManager.NowSubPlay(bet.betInfo)
            context.startActivity(Intent(context, GameVietnamBetChaseNumberActivity::class.java).putExtra(KEY_TITLE, gameName))
        }
    }
}
