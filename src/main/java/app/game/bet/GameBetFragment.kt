/*
 * Runs the lottery page for the game whose code is GameConfigManager.lastGameCode. onViewCreated
 * wires views and models and starts flow collection in observe. onResume starts loading, polling
 * and a one-second tick that runs ConditionalRunCoroutine and UpdateStateCoroutine on the main
 * thread, and onPause stops all of these. The held GameTimeOutput, the timeRefreshing flag and the
 * sound control are shared with the page's helpers through plain accessors. When lastGameCode
 * changes elsewhere, the page notices on resume or when shown again, and replaces itself with a
 * new instance.
 */
package app.game.bet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.solrinia.SolriNiaAdapter
import game.wingo.probability.ProbabilityTagAdapter
import kotlinx.coroutines.flow.combine
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.ProbabilityType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.dialog.WingoRandomNumberDialogFragment
import wingo.TagItem
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.GameVietnamBetChaseNumberActivity
import app.account.AppViewModelFactory
import app.account.GameFunnyViewModel
import app.account.LotteryViewModel
import app.account.RechargeViewModel
import app.bet.result.EditableBetDialog
import app.common.MoneyFormatter
import app.common.ToastUtils
import app.dialog.ChangeGameDialog
import app.dialog.CustomDialog
import app.dialog.MaxRewardNoticeDialog
import app.dialog.PlayMessageDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.gameplayMaxRewardNotices
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameplayMaxRewardNoticeEvent
import app.gameplay.GamePlayOddsPresenter
import app.sound.SoundEffectPlayer
import base.BaseFragment
import betting.BetPresenter
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentGameBetBinding
import countdown.CountDownPanel
import delegate.ViewBindingProperty
import delegate.getValue
import ext.collectWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.PromotionCategoryListener
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PlayManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeOutput
import play.PlayRepository
import viewmodel.MainViewModel
import wm.StringRes

/**
 * The lottery page of the game GameConfigManager.lastGameCode: the current turn and its countdown
 * (CountDownPanel), the last draw, the game's plays with their odds, and the bet panel (stake
 * chips, multiple, bet). Betting opens the confirm dialog (EditableBetDialog); the game name
 * switches game (ChangeGameDialog).
 */
class GameBetFragment : BaseFragment() {

    /**
     * A single factory is shared by the providers below.
     */
    private val factory: ViewModelProvider.Factory = AppViewModelFactory.getInstance()

    private val binding: FragmentGameBetBinding by ViewBindingProperty { f: Fragment ->
        FragmentGameBetBinding.inflate(f.layoutInflater)
    }
    /**
     * Each delegate builds its object on first access through the given provider and casts it. The
     * cast throws if the provider yields another type.
     */
    private val lotteryViewModel: LotteryViewModel by ViewBindingProperty { f: Fragment ->
        CountDownPanel.CountDownViewModelProvider(f, factory).invoke(f) as LotteryViewModel
    }
    private val funnyViewModel: GameFunnyViewModel by ViewBindingProperty { f: Fragment ->
        FragmentEventViewModelProvider(f, factory).invoke(f) as GameFunnyViewModel
    }
    private val presenter: BetPresenter by ViewBindingProperty { f: Fragment ->
        FragmentViewModelProvider(f, factory).invoke(f) as BetPresenter
    }
    private val playRepository: PlayRepository by ViewBindingProperty { f: Fragment ->
        FragmentAuViewModelProvider(f, factory).invoke(f) as PlayRepository
    }
    private val rechargeViewModel: RechargeViewModel by ViewBindingProperty { f: Fragment ->
        ActivityViewModelProvider(f).invoke(f) as RechargeViewModel
    }
    /**
     * This model is scoped to the activity, so every fragment of that activity gets the same
     * instance.
     */
    private val mainViewModel: MainViewModel by ViewBindingProperty { f: Fragment ->
        ViewModelProvider(f.requireActivity())[MainViewModel::class.java]
    }

    private val countDownPanel = CountDownPanel()
    private val playersAdapter = SolriNiaAdapter()
    private val probabilityAdapter = ProbabilityTagAdapter()
    private lateinit var playAdapter: GamePlayOddsPresenter
    /**
     * The turn time last handed in through setGameTimeOutput. needsStateUpdate and updateState
     * read its betEndTime.
     */
    private var gameTime: GameTimeOutput? = null
    /**
     * Changed through setTimeRefreshing and cleared by updateState once the held turn is open
     * again. While it is true, needsStateUpdate answers false, so the next turn is not asked for
     * twice.
     */
    private var timeRefreshing = false
    /**
     * The per-second loop started in onResume and cancelled in onPause.
     */
    private var tickJob: Job? = null
    private var soundControl: DrawSoundControl? = null
    /**
     * The turn of the draw last shown. It stays null until the first draw, so that draw is never
     * taken as a new one.
     */
    private var shownTurn: String? = null
    /**
     * The game code this view was built for, compared with lastGameCode to decide whether to
     * reload.
     */
    private var loadedGameCode: String? = null
    /**
     * The notice dialog currently on screen, kept so that only one shows at a time.
     */
    private var maxRewardDialog: MaxRewardNoticeDialog? = null

    /**
     * Looked up on every access, so once lastGameCode changes it already names the new game, even
     * before the reload.
     */
    private val game: NavGameInfoOutput.Game?
        get() = GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)

    // ---- what the page's pieces (app/game/bet) call ----

    fun setGameTimeOutput(output: GameTimeOutput?) {
        gameTime = output
    }

    fun gameTimeOutput(): GameTimeOutput? = gameTime

    fun countDownView(): CountDownPanel = countDownPanel

    fun betPresenter(): BetPresenter = presenter

    fun gameFunnyModel(): GameFunnyViewModel = funnyViewModel

    fun playControl(): DrawSoundControl? = soundControl

    fun isTimeRefreshing(): Boolean = timeRefreshing

    fun setTimeRefreshing(refreshing: Boolean) {
        timeRefreshing = refreshing
    }

    /** Betting on the turn held has closed, so the next turn's time is due. */
    fun needsStateUpdate(): Boolean {
        // With no turn held there is nothing to close, so the answer is false.
        val betEnd = gameTime?.t?.betEndTime ?: return false
        // Server time is taken as device time minus getDiffTime. For example, device time 10 000,
        // diff 500 and betEnd 9 400 give 9 500 ≥ 9 400, so the answer is true unless a refresh is
        // already pending.
        return !timeRefreshing && System.currentTimeMillis() - UserDataManager.getDiffTime() >= betEnd
    }

    // ---- the page ----

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val game = game
        // Recorded so that onResume and onHiddenChanged can tell when another game has been
        // chosen.
        loadedGameCode = GameConfigManager.lastGameCode
        binding.tvGameName.text = game?.name.orEmpty()
        binding.tvGameName.setOnClickListener { showChangeGame() }
        binding.btnResults.setOnClickListener { LotteryPages.openResults(requireContext()) }
        binding.btnRecords.setOnClickListener { LotteryPages.openRecords(requireContext()) }
        binding.btnChase.setOnClickListener { LotteryPages.openChase(requireContext()) }

        countDownPanel.attach(this, binding.countDownContainer, factory)

        // Odds are looked up by key in PlayManager.variableOdds. The selection callback runs in
        // the view's lifecycle scope, so it stops with the view.
        playAdapter = GamePlayOddsPresenter(
            viewLifecycleOwner.lifecycleScope,
            { PlayManager.variableOdds[it] },
            { viewLifecycleOwner.lifecycleScope.launch { DelayThenSelectCoroutine(0L, this@GameBetFragment).invoke(this) } },
            { name -> PlayMessageDialog(requireContext()).apply { setPlayName(name) }.show() },
        )
        // The spans come from the adapter, which decides how many of the five columns each row
        // takes.
        binding.rvPlays.layoutManager = GridLayoutManager(requireContext(), PLAY_COLUMNS).apply {
            spanSizeLookup = playAdapter.spanSizeLookup(PLAY_COLUMNS)
        }
        binding.rvPlays.adapter = playAdapter

        // If no game is found, the presenter gets 0.
        presenter.gameId = game?.gameId?.toInt() ?: 0
        presenter.summary.observe(viewLifecycleOwner, LiveDataObserverAdapter { showSummary(it as BetPresenter.BetSummary) })
        presenter.styleEvents.observe(viewLifecycleOwner, ResultObserver())
        binding.chipSelector.listener = SelectorChipCallback(this)
        binding.chipSelector.setValues(CHIP_VALUES)
        binding.etMultiple.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text that is not an int gives 1. For example, "" gives 1, "12" gives 12 and
                // "99999999999" gives 1, because toIntOrNull returns null on overflow.
                // selectPending then runs with the new multiple.
                presenter.multiple = s.toString().toIntOrNull() ?: 1
                presenter.selectPending()
            }
        })
        binding.btnChaseBet.setOnClickListener {
            val bet = presenter.firstPendingBet()
            // The checks run in order: nothing picked shows a toast, then a logged-out user is
            // sent to login, and only then does the chase page open with the first pending bet.
            when {
                bet == null -> ToastUtils.show(context, getString(StringRes.betNotSelected), 0, Gravity.BOTTOM)
                !LoginManager.isLogin() -> app.common.NavigationHelper.openLogin(context, true)
                else -> GameVietnamBetChaseNumberActivity.start(requireContext(), bet, game?.name.orEmpty())
            }
        }
        binding.btnBet.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch { DelayThenRunCoroutine(0L, this@GameBetFragment).invoke(this) }
        }

        binding.rvUnsettled.layoutManager = LinearLayoutManager(requireContext())
        binding.rvUnsettled.adapter = playersAdapter

        // Only Wingo games get the sound and draw control panel, the draw show and the number
        // probability strip.
        if (game?.cateCode == WINGO) {
            soundControl = DrawSoundControl(requireContext(), SoundEffectPlayer()).apply {
                onPlayingChanged = { playing -> showDrawShow(playing) }
            }
            binding.controlPanel.visibility = View.VISIBLE
            binding.controlPanel.listener = ControlPanelListener(this)
            // The draw show starts playing when the page opens, matching DrawSoundControl's
            // initial playing = true.
            showDrawShow(true)
            binding.rvProbability.visibility = View.VISIBLE
            binding.rvProbability.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            binding.rvProbability.adapter = probabilityAdapter
        }

        observe()
        playRepository.loadPlays(game?.code)
    }

    private fun observe() {
        val owner = viewLifecycleOwner
        // Every collection here is tied to the view's lifecycle owner.
        playRepository.playDataFlow.collectWithLifecycle(owner) { data ->
            presenter.playData = data
            playAdapter.setPlayData(data)
            presenter.selectPending()
        }
        lotteryViewModel.lotteryFlow.collectWithLifecycle(owner) { state ->
            if (state is LotteryViewModel.LotteryState.Lottery) showLastDraw(state)
        }
        // combine emits once both flows have a value, then again whenever either one changes. Each
        // list holds the placed bets first, followed by the other entries.
        combine(lotteryViewModel.resultFlow(), lotteryViewModel.lastLotteryData) { placed, coming -> placed + coming }
            .collectWithLifecycle(owner) { bets ->
                playersAdapter.submitList(bets)
                countDownPanel.showBets(bets)
            }
        if (game?.cateCode == WINGO) {
            lotteryViewModel.numberStats20.collectWithLifecycle(owner) { stats ->
                val tags = hotCold(stats)
                playAdapter.hotColdTags = tags
                // Numbers are listed in ascending order. A number without a hot or cold tag shows
                // as IDLE.
                probabilityAdapter.submitList(stats.toSortedMap().map { (number, count) ->
                    TagItem(number.toString(), tags[number.toString()] ?: ProbabilityType.IDLE, count)
                })
            }
        }
        funnyViewModel.gameTimeFlow.collectWithLifecycle(owner) { output ->
            ApplyGameTimeCoroutine(output, this@GameBetFragment).invoke(viewLifecycleOwner.lifecycleScope)
        }
        funnyViewModel.refreshFlow.collectWithLifecycle(owner) {
            // Null values on this flow are ignored.
            if (it != null) refreshState(this@GameBetFragment)
        }
        presenter.requests.collectWithLifecycle(owner) { onBetRequest(it) }
        rechargeViewModel.message.collectWithLifecycle(owner) { ToastUtils.show(context, it) }
        mainViewModel.messageFlow.collectWithLifecycle(owner) { CustomDialog.showError(requireContext(), it) }
        UserDataManager.userBalanceFlow.collectWithLifecycle(owner) { showBalance() }
    }

    override fun onStart() {
        super.onStart()
        // Calling the handler right after registering shows notices that were queued while the
        // page was stopped, without waiting for a new event.
        EventBus.getDefault().register(this)
        onMaxRewardNotice(GameplayMaxRewardNoticeEvent())
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** A bet reached its play's largest reward: the notices are shown one after the other. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMaxRewardNotice(event: GameplayMaxRewardNoticeEvent) {
        // While one notice is on screen, further events are ignored. Otherwise the first notice in
        // gameplayMaxRewardNotices is shown, and an empty list shows nothing.
        if (maxRewardDialog?.isShowing == true) return
        val notice = gameplayMaxRewardNotices.firstOrNull() ?: return
        maxRewardDialog = MaxRewardNoticeDialog(requireContext(), notice).also { it.show() }
    }

    override fun onResume() {
        super.onResume()
        // The game changed while the page was away. The page rebuilds instead of restarting its
        // loading for the old game.
        if (loadedGameCode != GameConfigManager.lastGameCode) {
            reload()
            return
        }
        showBalance()
        // The balance is only fetched when logged in, and the flow runs in the fragment's
        // lifecycle scope.
        if (LoginManager.isLogin()) UserDataManager.getUserMoney().launchIn(lifecycleScope)
        lotteryViewModel.getGameTime()
        lotteryViewModel.startPolling()
        lotteryViewModel.startTimer()
        funnyViewModel.getGameTime()
        funnyViewModel.getLastLotteryProcess3(true)
        lotteryViewModel.refreshHistory()
        lotteryViewModel.loadPlayersBets()
        // The loop waits on a background dispatcher and does its work on Main. Because each pass
        // delays first, the first tick comes one second after resume.
        tickJob = lifecycleScope.launch(Dispatchers.Default) {
            while (isActive) {
                delay(TICK_MILLIS)
                withContext(Dispatchers.Main) {
                    ConditionalRunCoroutine(this@GameBetFragment).invoke(this)
                    UpdateStateCoroutine(this@GameBetFragment).invoke(this)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        tickJob?.cancel()
        // Cleared so that the next onResume starts a fresh loop.
        tickJob = null
        lotteryViewModel.cancelRefresh()
        lotteryViewModel.cancelJobs()
    }

    private fun showBalance() {
        // A logged-out user sees an empty balance.
        binding.tvBalance.text = if (LoginManager.isLogin()) {
            "${AppConfigManager.currencySign} ${MoneyFormatter.format(UserDataManager.getMoney())}"
        } else ""
    }

    private fun showSummary(summary: BetPresenter.BetSummary) {
        binding.tvBetSummary.text = getString(R.string.lottery_bet_summary, summary.count, MoneyFormatter.format(summary.total))
    }

    private fun showLastDraw(state: LotteryViewModel.LotteryState.Lottery) {
        binding.tvLastTurn.text = GameConfigManager.gameTurnNumFormatByHighLevel(state.turn, game?.gameId?.toInt())
        // The balls are rebuilt on every emission, one TextView per drawn number.
        binding.llLastNumbers.removeAllViews()
        state.lotteryNumbers.forEach { number ->
            binding.llLastNumbers.addView(TextView(requireContext()).apply {
                text = number
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.lottery_ball)
                minWidth = resources.getDimensionPixelSize(R.dimen.lottery_ball_size)
            })
        }
        // A new draw needs a non-empty turn, an earlier shown turn, and a turn that differs from
        // it. For example, null to "124" is not new, "123" to "124" is new, and "124" to "124" is
        // not new.
        if (state.turn.isNotEmpty() && shownTurn != null && shownTurn != state.turn) {
            // a new draw: the recent draws, their statistics and the players' bets follow it
            lotteryViewModel.onNewDraw()
            lotteryViewModel.loadPlayersBets()
            // The result view only appears for a draw of six numbers.
            if (state.lotteryNumbers.size == 6) {
                binding.diffResultView.showResult(game?.name.orEmpty(), lotteryViewModel.getLastLotteryData())
                binding.diffResultView.visibility = View.VISIBLE
            }
        }
        // The turn is recorded even for the first draw, so that the next turn change counts as
        // new.
        shownTurn = state.turn
    }

    private fun onBetRequest(request: BetPresenter.BetRequest) {
        when (request) {
            BetPresenter.BetRequest.NothingPicked ->
                ToastUtils.show(context, getString(StringRes.betNotSelected), 0, Gravity.BOTTOM)

            is BetPresenter.BetRequest.OverBalance ->
                CustomDialog.showError(requireContext(), getString(StringRes.insufficientBalance))

            is BetPresenter.BetRequest.Ready -> {
                // Login is checked only when a bet is ready, after the empty-pick and balance
                // cases.
                if (!LoginManager.isLogin()) {
                    app.common.NavigationHelper.openLogin(context, true)
                    return
                }
                val dialog = EditableBetDialog()
                dialog.playCode = request.bets.firstOrNull()?.playCode
                // A missing or non-numeric turn gives issue number 0.
                dialog.issueNo = gameTime?.t?.turnNum?.toLongOrNull() ?: 0L
                dialog.totalMoney = request.total
                dialog.selectedBets.addAll(request.bets)
                dialog.setOnConfirmed {
                    viewLifecycleOwner.lifecycleScope.launch { DelayThenAwaitCoroutine(0L, this@GameBetFragment).invoke(this) }
                    showBalance()
                    lotteryViewModel.loadPlayersBets()
                }
                dialog.show(childFragmentManager, EditableBetDialog::class.java.simpleName)
            }
        }
    }

    /** The Wingo draw show (the drawing overlay) while the control panel lets it play. */
    private fun showDrawShow(playing: Boolean) {
        val fm = childFragmentManager
        // The draw show is found by its container. It is added only when absent and removed only
        // when present, so repeated calls never stack copies. commitAllowingStateLoss lets this
        // run even after state is saved.
        val shown = fm.findFragmentById(R.id.wingoContainer)
        if (playing && shown == null) {
            fm.beginTransaction().add(R.id.wingoContainer, WingoRandomNumberDialogFragment()).commitAllowingStateLoss()
        } else if (!playing && shown != null) {
            fm.beginTransaction().remove(shown).commitAllowingStateLoss()
            binding.wingoContainer.visibility = View.GONE
        }
    }

    private fun showChangeGame() {
        val dialog = ChangeGameDialog()
        dialog.setNowGameName(game?.name.orEmpty())
        dialog.setOnSelectItemListener(object : PromotionCategoryListener {
            override fun onItemSelected(item: Any) {
                // The dialog's item is cast to a game, and any other type throws.
                switchGame(item as NavGameInfoOutput.Game)
            }
        })
        dialog.show(childFragmentManager, ChangeGameDialog::class.java.simpleName)
    }

    private fun switchGame(next: NavGameInfoOutput.Game) {
        // Choosing the game already shown does nothing.
        if (next.code == GameConfigManager.lastGameCode) return
        GameConfigManager.setLastGameCode(next.code)
        reload()
    }

    /**
     * Shows the page again for the game now chosen: a new page in the same place, under the same
     * tag, with the same arguments (its view models belong to the game it was made for; the
     * activity's LotteryViewModel, which the pages share, is reset with its draws).
     */
    private fun reload() {
        // A fragment that was not added into a container has no id to re-add into, so nothing
        // happens. The remove and the add go into one transaction.
        val container = id.takeIf { it != View.NO_ID } ?: return
        // The shared state is reset before the new page starts collecting from it.
        lotteryViewModel.resetState()
        parentFragmentManager.beginTransaction()
            .remove(this)
            .add(container, GameBetFragment().apply { arguments = this@GameBetFragment.arguments }, tag)
            .commitAllowingStateLoss()
    }

    /** The main screen shows this tab again after the game was chosen elsewhere (a game tile). */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The page only reloads when it becomes visible and the game differs from the one it was
        // built for.
        if (!hidden && loadedGameCode != GameConfigManager.lastGameCode) reload()
    }

    companion object {
        /**
         * Five play columns, a one-second tick, the Wingo category code and the stake chip values.
         */
        private const val PLAY_COLUMNS = 5
        private const val TICK_MILLIS = 1000L
        private const val WINGO = "wingo"
        private val CHIP_VALUES = listOf(1, 5, 10, 50, 100)

        /** The two numbers drawn most often are hot, the two drawn least often cold. */
        fun hotCold(stats: Map<Int, Int>): Map<String, ProbabilityType> {
            // An empty map, or counts that are all zero, give no tags at all.
            if (stats.values.all { it == 0 }) return emptyMap()
            // For example, {0:5, 1:3, 2:3, 3:1} gives 0 and 1 HOT, then 2 and 3 COLD. With fewer
            // than four numbers the two sets overlap, and the right-hand map wins in the sum. So
            // {7:4, 8:1} gives both numbers COLD.
            val sorted = stats.entries.sortedByDescending { it.value }
            return sorted.take(2).associate { it.key.toString() to ProbabilityType.HOT } +
                sorted.takeLast(2).associate { it.key.toString() to ProbabilityType.COLD }
        }

        /** Shows the turn being bet on in the bet panel. */
        fun showTurnNumber(fragment: GameBetFragment, turnNum: String?) {
            // The binding needs a view, so a page without one is skipped.
            if (fragment.view == null) return
            fragment.binding.tvTurn.text =
                GameConfigManager.gameTurnNumFormatByHighLevel(turnNum, fragment.game?.gameId?.toInt())
        }

        /** Betting on the held turn closed: fetch the next turn's time (once). */
        fun refreshState(fragment: GameBetFragment) {
            // This uses the fragment's lifecycle scope, not the view's. The three steps are called
            // in this order.
            val scope = fragment.lifecycleScope
            scope.launch {
                EnableFlagCoroutine(fragment).invoke(this)
                RefreshGameTimeCoroutine(fragment).invoke(this)
                fragment.funnyViewModel.getLastLotteryProcess3(false)
            }
        }

        /** The bet button takes bets only while the held turn is open. */
        fun updateState(fragment: GameBetFragment) {
            if (fragment.view == null) return
            val betEnd = fragment.gameTime?.t?.betEndTime
            val now = System.currentTimeMillis() - UserDataManager.getDiffTime()
            // Betting is enabled when the game is not banned and the held turn is still open. A
            // missing game counts as not banned, and a missing turn time counts as open. For
            // example, betEnd 9 400 and a server time of 9 500 disable the button.
            fragment.binding.btnBet.isEnabled = fragment.game?.ban != 1 && (betEnd == null || now < betEnd)
            // A new turn arrived: the refresh that asked for it is over.
            if (betEnd != null && now < betEnd) fragment.timeRefreshing = false
        }
    }
}
