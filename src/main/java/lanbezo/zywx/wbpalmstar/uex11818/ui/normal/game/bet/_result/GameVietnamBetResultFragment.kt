/*
 * Shows one round's bet lottery results in a skinned panel and, for game id 159 with a GAME_RESULT
 * type, runs a timed draw sequence. Each emission of the page view model's resultFlow goes to
 * bindResult, which stores the round's fields, fills the RecyclerView, sets up the buttons and
 * queues a one-second tick on a main-thread handler. The ticks count down, then startCountdown
 * starts the adapter's draw and schedules lockBet 5.3 s later. Meanwhile btnStatus moves from
 * START to STOP to UNABLE, and resetState returns it to START. applySkin rebuilds every
 * skin-dependent background, and the memory checkbox state is kept in SharedPreferences.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import kotlin.math.roundToInt

import base.BaseSkinFragment
import delegate.ViewBindingProperty
import delegate.viewBinding
import delegate.getValue
import yj.ColorResolver
import ext.collectIn
import ext.setMargins
import ext.setSize
import androidx.appcompat.content.res.AppCompatResources
import wm.BetResultColors
import wm.BetResultResources
import wm.StringRes
import ss.ButtonAnimator
import app.common.ToastUtils
import display.DensityUtils
import hx.BindingMode
import app.account.AppViewModelFactory
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ViewVietnamBetLotteryResultBinding
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result.VietnamBetResultDialog.ResultType
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.vngame.vm.GameVietnamBetPageViewModel

class GameVietnamBetResultFragment : BaseSkinFragment() {

    private val binding by viewBinding<ViewVietnamBetLotteryResultBinding>(BindingMode.INFLATE)

    /**
     * Created on first use, which happens in setupList or resetState. It receives the value
     * resultCallback holds at that moment, so a later reassignment of resultCallback reaches
     * resetState but not the adapter.
     */
    private val adapter: VietnamBetResultAdapter by lazy {
        VietnamBetResultAdapter().apply {
            setOnDrawCallback(this@GameVietnamBetResultFragment.resultCallback)
        }
    }

    /**
     * Holds only the "key_memory" flag, which onMemoClick writes and setupShapeSizes and applySkin
     * read back.
     */
    private val prefs by lazy {
        requireContext().getSharedPreferences("GameVietnamBetResultFg", Context.MODE_PRIVATE)
    }

    private val betPageViewModel: GameVietnamBetPageViewModel by ViewBindingProperty(
        GameVietnamViewModelFactory(this, AppViewModelFactory.getInstance())
    )

    /**
     * Seconds shown on the start button. The tick handler decrements it and resetState puts it
     * back to 5.
     */
    private var countdown: Int = 5
    /**
     * Runs on the main looper, so ticks and the lock touch views on the UI thread. What 1 is the
     * per-second countdown tick; what 2 fires lockBet once the draw has run.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // The post-decrement compares the old value. From 5 the ticks show 4, 3, 2, 1,
                    // 0; the sixth tick (0 > 0 is false, countdown becomes -1) calls
                    // startCountdown, about six seconds after bindResult queued the first tick.
                    if (countdown-- > 0) {
                        binding.betLotteryResultStart.text =
                            getString(StringRes.vietnam_bet_result_start) + " (${countdown}s)"
                        sendEmptyMessageDelayed(1, 1000)
                    } else {
                        startCountdown()
                    }
                }

                2 -> {//锁定投注
                    lockBet()
                }
            }
        }
    }

    /**
     * Nullable, and -1 until bindResult runs; only 159 passes isTargetGame.
     */
    private var gameId: Long? = -1L
    private var currentTurn: String = ""
    /**
     * Each entry is a comma-separated string of items, and buildBetResults splits each item at its
     * last two characters.
     */
    private var betResultList: List<String> = ArrayList()
    private var resultType: ResultType = ResultType.GAME_RESULT
    /**
     * Replaced by callers to receive onCancel and onConfirm.
     */
    var listener: ResultListener = GameVietnamEmptyListener()

    /**
     * Start button lifecycle: START until the draw begins, STOP while drawing, UNABLE after
     * lockBet. resetState goes back to START, and startCountdown acts only from START.
     */
    enum class BetResultBtnStatus {
        BET_RESULT_START,
        BET_RESULT_STOP,
        BET_RESULT_UNABLE
    }

    private var btnStatus: BetResultBtnStatus = BetResultBtnStatus.BET_RESULT_START

    /**
     * resetState calls this with false when the adapter's draw has not completed. It is also
     * handed to the adapter as its draw callback when the adapter is created.
     */
    var resultCallback: (Boolean) -> Unit = GameVietnamBoolCallback

    /**
     * onCancel is posted 300 ms after the list first lays out with a size, when a result is bound
     * with isShow. onConfirm is called at the end of closeBetResult.
     */
    interface ResultListener {
        fun onCancel()
        fun onConfirm()
    }

    companion object {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    /**
     * Sizes are applied first. The flow collection then binds content whenever the view model
     * emits, tied to the view lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupShapeSizes(binding)
        observeViewModel()
    }

    /**
     * Only the countdown ticks are removed here; a queued lock message is cancelled by
     * closeBetResult.
     */
    override fun onDestroyView() {
        handler.removeMessages(1)
        super.onDestroyView()
    }

    /**
     * Every size comes from dp at runtime through the file's extension helpers. Text sizes are set
     * in raw pixels, so they follow DensityUtils' density with no separate font scale.
     */
    private fun setupShapeSizes(b: ViewVietnamBetLotteryResultBinding) {
        // root
        b.clContent.apply {
            setMargins(start = 15.dp, end = 15.dp)
        }
        // lotteryLive
        b.ivLotteryLive.apply {
            setSize(160.dp, 24.dp)
            setMargins(top = 3.dp)
        }
        // title area
        b.vTitleBg.apply {
            setSize(height = 49.dp)
            setMargins(start = 3.dp, top = 3.dp, end = 3.dp)
        }
        b.tvTitle.apply {
            setSize(height = 25.dp)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.dpToPx())
        }
        b.vTurnNumBg.apply {
            setSize(height = 14.dp)
            setMargins(start = 4.dp, end = 4.dp)
        }
        b.vListHeaderBg.apply {
            setSize(height = 19.dp)
            setMargins(start = 3.dp, top = 5.dp, end = 3.dp)
        }
        b.tvTurnNum.apply {
            setMargins(start = 10.dp, end = 10.dp)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpToPx())
            // The skin style is appended to the colour name unchanged; applySkin repeats this with
            // its own skinStyle argument.
            ColorResolver.setTextColorByName(b.tvTurnNum, "skinAccent${SystemSettingsManager.getSkinStyle()}")
        }
        b.vDashLine.apply {
            setSize(height = 1.dp)
            setMargins(start = 10.dp, end = 10.dp)
        }
        // list
        b.ivListTitle.apply {
            setSize(height = 20.dp)
            setMargins(top = (-5).dp, bottom = 8.dp)
        }
        b.cvResultList.apply {
            radius = 8f.dpToPx()
            setMargins(start = 4.dp, top = 6.dp, end = 4.dp,)
        }

        // bottom area
        b.betLotteryResultClose.apply {
            setSize(150.dp, 34.dp)
            setMargins(bottom = 8.dp)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.dpToPx())
        }
        b.betLotteryResultStart.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.dpToPx())
            setMargins(start = 10.dp)
        }
        b.betLotteryResultMemory.apply {
            setMargins(top = 5.dp)
            val p = 5.dp
            setPadding(p, p, p, p)
            // Restores the remembered checkbox state each time the view is created.
            isSelected = prefs.getBoolean("key_memory", false)
        }
        b.ivMemory.apply {
            setSize(16.dp, 16.dp)
            setMargins(end = 4.dp)
            // A StateListDrawable uses the first matching entry, so the unselected entry, listed
            // first, covers every state without state_selected.
            val selector = StateListDrawable().apply {
                // 没选中
                addState(
                    intArrayOf(-android.R.attr.state_selected),  // state flags
                    AppCompatResources.getDrawable(context, BetResultResources.ic_vietnam_bet_memory_unchecked)
                )

                // 选中
                addState(
                    intArrayOf(android.R.attr.state_selected),  // state flags
                    AppCompatResources.getDrawable(context, BetResultResources.ic_vietnam_bet_memory_checked)
                )
            }
            b.ivMemory.setImageDrawable(selector)
        }
        b.tvMemory.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 11f.dpToPx())
        }
    }

    /**
     * Only from START does this begin the adapter's draw, drop the seconds suffix from the label,
     * disable the button through setButtonEnabled(true) and schedule lockBet after 5300 ms. From
     * STOP or UNABLE it only cancels pending ticks. Removing message 2 first keeps a single lock
     * pending.
     */
    private fun startCountdown() {
        if (!this.isAdded) return
        handler.removeMessages(1)
        if (btnStatus == BetResultBtnStatus.BET_RESULT_START){
            adapter.startDraw()

            binding.betLotteryResultStart.text = resources.getString(StringRes.vietnam_bet_result_start)
            btnStatus = BetResultBtnStatus.BET_RESULT_STOP
            setButtonEnabled(true)

            handler.removeMessages(2)
            handler.sendEmptyMessageDelayed(2, 5300)
        }
    }

    /**
     * 锁定投注
     */
    private fun lockBet() {
        if (!this.isAdded) return
        handler.removeMessages(1)
        handler.removeMessages(1)
        // Ends the draw in the adapter, keeps the start button disabled and marks UNABLE. After
        // this, closing shows no tip and start does nothing until resetState.
        adapter.finishDraw()

        setButtonEnabled(true)
        btnStatus = BetResultBtnStatus.BET_RESULT_UNABLE
    }

    /**
     * A true argument disables: true greys the button out with the disabled colour, and false
     * enables it with the enabled colour. startCountdown and lockBet pass true; resetState passes
     * false.
     */
    private fun setButtonEnabled(isStoped: Boolean) {
        if (!isAdded) return
        val ctx = context ?: return
        if (isStoped) {
            binding.betLotteryResultStart.isEnabled = false
            binding.betLotteryResultStart.setTextColor(ContextCompat.getColor(ctx, BetResultColors.vietnam_bet_text_disabled))
        } else {
            binding.betLotteryResultStart.isEnabled = true
            binding.betLotteryResultStart.setTextColor(ContextCompat.getColor(ctx, BetResultColors.vietnam_bet_text_enabled))
        }
    }

    /**
     * Splits every comma-separated item into the text before its last two characters and those two
     * characters, e.g. "12345" gives ("123", "45"). Every item needs at least two characters for
     * substring to succeed. Order follows the list, then the items within each string.
     */
    private fun buildBetResults(): List<SplitResult> {
        val list = ArrayList<SplitResult>()
        for (i in 0 until betResultList.size) {
            val result = betResultList[i].split(",")
            for (j in 0 until result.size) {
                val item = result[j]
                val first = item.substring(0, item.length - 2)
                val second = item.substring(item.length - 2, item.length)
                list.add(SplitResult(first, second))
            }
        }

        return list
    }

    /**
     * Called on every bind; each call replaces the previous listeners, so they do not accumulate.
     */
    private fun setupClicks() {
        binding.ivLotteryLive.setOnClickListener { v -> openLotteryLive(v) }

        binding.betLotteryResultClose.setOnClickListener { v -> onCloseClick(v) }

        binding.betLotteryResultStart.setOnClickListener { v -> onStartClick(v) }

        binding.betLotteryResultMemory.setOnClickListener { v -> onMemoClick(v) }
    }

    private fun openLotteryLive(v: View) {
        ButtonAnimator.animateClick(v)
        // ACTION_VIEW hands the configured URL to whatever app handles it. When startActivity
        // throws, the failure is only logged.
        try {
            // 当前手机打开外部浏览器
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(AppConfigManager.getAppConfig().lotteryLiveUrl)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e("GameVietnamBetResultFg", "当前手机未安装浏览器")
        }
    }

    private fun onCloseClick(v: View) {
        ButtonAnimator.animateClick(v)
        closeBetResult()
    }

    private fun onStartClick(v: View) {
        ButtonAnimator.animateClick(v)

        startCountdown()
    }

    private fun onMemoClick(v: View) {
        ButtonAnimator.animateClick(v)

        // The new state is saved with apply(), which writes asynchronously, and is read again on
        // the next view creation or skin change.
        v.isSelected = !v.isSelected
        prefs.edit().putBoolean("key_memory", v.isSelected).apply()
    }

    /**
     * Reads countdown, so the label shows its current value, which is 5 after resetState. When the
     * start button is hidden, the close button becomes a "done" button with the start-button
     * gradient, and any unresolved named colour becomes 0.
     */
    private fun initView() {
        binding.tvTurnNum.text = currentTurn

        binding.betLotteryResultStart.text = getString(StringRes.vietnam_bet_result_start) + " (${countdown}s)"

        // 显示开奖按钮
        val isShowCountdown = isTargetGame() && this.resultType == ResultType.GAME_RESULT

        // Shown only for game 159 with GAME_RESULT; applySkin later picks the close button's
        // styling from this visibility.
        binding.betLotteryResultStart.visibility = if (isShowCountdown) View.VISIBLE else View.GONE

        if (binding.betLotteryResultStart.visibility != View.VISIBLE) {
            binding.betLotteryResultClose.apply {
                text = getString(StringRes.vietnam_bet_result_done)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 8f.dpToPx()
                    gradientType = GradientDrawable.LINEAR_GRADIENT
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT

                    colors = intArrayOf(
                        ColorResolver.getColorByName(
                            context,
                            "vietnam_bet_result_button_start_${SystemSettingsManager.getSkinStyle().lowercase()}"
                        ) ?: 0,
                        ColorResolver.getColorByName(
                            context,
                            "vietnam_bet_result_button_end_${SystemSettingsManager.getSkinStyle().lowercase()}"
                        ) ?: 0
                    )
                }
            }
        }
    }
    /**
     * Every emission rebinds the whole panel, and collection follows viewLifecycleOwner.
     */
    private fun observeViewModel() {
        betPageViewModel.resultFlow
            .collectIn(viewLifecycleOwner) {
                bindResult(it.gameId, it.currentTurn, it.betResultList, it.resultType, it.isShow)
            }
    }

    /**
     * A new layout manager is set on each call, but the spacing decoration is added only when none
     * exists, so repeated binds do not stack spacing. setData receives the raw strings along with
     * the ten digit groups from groupNumbers.
     */
    private fun setupList(isShow: Boolean) {
        buildBetResults()

        binding.rvResult.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@GameVietnamBetResultFragment.adapter.apply{
                setData(betResultList, resultType, groupNumbers(), gameId)
            }
            if (itemDecorationCount == 0) {
                addItemDecoration(GameVietnamSpacingDecoration())
            }

            // The listener removes itself on its first callback. So onCancel is posted at most
            // once per bind, and not at all if the list had no size on that pass.
            if (isShow) {
                binding.rvResult.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (binding.rvResult.measuredWidth > 0 && binding.rvResult.measuredHeight > 0) {
                            Log.d("GameVietnamBetResultFg", "onGlobalLayout: ready")

                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    listener.onCancel()
                                },
                                300
                            )
                        } else {
                            Log.d("GameVietnamBetResultFg", "onGlobalLayout: not ready")
                        }

                        binding.rvResult.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
        }
    }

    /**
     * 是否为目标游戏
     */
    private fun isTargetGame(): Boolean {
        // Combined with resultType GAME_RESULT, this gates the countdown, the start button's
        // visibility and the close tip.
        return gameId == 159L
    }

    /**
     * Fields must be stored before setupList and initView, which read them. Any queued tick is
     * removed before a new one is sent one second out, so a repeated emission does not run two
     * countdowns. countdown itself is not reset here.
     */
    private fun bindResult(
        gameId: Long?,
        currentTurn: String,
        betResultList: List<String>,
        resultType: ResultType,
        isShow: Boolean
    ) {
        this.gameId = gameId
        this.currentTurn = currentTurn
        this.betResultList = betResultList
        this.resultType = resultType


        setupList(isShow)
        initView()
        setupClicks()

        if (isTargetGame() && this.resultType == ResultType.GAME_RESULT) {
            handler.removeMessages(1)
            handler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Returns ten strings. Index d holds, comma-joined in input order, what follows the first
     * character of each two-character tail that starts with digit d. For tails 45, 41, 07 this
     * gives "7" at index 0, "5,1" at index 4 and "" elsewhere. Tails whose first character is not
     * a digit are left out.
     */
    private fun groupNumbers(): List<String> {
        val list = buildBetResults()
        val list2 = mutableListOf<String>()
        for (i in 0..9) {
            var str = ""
            for (j in 0 until list.size) {
                val first = list[j].rightText.substring(0, 1)
                val second = list[j].rightText.substring(1)
                if (first == i.toString()) {
                    if (str.isEmpty()) {
                        str += second
                    } else {
                        str = "$str,$second"
                    }
                }
            }
            list2.add(str)
        }

        return list2
    }

    /**
     * Colour names are built from the lowercased skinStyle, and any name ColorResolver cannot
     * resolve becomes 0 in the gradient.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)

        // root
        binding.clContent.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 16f.dpToPx()
            gradientType = GradientDrawable.LINEAR_GRADIENT
            orientation = GradientDrawable.Orientation.TOP_BOTTOM

            colors = intArrayOf(
                ColorResolver.getColorByName(
                    binding.clContent.context,
                    "vietnam_bet_result_root_bg_start_${skinStyle.lowercase()}"
                ) ?: 0,
                ColorResolver.getColorByName(
                    binding.clContent.context,
                    "vietnam_bet_result_root_bg_center_${skinStyle.lowercase()}"
                ) ?: 0,
                ColorResolver.getColorByName(
                    binding.clContent.context,
                    "vietnam_bet_result_root_bg_end_${skinStyle.lowercase()}"
                ) ?: 0
            )
        }

        // title
        binding.vTitleBg.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 16f.dpToPx()
            gradientType = GradientDrawable.LINEAR_GRADIENT
            orientation = GradientDrawable.Orientation.TOP_BOTTOM

            colors = intArrayOf(
                ColorResolver.getColorByName(
                    binding.vTitleBg.context,
                    "vietnam_bet_result_title_bg_start_${skinStyle.lowercase()}"
                ) ?: 0,
                ColorResolver.getColorByName(
                    binding.vTitleBg.context,
                    "vietnam_bet_result_title_bg_end_${skinStyle.lowercase()}"
                ) ?: 0
            )
        }

        binding.vTurnNumBg.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 16f.dpToPx()

            setColor(
                ColorResolver.getColorByName(
                    binding.vTurnNumBg.context,
                    "vietnam_bet_result_turn_num_bg_${skinStyle.lowercase()}"
                ) ?: 0
            )
        }

        binding.tvTurnNum.apply {
            ColorResolver.setTextColorByName(binding.tvTurnNum, "skinAccent${skinStyle}")
        }

        // list
        binding.vListHeaderBg.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                // 左上、右上
                0f, 0f, 0f, 0f,
                // 右下、左下
                12f.dpToPx(), 12f.dpToPx(), 12f.dpToPx(), 12f.dpToPx()
            )

            setColor(ColorResolver.getColorByName(binding.vListHeaderBg.context, "white") ?: 0)
        }

        binding.vDashLine.apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.LINE
                // The Double helper makes the stroke width at least one pixel. Dashes are 8 dp
                // long with 16 dp gaps, and the single-entry ColorStateList strokes in #999999.
                setStroke(
                    0.4.dpToPx(),
                    ColorStateList(
                        // 状态
                        arrayOf(intArrayOf(0)),
                        // 颜色值
                        intArrayOf(Color.parseColor("#999999"))
                    ),
                    8f.dpToPx(),
                    16f.dpToPx()
                )
            }
        }

        binding.vListTopBg.apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadii = floatArrayOf(
                    // 左上、右上
                    12f.dpToPx(), 12f.dpToPx(), 12f.dpToPx(), 12f.dpToPx(),
                    // 右下、左下
                    0f, 0f, 0f, 0f
                )

                setColor(Color.WHITE)
            }
        }

        // The label and gradient here depend on the start button's visibility as initView last set
        // it. When the start button is hidden, this matches the styling initView gives the close
        // button.
        binding.betLotteryResultClose.apply {
            if (binding.betLotteryResultStart.visibility == View.VISIBLE) {
                text = getString(StringRes.vietnam_bet_result_close)
                // closeBetResultButton
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 8f.dpToPx()
                    gradientType = GradientDrawable.LINEAR_GRADIENT
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT

                    colors = intArrayOf(
                        ColorResolver.getColorByName(
                            context,
                            "vietnam_bet_result_close_button_start_${skinStyle.lowercase()}"
                        ) ?: 0,
                        ColorResolver.getColorByName(
                            context,
                            "vietnam_bet_result_close_button_end_${skinStyle.lowercase()}"
                        ) ?: 0
                    )
                }
            } else {
                text = getString(StringRes.vietnam_bet_result_done)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 8f.dpToPx()
                    gradientType = GradientDrawable.LINEAR_GRADIENT
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT

                    colors = intArrayOf(
                        ColorResolver.getColorByName(
                            context,
                            "vietnam_bet_result_button_start_${skinStyle.lowercase()}"
                        ) ?: 0,
                        ColorResolver.getColorByName(
                            context,
                            "vietnam_bet_result_button_end_${skinStyle.lowercase()}"
                        ) ?: 0
                    )
                }
            }
        }

        binding.betLotteryResultStart.apply {
            // The disabled state shows a fixed drawable resource and the enabled state a skin
            // gradient, so setButtonEnabled changes the look just by toggling isEnabled.
            background = StateListDrawable().apply {
                addState(
                    intArrayOf(-android.R.attr.state_enabled),
                    ContextCompat.getDrawable(binding.betLotteryResultStart.context, BetResultResources.bg_vietnam_bet_button_disabled)
                )
                addState(
                    intArrayOf(android.R.attr.state_enabled),
                    GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = 8f.dpToPx()
                        gradientType = GradientDrawable.LINEAR_GRADIENT
                        orientation = GradientDrawable.Orientation.LEFT_RIGHT

                        colors = intArrayOf(
                            ColorResolver.getColorByName(
                                binding.betLotteryResultStart.context,
                                "vietnam_bet_result_button_start_${skinStyle.lowercase()}"
                            ) ?: 0,
                            ColorResolver.getColorByName(
                                binding.betLotteryResultStart.context,
                                "vietnam_bet_result_button_end_${skinStyle.lowercase()}"
                            ) ?: 0
                        )
                    }
                )
            }
        }

        binding.betLotteryResultMemory.isSelected = prefs.getBoolean("key_memory", false)
    }

    /**
     * 停止倒计时
     */
    fun closeBetResult() {
        // Cancels both the tick and the pending lock before resetting. The close tip appears only
        // for game 159 with GAME_RESULT while btnStatus is not UNABLE; the state is then reset and
        // onConfirm is called.
        handler.removeMessages(1)
        handler.removeMessages(2)

        if (isTargetGame() && this.resultType == ResultType.GAME_RESULT && btnStatus != BetResultBtnStatus.BET_RESULT_UNABLE) {
            val msg = resources.getString(StringRes.vietnam_bet_result_close_tip)
            ToastUtils.show(context, msg, 5)
        }
        resetState()
        listener.onConfirm()
    }

    fun onShowChanged(isShow: Boolean) {
    }

    /**
     * 重置状态
     */
    fun resetState() {
        Log.d("GameVietnamBetResultFg", "onGameVietnamBetResultResetEvent: ")

        // If the adapter reports its draw as not completed, resultCallback gets false before
        // adapter.reset(). The start button is then re-enabled and countdown returns to 5, but no
        // handler messages are cancelled here.
        if (!adapter.isDrawCompleted()) {
            resultCallback(false)
        }
        adapter.reset()
        btnStatus = BetResultBtnStatus.BET_RESULT_START
        setButtonEnabled(false)
        countdown = 5
    }

    /**
     * leftText is everything before an item's last two characters and rightText is those two
     * characters. groupNumbers reads rightText's first character as the group digit.
     */
    data class SplitResult(
        var leftText: String,
        var rightText: String
    )
}

// dp to px; a positive result below one pixel becomes one pixel
private val Int.dp: Int
    get() {
        // With a density of 2.75, 15.dp is 41.25 and rounds to 41. Negative values keep their
        // sign: (-5).dp is -13.75, rounded to -14.
        val px = DensityUtils.getDensity() * this
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

/**
 * Unlike the Int and Double helpers, this has no one-pixel minimum and no rounding. With a density
 * of 2.75, 16f gives 44f.
 */
private fun Float.dpToPx(): Float = DensityUtils.getDensity() * this

/**
 * Used for the dash stroke width. At a density of 2, 0.4 gives 0.8, which is raised to 1; at a
 * density of 3 it gives 1.2, which rounds to 1.
 */
private fun Double.dpToPx(): Int {
    val px = DensityUtils.getDensity() * this
    return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
}
