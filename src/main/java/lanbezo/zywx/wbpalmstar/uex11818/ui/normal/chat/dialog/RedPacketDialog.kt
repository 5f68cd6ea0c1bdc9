/*
 * Shows a red-packet popup for a chat message and claims the packet through the chat API when the
 * open button is pressed. The caller must pass the token, packet and origin through setPacket
 * before the first show, because onCreate reads the packet type to choose between a plain title
 * and a watch-word input. Opening goes to one of two request methods depending on the origin. Each
 * method runs its request on GlobalScope and handles the outcome in a UI context: it either swaps
 * the open layout for the claimed amount, or dismisses this dialog and shows a ConfirmDialog. The
 * confirmDialog field holds that prompt so it can be replaced, or closed when this dialog is
 * dismissed.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.dialog

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import bt.AppComponent
import com.fuzh.vnsx3.vnsxv3.databinding.RedPacketLayoutBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.LuckyBagInput
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat.ChatGroupLuckyBagInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RedPack
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import yj.DispatcherProvider
import yj.RequestHelper
import res.R
import ss.ButtonAnimator
import app.common.NavigationHelper as NavigationUtil
import ss.RadioGroupUtil
import app.common.formatAmount
import app.dialog.ConfirmDialog

class RedPacketDialog(context: Context) : AlertDialog(context) {
    companion object {
        private const val TAG = "RedPacketDialog"
    }
    
    /**
     * CHAT requires a full non-guest login and may require a watch word. CHAT_GROUP skips both
     * checks.
     */
    enum class ChatFrom {
        CHAT,
        CHAT_GROUP
    }

    /**
     * The binding is inflated at construction so that init can hand its root to setView.
     */
    private val binding = RedPacketLayoutBinding.inflate(layoutInflater)
    private var token: String? = null
    private var confirmDialog: ConfirmDialog? = null
    var listener: Listener? = null
        private set
    /**
     * setPacket replaces this value. Both request inputs send its id as a string.
     */
    private var redPack: RedPack = RedPack()
    private var chatFrom: ChatFrom = ChatFrom.CHAT

    /**
     * onClose fires only from the close button. onComplete fires once a request's response or
     * error has been handled. A claim that stops at the watch-word or login check triggers neither
     * callback.
     */
    interface Listener {
        fun onClose()
        fun onComplete()
    }

    /**
     * requestFeature has to run before the dialog's content is installed, so the window is
     * configured here, ahead of onCreate.
     */
    init {
        window?.setDimAmount(0.5f)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Touching outside the dialog does nothing, but back still cancels it, and that path does
        // not call onClose.
        setCanceledOnTouchOutside(false)
        window?.setWindowAnimations(R.style.DialogAnimation)
        setView(binding.root)
    }

    /**
     * The only effective wiring here is the close button. Unlike cancel, it reports onClose before
     * dismissing.
     */
    private fun setupAnimation() = with(binding) {
        val anim = AnimationUtils.loadAnimation(context, R.anim.red_packet_loop)
        anim.repeatCount = Animation.INFINITE
        anim.interpolator = LinearInterpolator()
        closeButton.setOnClickListener { onCloseClicked() }
    }

    private fun onCloseClicked() {
        listener?.onClose()
        dismiss()
    }

    private fun setupViews() = with(binding) {
        openButton.setOnClickListener { onOpenClicked() }
        cancelButton.setOnClickListener { onCancelClicked() }
        // Type "5" shows the watch-word input. Any other value shows the title instead.
        when (redPack.packetType) {
            "5" -> {
                RadioGroupUtil.hide(titleLayout)
                RadioGroupUtil.show(watchWordLayout)
            }
            else -> {
                RadioGroupUtil.show(titleLayout)
                RadioGroupUtil.hide(watchWordLayout)
            }
        }
    }

    /**
     * The click animation and the keyboard hiding run even when the later checks stop the request.
     */
    private fun onOpenClicked() {
        ButtonAnimator.animateClick(binding.openButton, 1000)
        hideKeyboard(binding.watchWordInput)
        // 判断是群組或是一般聊天，群組紅包不需要驗證登入
        if (chatFrom == ChatFrom.CHAT_GROUP) {
            requestGroupLuckyBag()
        } else {
            requestLuckyBag()
        }
    }

    private fun onCancelClicked() {
        dismiss()
    }

    /**
     * A guest account counts as not logged in. On failure this shows a prompt whose confirm button
     * leads to onLoginClicked, and returns false so the caller sends nothing.
     */
    private fun checkLogin(): Boolean {
        val loginState = LoginManager.isLogin() && !LoginManager.isGuestLogin()
        if (!loginState) {
            val tip = context.getString(R.string.log_in_tips_text)
            showConfirmDialog(null, tip, View.OnClickListener { onLoginClicked() })
        }
        return loginState
    }

    private fun onLoginClicked() {
        // 如果是訪客帳號，點選登入按鈕會前往登入頁面
        // 如果不是訪客帳號，點選登入按鈕會前往註冊帳號頁面
        if (LoginManager.isGuestLogin()) {
            NavigationUtil.openLogin(context)
        } else {
            NavigationUtil.openRegister(context)
        }
        // The return inside let leaves the method when the prompt is already closed. A null prompt
        // skips the block entirely.
        confirmDialog?.isShowing?.let {
            if (!it) return
            confirmDialog?.dismiss()
        }
    }

    /**
     * Runs from the dismiss listener and closes the prompt only if it is showing at that moment.
     */
    private fun onDismissed() {
        confirmDialog?.isShowing?.let {
            if (!it) return
            confirmDialog?.dismiss()
        }
    }

    /**
     * At most one prompt is kept: showing a new one closes the previous one. The prompt cannot be
     * cancelled by back or by an outside touch. Without a click listener, its confirm button keeps
     * ConfirmDialog's default behaviour.
     */
    private fun showConfirmDialog(title: String?, message: String?, clickListener: View.OnClickListener? = null) {
        if (confirmDialog?.isShowing == true) {
            confirmDialog?.dismiss()
        }
        confirmDialog = ConfirmDialog(binding.root.context).apply {
            setTitleText(title)
            setMessage(message)
            clickListener?.let { setOnConfirmClickListener { v -> it.onClick(v) } }
            setCancelListener(null)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }
    }

    /**
     * Callers pass 0.0 when the response carries no amount.
     */
    private fun showResult(money: Double) = with(binding) {
        resultLayout.isVisible = true
        openLayout.isVisible = false
        moneyText.text = money.formatAmount()
    }

    /**
     * Shared failure path for ordinary packets. It stops the button animation, reports onComplete
     * and closes this dialog before showing the message.
     */
    private suspend fun showError(output: ErrorOutput) {
        Log.e(TAG, "開啟紅包 失敗!!!")
        withContext(Dispatchers.Main + DispatcherProvider.get()) {
            binding.openButton.clearAnimation()
            listener?.onComplete()
            if (this@RedPacketDialog.isShowing) {
                dismiss()
            }
            launch { showConfirmDialog(null, output.msg) }
        }
    }

    /**
     * 領取群組紅包
     */
    private fun requestGroupLuckyBag() {
        // Group claims carry no watch word.
        val input = ChatGroupLuckyBagInput()
            .setToken(token)
            .setPacketId(redPack.id.toString())

        val job = RequestHelper.request(
            onError = {
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    val error = it.toErrorOutput()
                    Log.d(TAG, "getGroupLuckyBag onError: error: ${error.msg}, code: ${error.code}")
                    Log.e(TAG, "getGroupLuckyBag 開啟紅包 失敗!!!")
                    binding.openButton.clearAnimation()
                    listener?.onComplete()
                    if (this@RedPacketDialog.isShowing) {
                        dismiss()
                    }
                    launch { showConfirmDialog(null, error.msg) }
                }
            },
            request = { AppComponent.getInstance().getChatApi().getGroupLuckyBag(input) },
            onSuccess = {
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    Log.e(TAG, "getGroupLuckyBag 開啟紅包 成功")
                    try {
                        binding.openButton.clearAnimation()
                        val result = it.result
                        // Groups treat 7 as a success. For example, result 7 with money 12.5 shows
                        // 12.5 here, whereas an ordinary packet treats 7 as a watch-word error.
                        // The balance refresh is fired on GlobalScope without waiting for it.
                        if (result == 0 || result == 7) {
                            UserDataManager.getUserMoney().launchIn(GlobalScope)
                            showResult(it.money ?: 0.0)
                        } else {
                            dismiss()
                            launch { showConfirmDialog(null, it.msg) }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                    Log.d(TAG, "getGroupLuckyBag onResult: response: $it")
                    listener?.onComplete()
                }
            }
        )
        job.launchIn(GlobalScope)
    }

    /**
     * 領取紅包
     */
    private fun requestLuckyBag() {
        val input = LuckyBagInput()
            .setToken(token)
            .setPacketId(redPack.id.toString())
        // isShown is true only when the layout and all its ancestors are visible, so this branch
        // follows setupViews' choice for type "5".
        if (binding.watchWordLayout.isShown) {
            val code = binding.watchWordInput.text?.toString()
            // An empty watch word marks the input and returns before the login check. No request
            // is sent and onComplete is not called.
            if (code.isNullOrEmpty()) {
                binding.watchWordError.text = context.getString(R.string.red_packet_watch_word_error)
                binding.watchWordInput.background = ContextCompat.getDrawable(context, R.drawable.bg_watch_word_empty)
                return
            }

            if (!checkLogin()) {
                return
            }

            // The watch word is read again from the input rather than reusing code, with the same
            // resulting text.
            input.setWatchWord(binding.watchWordInput.text.toString())
        } else if (!checkLogin()) {
            return
        }
        val job = RequestHelper.request(
            onError = { showError(it.toErrorOutput()) },
            request = { AppComponent.getInstance().getChatApi().getLuckyBag(input) },
            onSuccess = {
                try {
                    Log.i(TAG, "開啟紅包 成功!!!")
                    withContext(Dispatchers.Main + DispatcherProvider.get()) {
                        binding.openButton.clearAnimation()
                        Log.d(TAG, "getLuckyBag: luckyBagOutput.result: ${it.result}")
                        // 0 shows the amount. 7 keeps the dialog open and marks the input so the
                        // user can retry. 5 dismisses and shows a fixed string. Any other code
                        // dismisses and puts the code after the Gesture1 string in the title, so
                        // result 3 gives that string followed by "3".
                        when(it.result) {
                            0 -> {
                                UserDataManager.getUserMoney().launchIn(GlobalScope)
                                showResult(it.money ?: 0.0)
                            }
                            7 -> {
                                binding.watchWordError.text = context.resources.getString(R.string.iconstart_internel_server_error)
                                binding.watchWordInput.background = ContextCompat.getDrawable(context, R.drawable.bg_watch_word_error)
                            }
                            5 -> {
                                dismiss()
                                launch { showConfirmDialog(null, context.getString(R.string.RedPackeMaxLogic)) }
                            }
                            else -> {
                                dismiss()
                                launch { showConfirmDialog(context.getString(R.string.Gesture1) + it.result, it.msg) }
                            }
                        }
                        listener?.onComplete()
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    val error = context.getString(R.string.red_packet_open_error)
                    showError(ErrorOutput(error))
                }
            }
        )
        job.launchIn(GlobalScope)
    }

    private fun hideKeyboard(text: EditText) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only while the input method manager reports itself active. The
        // flags value is 0.
        if (imm.isActive) imm.hideSoftInputFromWindow(text.windowToken, 0)
    }

    private fun prepare() = with(binding) {

    }

    /**
     * Must be called before the first show, since onCreate reads the packet type. Omitting from
     * keeps the CHAT route, which requires login.
     */
    fun setPacket(token: String?, redPack: RedPack, from: ChatFrom = ChatFrom.CHAT) {
        this.token = token
        this.redPack = redPack
        this.chatFrom = from
    }

    /**
     * The listener property has a private setter, so this is the only way outside code can set it.
     */
    fun setListener(onCompleteListener: Listener) {
        this.listener = onCompleteListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepare()
        setupViews()
        setupAnimation()
        // Registered in onCreate, this replaces any dismiss listener a caller set before the first
        // show.
        setOnDismissListener { onDismissed() }
    }

}
