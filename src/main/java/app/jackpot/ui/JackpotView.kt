/*
 * Shows a jackpot notice as a popup layout with the game name, turn number and a list of winners.
 * Every size is a fixed design value multiplied by the screen density. The notice data is read
 * from UserMessageService once, on first access during init, and is then cached, so later rebinds
 * show the same data. While the view is attached, it brings itself to the front on each
 * jackpotNotifyFlow emission and sends one signal on BaseActivity.signalFlow. Tapping the play
 * button, the root or the close icon removes the view from its parent.
 */
package app.jackpot.ui

import adapter.BindingAdapter
import adapter.BindingViewHolder
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ItemJackpotWinningDetailBinding
import com.fuzh.vnsx3.vnsxv3.databinding.JackpotViewBinding
import ext.ioDispatcher
import ext.launchCollect
import ext.setHeight
import ext.setMargins
import ext.setSize
import app.common.formatMoney
import app.common.navigateTo as navigate
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.NavigationState
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity
import display.DensityUtils

class JackpotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {


    /**
     * Loaded on first access and then kept for the view's lifetime, including a null result.
     */
    private val jackpotNotifyLazy = lazy {
        loadJackpotNotifyData()
    }
    private val currentJackpotNotify: TimelineOutput.JackpotNotifyData? by jackpotNotifyLazy

    /**
     * Holds the current flow collection, so that reattaching never leaves two collectors running.
     */
    private var jackpotNotifyJob: Job? = null

    private fun loadJackpotNotifyData(): TimelineOutput.JackpotNotifyData? {
        return UserMessageService.getJackpotNotifyData()
    }

    init {
        // With attachToRoot set to true, the inflated layout becomes a child of this LinearLayout.
        val binding = JackpotViewBinding.inflate(LayoutInflater.from(context), this, true)
        setupViews(binding)
    }

    fun bindJackpotInfo(binding: JackpotViewBinding) {
        // The name is found in two steps, from gameId to game code and then from game code to game
        // data. A null at either step leaves the text empty.
        binding.tvGameName.text =
            GameConfigManager.getGameDataByCode(GameConfigManager.getGameCodeByGameId(currentJackpotNotify?.gameId))?.name
        binding.tvTurnNum.text = currentJackpotNotify?.turnNum

        binding.rvWinningRecord.adapter?.notifyDataSetChanged()
    }

    /**
     * Each value is multiplied by the density. For example, at density 2.0 the 349 by 469
     * background becomes 698 by 938 px. Text sizes are set in PX because scaledTextPx has already
     * applied the density, and a scaled unit would scale the text again.
     */
    fun applyScaledSizes(binding: JackpotViewBinding) {
        binding.ivBg.setSize(
            scaledPx(349f),
            scaledPx(469f)
        )

        binding.tvGameName.setMargins(0, 0, 0, scaledPx(326f))
        binding.tvGameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextPx(12f))

        binding.tvTurnNum.setMargins(0, 0, 0, scaledPx(309f))
        binding.tvTurnNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextPx(10f))

        binding.ivLogo.setSize(
            scaledPx(280f),
            scaledPx(219f)
        )
        binding.ivLogo.setMargins(0, 0, 0, scaledPx(84f))

        binding.tvAmount.setMargins(0, 0, 0, scaledPx(276f))
        binding.tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextPx(12f))

        binding.rvWinningRecord.setHeight(height = scaledPx(112f))
        binding.rvWinningRecord.setMargins(
            scaledPx(40f),
            0,
            scaledPx(40f),
            scaledPx(150f)
        )

        binding.tvPlay.setSize(
            scaledPx(128f),
            scaledPx(38f)
        )
        binding.tvPlay.setMargins(0, 0, 0, scaledPx(88f))
        binding.tvPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextPx(14f))

        binding.ivClose.setSize(scaledPx(32f), scaledPx(32f))
        binding.ivClose.setMargins(0, scaledPx(14f), 0, 0)

    }

    fun setupViews(binding: JackpotViewBinding) {
        // The adapter is set first, so the notifyDataSetChanged call in bindJackpotInfo reaches
        // it.
        setupRecordAdapter(binding.rvWinningRecord)
        bindJackpotInfo(binding)
        applyScaledSizes(binding)

        binding.tvPlay.setOnClickListener {
            val currentGameData =
                GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)
            // The view navigates only when the last game differs from the notice's game or the
            // last page is not the lottery game. Otherwise it just closes.
            if (currentGameData?.gameId != currentJackpotNotify?.gameId || NavigationState.getLastPage() !is NavPage.Main.LotteryGame) {
                GameConfigManager.lastGameCode =
                    GameConfigManager.getGameCodeByGameId(currentJackpotNotify?.gameId).orEmpty()
                context.navigate(NavPage.Main.LotteryGame())
                (context as? ThirdGameActivity)?.finish()
            }
            removeSelf()
        }

        // Consumes taps on the background image so they do not fall through to the root, which
        // closes the view.
        binding.ivBg.setOnClickListener { }
        binding.root.setOnClickListener {
            removeSelf()
        }

        binding.ivClose.setOnClickListener {
            removeSelf()
        }
    }

    fun setupRecordAdapter(view: RecyclerView) {
        view.adapter = object : BindingAdapter<ItemJackpotWinningDetailBinding>() {
            override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ItemJackpotWinningDetailBinding
                get() = ItemJackpotWinningDetailBinding::inflate

            override fun getItemCount(): Int {
                // Returns 0 when the notice or its winners list is null.
                return currentJackpotNotify?.winners?.size ?: 0
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BindingViewHolder<ItemJackpotWinningDetailBinding> {
                // Sizes are applied once per created holder and not on every bind, because a
                // recycled holder keeps them.
                return super.onCreateViewHolder(parent, viewType).apply {
                    with(binding) {
                        root.setHeight(height = scaledPx(32f))
                        ivJackpot.setSize(scaledPx(20f), scaledPx(20f))
                        ivJackpot.setMargins(0, 0, scaledPx(8f), 0)
                        tvWinnerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextPx(12f))
                        tvWinMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextPx(12f))
                        // The Double overload clamps small values. For example, 0.8 at density 1.0
                        // becomes 1 px, and at density 3.0 it becomes 2.4, which rounds to 2.
                        divider.setHeight(height = scaledPx(0.8))
                    }
                }
            }

            override fun onBindViewHolder(holder: BindingViewHolder<ItemJackpotWinningDetailBinding>, position: Int) {
                // Skips any position beyond the current winners list.
                if (position >= (currentJackpotNotify?.winners?.size ?: 0)) return
                val currentWinner = currentJackpotNotify?.winners?.get(position)

                val binding = holder.binding
                binding.tvWinnerName.text = currentWinner?.userName
                binding.tvWinMoney.text =
                    AppConfigManager.getCurrencySign() + " " + currentWinner?.winMoney?.formatMoney()
                // The jackpot icon shows only when isJackpot is exactly the string "1".
                binding.ivJackpot.isVisible =
                    currentWinner?.isJackpot == "1"
            }
        }
    }

    /**
     * Does nothing if the parent is not a ViewGroup.
     */
    fun removeSelf() {
        (parent as? ViewGroup)?.removeView(this@JackpotView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val lifecycleOwner = this@JackpotView.findViewTreeLifecycleOwner()
        // Without a lifecycle owner, neither the collection nor the signal happens.
        if (lifecycleOwner != null) {
            jackpotNotifyJob?.cancel()
            jackpotNotifyJob = UserMessageService.jackpotNotifyFlow.launchCollect(lifecycleOwner) {
                // Each emission moves this view to the top of its parent's drawing order.
                bringToFront()
            }
            // Emits a plain Any object as a signal on the IO dispatcher.
            lifecycleOwner.lifecycleScope.launch(ioDispatcher()) {
                BaseActivity.signalFlow.emit(Any())
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Stops collecting once the view leaves the window.
        jackpotNotifyJob?.cancel()
        jackpotNotifyJob = null
        super.onDetachedFromWindow()
    }

    // Scales a design size to pixels; a positive size never rounds down to 0.
    private fun scaledPx(size: Float): Int {
        val value = size * DensityUtils.density()
        return (if (value > 0f && value < 1f) 1f else value).roundToInt()
    }

    private fun scaledPx(size: Double): Int {
        val value = DensityUtils.density() * size
        return (if (value > 0.0 && value < 1.0) 1.0 else value).roundToInt()
    }

    /**
     * Applies no rounding and no minimum, so 12 at density 2.75 gives 33.0f.
     */
    private fun scaledTextPx(size: Float): Float {
        return size * DensityUtils.density()
    }
}
