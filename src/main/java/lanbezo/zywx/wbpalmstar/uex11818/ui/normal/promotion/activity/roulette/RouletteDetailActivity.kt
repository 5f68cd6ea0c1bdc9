/*
 * Runs a prize-wheel screen with a countdown, a button that switches between the wheel and an
 * award list, and an award list that scrolls by itself. initView applies colours and images and
 * starts a CountDownTimer toward the view model's end date, then calls initRecyclerView, which
 * starts the scrolling coroutine. viewModelListener builds the eight wheel slots from the prize
 * list and starts the spin on a successful prize state. It also updates the record label once
 * rolling stops and, in dialog mode, forces the wheel to stop on an award event. The inAwardList
 * flag is flipped by the switcher in initListener and read before each spin starts. onDestroy
 * cancels the timer.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.roulette

import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.RouletteDetailBinding
import display.DensityUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import ns.PrizeItem
import ns.RouletteAdapter
import ns.RouletteViewModel
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.RoulettePrizeOutput
import app.common.formatAmount
import wm.R as BusinessR
import kotlin.math.roundToInt

@AndroidEntryPoint
class RouletteDetailActivity : Hilt_RouletteDetailActivity<RouletteDetailBinding>() {
    override fun getBundleExtras(extras: Bundle) {}

    override val viewModel by viewModels<RouletteViewModel>()
    /**
     * Created only when the end date lies in the future, and cleared both in onFinish and in
     * onDestroy.
     */
    private var timer: CountDownTimer? = null
    private val rouletteAdapter by lazy { RouletteAdapter() }
    /**
     * Replaced on each lottery result after the previous job is cancelled, so only one
     * wait-then-update loop runs at a time.
     */
    private var awardRecordJob: Job? = null
    private var prizeRollingJob: Job? = null
    private val snapHelper by lazy { LinearSnapHelper() }
    /**
     * A single scroller instance is reused, and its targetPosition is set again before every
     * startSmoothScroll call.
     */
    private val smoothScroller: RecyclerView.SmoothScroller by lazy { LinearSmoothScroller(this) }
    override fun preSetContentView() = Unit

    /**
     * Each read of this property returns a new lambda that does the same two steps as the close
     * button.
     */
    val closePage: () -> Unit
        get() = {
            finish()
            WaterMarkUtil.setIsError(this, "")
        }

    /** Scales the loaded drawable so that it is 390dp wide. */
    private class ImageScaler(
        private val view: ImageView
    ) : (Drawable) -> Unit {

        /**
         * Example: at density 2.0, px is 780; for a drawable with intrinsicWidth 390 the scale
         * becomes 2.0. A px between 0 and 1 is raised to 1 so it cannot round down to 0.
         */
        override fun invoke(drawable: Drawable) {
            val px = 390 * DensityUtils.getDensity()
            val newWidth = (if (px > 0f && px < 1f) 1f else px).roundToInt()
            val scale = newWidth.toFloat() / drawable.intrinsicWidth
            // MATRIX scale type is needed for imageMatrix to take effect, and the equal x/y scale
            // keeps the aspect ratio.
            view.scaleType = ImageView.ScaleType.MATRIX
            view.imageMatrix = Matrix().apply { setScale(scale, scale) }
        }
    }

    override fun onOrientationChange(config: Configuration, landscape: Boolean) {
        super.onOrientationChange(config, landscape)
        // Only landscape passes ImageScaler, and both branches refit the wheel afterwards.
        if (landscape){
            binding.ivBackground.loadWebImage(
                imagePath = viewModel.rouletteAwardSetData.alreadyGetImg.value,
                onLoadResource = ImageScaler(binding.ivBackground)
            )
            binding.topImage.loadWebImage(viewModel.rouletteAwardSetData.topImg.value, onLoadResource = ImageScaler(binding.topImage))
            binding.rouletteView.fitAppearance(this)
        }else{
            binding.ivBackground.loadWebImage(viewModel.rouletteAwardSetData.alreadyGetImg.value)
            binding.topImage.loadWebImage(viewModel.rouletteAwardSetData.topImg.value)
            binding.rouletteView.fitAppearance(this)
        }

    }
    override fun initView() {
        // The brush colour falls back to a resource when color_2 is null, but borderColor is
        // passed on without a fallback.
        val brushColor = viewModel.rouletteBarColorDataParsed.color_2 ?: binding.rvAwardList.getColor(
            BusinessR.color.roulette_brush)

        val borderColor = viewModel.rouletteBarColorDataParsed.color_1
        binding.run {
            ivBackground.loadWebImage(viewModel.rouletteAwardSetData.alreadyGetImg.value)
            topImage.loadWebImage(viewModel.rouletteAwardSetData.topImg.value)
            setCorner(tvCountdown)
            // setBg runs before tvAwardRecord is styled below, so the text and solid colours it
            // gives tvAwardRecord are always overwritten there; only its stroke width is kept.
            setBg(BusinessR.color.roulette_background, BusinessR.color.roulette_background, tvCountdown)
            tvAwardRecord.apply {
                text = viewModel.rouletteBarColorDataParsed.text_1
                setStrokeColor(viewModel.rouletteBarColorDataParsed.color_3 ?: binding.rvAwardList.getColor(BusinessR.color.roulette_record_accent))
                setTextColor(viewModel.rouletteBarColorDataParsed.color_4 ?:binding.rvAwardList.getColor(BusinessR.color.roulette_record_accent))
                setSolidColor(viewModel.rouletteBarColorDataParsed.color_5 ?:binding.rvAwardList.getColor(BusinessR.color.roulette_background))
            }
            setCorner(tvAwardRecord)
            rouletteView.bgAndTextColor(borderColor, brushColor)
            rouletteView.setAutoMaxTurn(true)
            tvCountdown.autoStroke()
            // The list starts hidden, which matches inAwardList being reset to false in
            // initListener.
            rvAwardList.visibility = View.GONE
            initRecyclerView()
            awardRecordSwitcher.autoStroke()
            closeBtn.setDebounceClickListener {
                finish()
                WaterMarkUtil.setIsError(this@RouletteDetailActivity,"")
            }
            val endDate = viewModel.endDate
            if (endDate != null && endDate.time > System.currentTimeMillis()) {
                timer = object : CountDownTimer(endDate.time - System.currentTimeMillis(), 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Example: 90,061,000 ms gives 1 day, leaving 3,661 s, which formats as
                        // "1d 1:01:01".
                        val dayMillis = 86400000L
                        val days = millisUntilFinished / dayMillis
                        val remaining = "${days}d " + DateUtils.formatElapsedTime((millisUntilFinished - dayMillis * days) / 1000)
                        val countdownText = getString(BusinessR.string.roulette_countdown, remaining)
                        // The index of the duration inside the localized string limits the bold
                        // and colour spans to the duration alone.
                        val start = countdownText.indexOf(remaining)
                        tvCountdown.text = SpannableString(countdownText).apply {
                            setSpan(StyleSpan(Typeface.BOLD), start, remaining.length + start, 33)
                            setSpan(ForegroundColorSpan(root.context.getColor(BusinessR.color.roulette_countdown_highlight)), start, remaining.length + start, 33)
                        }
                    }

                    override fun onFinish() {
                        timer?.cancel()
                        timer = null
                    }
                }
                // timer was assigned just above, inside the same check.
                timer!!.start()
            }
        }
    }

    private fun initRecyclerView() {
        // Clears any earlier attachment before the helper is attached to rvAwardList.
        snapHelper.attachToRecyclerView(null)
        binding.apply {

            rvAwardList.apply {
                adapter = rouletteAdapter
                snapHelper.attachToRecyclerView(this)
            }

            // Scrolls the award list one item further every 1.5 seconds once it has items
            prizeRollingJob = lifecycleScope.launch {
                // This loop lasts as long as lifecycleScope and yields repeatedly while the
                // adapter is empty. Each tick then targets scrollPosition and increments it,
                // giving targets 0, 1, 2 and so on, 1.5 s apart.
                while (true) {
                    while (rouletteAdapter.itemCount == 0) {
                        yield()
                    }
                    delay(1500L)
                    // With no layout manager the tick is skipped, and scrollPosition is not
                    // advanced.
                    rvAwardList.layoutManager?.let { layoutManager ->
                        smoothScroller.targetPosition = rouletteAdapter.scrollPosition++
                        layoutManager.startSmoothScroll(smoothScroller)
                    }
                }
            }
        }
    }

    override fun viewModelListener() {

        // Idle and Loading do nothing, and a Success whose awardBean is null is ignored.
        viewModel.prizeState.collectOnStarted {
            when(it){
                PrizeState.Idle -> Unit
                PrizeState.Loading -> Unit
                is PrizeState.Success -> it.awardBean?.let { it1 ->
                    lifecycleScope.launch {
                        // The spin starts only after awaitCondition is passed the inAwardList
                        // check.
                        awaitCondition { inAwardList }
                        binding.rouletteView.startTurn(it1.prizeGroup)
                    }
                }
            }
        }
        binding.run {
            // Lays out eight slots: every prize except the last, then placeholders up to eight,
            // then the last prize. Five prizes give 4 + 3 + 1. Each slot takes its colour group
            // from its padded position and is then sorted by groupNo. Quantity text is shown only
            // for prizeType 2 when the formatted amount is not "0".
            viewModel.prizeList.collectOnStarted { prizeList ->
                rouletteView.setRoulettePrizeData(prizeList.asSequence()
                    .take(prizeList.size - 1)
                    .plus(placeholderPrizes.take(8 - prizeList.size))
                    .plus(prizeList.last())
                    .mapIndexed { index, prizeData ->
                        val quantity = prizeData.quantity?.formatAmount(0)
                        val colorGroup = RouletteActivityView.colorGroups()[index]
                        PrizeItem(prizeData.id,
                            if (prizeData.prizeType == 2L && quantity != "0") quantity else "",
                            root.context.getColor(RouletteActivityView.prizeColors()[colorGroup % RouletteActivityView.prizeColors().size]),
                            0,
                            0,
                            colorGroup)
                    }
                    .sortedWith(compareBy { it.groupNo })
                    .onEachIndexed { index, roulette ->
                        if (roulette.text.isNullOrEmpty()) {
                            // Icons are picked after sorting, so index is the sorted position,
                            // wrapped by the number of icons.
                            roulette.iconRes = RouletteActivityView.prizeIcons()[index % RouletteActivityView.prizeIcons().size]
                        }
                    }
                    .toList())
            }
            viewModel.lotteryResult.collectOnStarted {
                // The message is shown at once, while the record label is reset only after
                // isRolling turns false, checked every 100 ms.
                tvCountdown.text = it.resultMsg
                awardRecordJob?.cancel()
                awardRecordJob = lifecycleScope.launch {
                    while (viewModel.isRolling()) {
                        delay(100)
                    }
                    getAwardRecord(tvAwardRecord)
                }
            }
        }
        viewModel.eventFlow.collectOnStarted {
            when(it){
                is JavaBridgeGroup.Awarded -> {
                    // Awarded events are handled only when isDialogNumberAward is false. Outside
                    // dialog mode they open the shared result screen. In dialog mode a nonzero
                    // resultStatus broadcasts globally, sets rollTo8Times on the event's own
                    // awardState, and passes it to setForceStop.
                    if (!viewModel.isDialogNumberAward) {
                        if (!isDialog){
                            startSharedResultActivity(false,prizeType = it.awardState.prizeType)
                        }else{
                            if (it.awardState.resultStatus!=0) {
                                val safeAwardState = it.awardState
                                this.broadcastEvent(EventConsts.ROULETTE_RESULT,
                                    Unit,
                                    EventScope.GLOBAL)
                                safeAwardState.rollTo8Times = 8
                                binding.rouletteView.setForceStop(safeAwardState)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Replaces the view's background with a rectangle whose 9999 radius makes pill-shaped ends.
     */
    private fun setCorner(v: View) {
        v.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 9999f
        }
    }

    /**
     * viewsTextColor is used both as the switcher's text colour and as its default background
     * colour, and textView gets the countdown text and stroke colours.
     */
    private fun setBg(viewsTextColor: Int, linearBgColor: Int, textView: TextView) {

        binding.awardRecordLayout.layoutBgColor = linearBgColor
        binding.awardRecordSwitcher.apply {
            textColor = viewsTextColor
            defaultBgColor = viewsTextColor
        }
        binding.tvAwardRecord.apply {
            strokeWidth = 1.5f.dp.toInt()
            setTextColor(binding.rvAwardList.getColor(BusinessR.color.roulette_record_text))
            setSolidColor(binding.rvAwardList.getColor(BusinessR.color.roulette_background))
        }

        textView.apply {
            setTextColor(binding.rvAwardList.getColor(BusinessR.color.roulette_countdown_text))
            setStrokeColor(binding.rvAwardList.getColor(BusinessR.color.roulette_countdown_text))
        }

    }


    /**
     * True while the award list is showing, and read before each spin.
     */
    var inAwardList = false

    /**
     * Chooses in the Awarded handler between opening the result screen and force-stopping the
     * wheel.
     */
    var isDialog = false

    override fun initListener() {
        // Resets the flag to match the hidden list set in initView.
        inAwardList = false
        binding.apply {
            awardRecordSwitcher.setDebounceClickListener {
                // Each branch swaps the button text, the list visibility and both images, and the
                // flag is flipped only after the branch runs.
                if (inAwardList){
                    viewModel.putAwardList()
                    awardRecordSwitcher.text = viewModel.rouletteAwardSetData.rouletteAwardListBtnText.value
                    rvAwardList.visibility=View.GONE
                    ivBackground.loadWebImage(viewModel.rouletteAwardSetData.alreadyGetImg.value)
                    topImage.loadWebImage(viewModel.rouletteAwardSetData.topImg.value)
                }else{
                    viewModel.getAwardListData()
                    awardRecordSwitcher.text = viewModel.rouletteAwardSetData.hasRouletteAwardTitle.value
                    rvAwardList.visibility=View.VISIBLE
                    ivBackground.loadWebImage(viewModel.rouletteAwardSetData.startImgUrl.value)
                    topImage.loadWebImage(viewModel.rouletteAwardSetData.rouletteTopImg.value)
                }
                inAwardList = !inAwardList
            }


        }

    }

    /**
     * Replaces the label with fixed text and a click listener that calls putAwardList.
     */
    private fun getAwardRecord(tv: TextView) {
        tv.apply {
            text = "輪盤獎品"
            setOnClickListener {
                viewModel.putAwardList()
            }
        }
    }

    override fun onDestroy() {
        // The timer is cancelled before super.onDestroy so no onTick runs against a destroyed
        // screen.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    override fun bindService() {}

    override fun initInterceptor() {

    }

    override fun processLogicAndData(savedInstanceState: Bundle?) {
    }

    companion object {
        /**
         * Eight filler prizes with zero quantity, the index written in binary as number, and an
         * empty image path, used to pad the wheel to eight slots.
         */
        private val placeholderPrizes = List(8) {
            RoulettePrizeOutput.Data(
                quantity = 0.0,
                number = Integer.toString(it, 2),
                imgPath = ""
            )
        }
    }
}
