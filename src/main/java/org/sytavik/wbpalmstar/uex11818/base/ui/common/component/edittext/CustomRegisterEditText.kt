package org.sytavik.wbpalmstar.uex11818.base.ui.common.component.edittext

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.InputFilters
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

/**
 * An input of the register screens: an icon, a title, the text (with a button at its end, e.g.
 * "send code", which can count down), and the message of the first rule the text breaks. An
 * optional field accepts empty text.
 */
class CustomRegisterEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** What the screen hears from the field; every member is optional. */
    interface OnEditListener {
        /** The message of a broken rule ("" once the text keeps the rules). */
        fun onErrorMessage(errorMessage: String) {}

        /** The text box took the focus; the screen may show the keyboard for it. */
        fun onRequestKeyboard(edittext: EditText) {}

        /** The text changed. */
        fun onStateChanged() {}

        fun onEndButtonClick(editView: CustomRegisterEditText) {}

        /** The rules were checked and kept. */
        fun onValidated(editView: CustomRegisterEditText) {}

        fun onCleared() {}

        fun onFocused(editView: CustomRegisterEditText) {}

        fun onBlurred(editView: CustomRegisterEditText) {}
    }

    private val titleView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f) }
    private val row = LinearLayout(context).apply { orientation = HORIZONTAL }
    private val iconView = ImageView(context).apply { visibility = GONE }
    val editText = EditText(context).apply {
        setSingleLine()
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = EditorInfo.IME_ACTION_DONE
    }
    private val endButton = TextView(context).apply { visibility = GONE }
    private val errorView = TextView(context).apply {
        visibility = GONE
        setTextColor(Color.parseColor("#E44438"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    }

    private val rules = mutableListOf<Pair<(String) -> Boolean, String>>()
    private var listener: OnEditListener? = null
    private var watcher: (CustomRegisterEditText.(String) -> Unit)? = null
    private var enterAction: (() -> Unit)? = null
    private var optional = false
    private var errorMessage = ""
    private var endButtonText: CharSequence = ""
    private var countdown: CountDownTimer? = null
    private var selectedBackground: Drawable? = null

    init {
        orientation = VERTICAL
        addView(titleView)
        row.addView(iconView)
        row.addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(endButton)
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(errorView)

        editText.setOnFocusChangeListener { _, hasFocus ->
            row.background = if (hasFocus) selectedBackground else null
            if (hasFocus) {
                listener?.onRequestKeyboard(editText)
                listener?.onFocused(this)
            } else {
                if (getContent().isNotEmpty()) checkError()
                listener?.onBlurred(this)
            }
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (errorMessage.isNotEmpty() && !hasError()) showError("")
                watcher?.invoke(this@CustomRegisterEditText, s.toString())
                listener?.onStateChanged()
                if (s.isNullOrEmpty()) listener?.onCleared()
            }
        })
        editText.setOnEditorActionListener { _, actionId, event ->
            val enter = actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP)
            if (enter) enterAction?.invoke()
            enter && enterAction != null
        }
        endButton.setOnClickListener { listener?.onEndButtonClick(this) }
    }

    // ---- look ----

    fun setIcon(resId: Int) {
        iconView.setImageResource(resId)
        iconView.visibility = VISIBLE
    }

    fun setIconColorFilter(color: Int) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setHint(hint: String) {
        editText.hint = hint
    }

    /** The background of the text row while it has the focus. */
    fun setSelectItemBG(drawable: Drawable) {
        selectedBackground = drawable
    }

    /** Plain text, no length limit, no hidden characters. */
    fun applyDefaults() {
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.transformationMethod = null
        editText.filters = arrayOf()
    }

    fun setPasswordStyle() {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    fun setVerifyCodeStyle() {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
    }

    /** A person's name: no suggestions, words capitalised. */
    fun initRealNameStyle() {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    /** No emoji in a real name (the length limit set before stays). */
    fun applyRealNameFilter() {
        editText.filters = editText.filters + InputFilters.emojiFilter()
    }

    fun setInputType(type: Int) {
        editText.inputType = type
    }

    fun setMaxLenght(length: Int) {
        editText.filters = editText.filters.filterNot { it is InputFilter.LengthFilter }.toTypedArray() +
            InputFilter.LengthFilter(length)
    }

    // ---- text ----

    fun getContent(): String = editText.text.toString()

    fun setContent(text: String) {
        editText.setText(text)
    }

    fun hasContent(): Boolean = getContent().isNotEmpty()

    fun setMListener(listener: OnEditListener?) {
        this.listener = listener
    }

    /** Runs [block] with the new text after each change. */
    fun setTextWatcherEvent(block: CustomRegisterEditText.(String) -> Unit) {
        watcher = block
    }

    /** Runs [block] when Enter (Done) is pressed in the field. */
    fun setEnterKeyEvent(block: () -> Unit) {
        enterAction = block
    }

    override fun clearFocus() {
        editText.clearFocus()
        super.clearFocus()
    }

    // ---- rules ----

    /** The text breaks this rule when [broken] is true for it; [message] is then shown. */
    fun addErrorRule(broken: (String) -> Boolean, message: String) {
        rules += broken to message
    }

    /** Empty text is accepted whatever the rules. */
    fun setOptional() {
        optional = true
    }

    private fun brokenRule(): String? {
        if (!isShown) return null
        val text = getContent()
        if (optional && text.isEmpty()) return null
        return rules.firstOrNull { (broken, _) -> broken(text) }?.second
    }

    /** Whether the text breaks a rule now (nothing is shown). */
    fun hasError(): Boolean = brokenRule() != null

    /** Checks the rules and shows the message of the first broken one; true when one is broken. */
    fun checkError(): Boolean {
        val message = brokenRule()
        showError(message.orEmpty())
        if (message == null) listener?.onValidated(this)
        return message != null
    }

    fun isInputValid(): Boolean = !hasError()

    /** Shows [message] under the field ("" hides it). */
    fun setErrorMessage(message: String) {
        showError(message)
    }

    /** Drops the message shown. */
    fun resetState() {
        showError("")
    }

    private fun showError(message: String) {
        errorMessage = message
        errorView.text = message
        errorView.visibility = if (message.isEmpty()) GONE else VISIBLE
        listener?.onErrorMessage(message)
    }

    // ---- end button ----

    fun setEndButtonText(text: String) {
        endButtonText = text
        endButton.text = text
        endButton.visibility = VISIBLE
    }

    fun isEndButtonShown(): Boolean = endButton.visibility == VISIBLE

    fun setEndButtonEnable(enable: Boolean) {
        endButton.isEnabled = enable && countdown == null
    }

    fun setEndButtonEnableColor(enable: Boolean) {
        endButton.setTextColor(if (enable) Color.parseColor("#2F6BFF") else Color.GRAY)
    }

    /** The end button waits out the resend lock (config smsResendButtonLockTime, 60 s by default). */
    fun startCountdown() {
        release()
        val seconds = AppConfigManager.appConfig.smsResendButtonLockTime?.toLongOrNull()?.takeIf { it > 0 } ?: 60L
        endButton.isEnabled = false
        countdown = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                endButton.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                countdown = null
                endButton.text = endButtonText
                endButton.isEnabled = true
            }
        }.start()
    }

    /** Stops the countdown (when the screen goes). */
    fun release() {
        countdown?.cancel()
        countdown = null
        endButton.text = endButtonText
    }
}
