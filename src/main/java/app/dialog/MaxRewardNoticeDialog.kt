/*
 * Shows a centered alert for one max-reward notice and reports its closing over EventBus. The init
 * block sets window options and inflates the binding before onCreate. onCreate's bindContent then
 * applies the skin, wires both buttons and fills in the title and reward text. Either button
 * dismisses the dialog and posts a GameplayMaxRewardNoticeEvent 500 ms later. Each detach from the
 * window cancels any countdown timer and calls popOneFromGameplayMaxRewardNotices once.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import fx.ResourceUtils
import app.common.MoneyFormatUtils
import app.common.MoneyFormatter
import formatting.StringResolver
import game.BetInfoFormatter
import game.GameTypeChecks
import org.greenrobot.eventbus.EventBus
import com.fuzh.vnsx3.vnsxv3.databinding.MaxRewardNoticeBinding
import java.util.Timer
import java.util.TimerTask
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.popOneFromGameplayMaxRewardNotices
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameplayMaxRewardNoticeEvent
import res.StringResources

class MaxRewardNoticeDialog(context: Context, private val maxRewardNotice: TimelineOutput.MaxRewardNotice) :
    AlertDialog(context) {
    private val simpleName = MaxRewardNoticeDialog::class.java.getSimpleName()

    // 倒计时
    private val initialCount = 10 // 倒计时的初始值
    private var remainingCount = initialCount // 当前剩余时间
    private var countdownTimer: Timer? = null // 定时器实例
    private var countdownTask: TimerTask? = null
    private lateinit var binding: MaxRewardNoticeBinding

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindContent()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTimers()
        popOneFromGameplayMaxRewardNotices()
    }

    private fun bindContent() {
        // 换肤
        skinStyle(SystemSettingsManager.getSkinStyle())

        binding.closeButton.setOnClickListener { this@MaxRewardNoticeDialog.onCloseClick(it) }
        binding.btnPositive.setOnClickListener { this@MaxRewardNoticeDialog.onConfirmClick(it) }

        val navGameInfo = GameConfigManager.navGameInfoData

        val activeGames = navGameInfo?.games
        // The game whose code matches the notice's gameCode is taken from the current nav game
        // list; the first match wins.
        val game = activeGames?.firstOrNull {
            it.code == maxRewardNotice.gameCode
        }
        // 设置提示框中的标题
        val title = "${game?.name}${"(${(if (GameTypeChecks.isSupportedCate(game?.cateCode)) BetInfoFormatter.formatPlayName(
            game?.cateCode,
            maxRewardNotice.playCate
        ) else maxRewardNotice.playName)})"}"
        setTitleText(title)
        // 设置提示框中的内容
        setRewardText(maxRewardNotice.totalBetAmount, maxRewardNotice.turnNum)
    }

    /**
     * 设置提示框中的标题
     */
    fun setTitleText(title: String) {
        binding.titleText.text = title
    }

    /**
     * 换肤
     */
    private fun skinStyle(style: String) {
        // 确定按钮背景
        ResourceUtils.setSkinBackground(
            binding.btnPositive,
            "skin_button_capsule_shape_${style.lowercase()}"
        )
        val context = getContext()
        val accentColor = ResourceUtils.getColorByName(
            context,
            "skinAccent$style"
        )
        // With no color found, the accent text and close button keep their layout colors.
        if (accentColor != null) {
            binding.accentText.setTextColor(accentColor)
            binding.closeButton.setColorFilter(accentColor)
        }
    }

    fun configureWindow() {
        // Window features are requested here, before setView in init, because a window's features
        // must be set before its content is added.
        setCancelable(false)
        getWindow()?.requestFeature(1)
        getWindow()?.setGravity(17)
        getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
        getWindow()?.setSoftInputMode(2)
    }

    /**
     * Both fields are null until assigned, and the null-checked calls then do nothing.
     */
    fun cancelTimers() {
        countdownTimer?.cancel()
        countdownTask?.cancel()
    }

    /**
     * 设置提示框中的内容
     */
    fun setRewardText(totalBetAmount: String, turnNum: String) {
        val context: Context = getContext()
        val rewardText: String = StringResolver.getString(
            context, StringResources.max_reward_notice_content
        )
        // The resolved text takes three arguments in order: the amount wrapped in red font tags,
        // the currency and the turn number. Parsing it as HTML makes the font tag color the
        // amount.
        val message = String.format(
            rewardText,
            "<font color='red'>${(MoneyFormatter.format(MoneyFormatUtils.parseAmount(totalBetAmount)))}</font>",
            AppConfigManager.currency,
            turnNum
        )
        binding.rewardText.text = HtmlCompat.fromHtml(message, 0)
    }

    init {
        // Runs in the constructor after the fields above, so binding is set before onCreate calls
        // bindContent.
        configureWindow()
        binding = MaxRewardNoticeBinding.inflate(layoutInflater)
        setView(binding.getRoot())
    }

    /**
     * 点击关闭按钮时触发
     */
    private fun onCloseClick(view: View) {
        dismissWithDelay()
    }

    /**
     * 点击确定按钮时触发
     */
    private fun onConfirmClick(view: View) {
        dismissWithDelay()
    }


    /**
     * 关闭弹框，并在延迟后发送事件
     */
    private fun dismissWithDelay() {
        dismiss()
        // Handler() uses the calling thread's looper, here the click's main thread, so the event
        // is posted there half a second after dismissal.
        Handler().postDelayed(
            { postMaxRewardNoticeEvent() },
            500L
        )
    }

    companion object {
        /**
         * Each call posts a new event on the default bus; being in the companion, it needs no
         * dialog instance.
         */
        fun postMaxRewardNoticeEvent() {
            EventBus.getDefault().post(GameplayMaxRewardNoticeEvent())
        }
    }
}
