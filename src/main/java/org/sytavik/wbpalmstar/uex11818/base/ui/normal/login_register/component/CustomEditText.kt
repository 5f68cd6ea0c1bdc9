package org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import fx.ResourceUtils
import fx.load

/**
 * An input of the login and register dialogs: a title, the text (an eye toggle for passwords, an
 * optional button at its end), and below it the message of the first rule the text breaks.
 * Rules are added by the screens (see input.InputFieldHelper); validate() checks them and shows
 * the message.
 */
class CustomEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** What the screen hears from the field; every member is optional. */
    interface Listener {
        /** The text box was tapped. */
        fun onEditClick(edittext: EditText) {}

        /** The button at the end of the field was tapped. */
        fun onCustomEditClick(editView: CustomEditText) {}

        fun onFocus(hasFocus: Boolean) {}

        /** The field lost the focus (after its rules were checked). */
        fun onBlur(editView: CustomEditText) {}

        /** The message of a broken rule ("" once the text is valid again). */
        fun onError(errorMessage: String) {}

        fun onTextChanged(editView: CustomEditText) {}
    }

    private val titleView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f) }
    private val row = LinearLayout(context).apply { orientation = HORIZONTAL }
    private val iconView = ImageView(context).apply { visibility = GONE }
    val editText = EditText(context).apply {
        setSingleLine()
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        inputType = InputType.TYPE_CLASS_TEXT
    }
    private val eyeView = ImageView(context).apply { visibility = GONE }
    private val endButton = TextView(context).apply { visibility = GONE }
    private val errorView = TextView(context).apply {
        visibility = GONE
        setTextColor(Color.parseColor("#E44438"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    }

    private val rules = mutableListOf<Pair<(String) -> Boolean, String>>()
    private var listener: Listener? = null
    private var watcher: (CustomEditText.(String) -> Unit)? = null
    private var passwordShown = false
    private var eyeIcons: Pair<String, String>? = null
    private var errorMessage = ""
    private var focusHint: String? = null

    init {
        orientation = VERTICAL
        addView(titleView)
        row.addView(iconView)
        row.addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(eyeView)
        row.addView(endButton)
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(errorView)

        editText.setOnClickListener { listener?.onEditClick(editText) }
        editText.setOnFocusChangeListener { _, hasFocus ->
            focusHint?.let { editText.hint = if (hasFocus) it else title }
            listener?.onFocus(hasFocus)
            if (!hasFocus) {
                if (getContent().isNotEmpty()) validate()
                listener?.onBlur(this)
            }
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A message shown earlier goes once the text keeps the rules.
                if (errorMessage.isNotEmpty() && firstBrokenRule() == null) showError("")
                watcher?.invoke(this@CustomEditText, s.toString())
                listener?.onTextChanged(this@CustomEditText)
            }
        })
        eyeView.setOnClickListener { showPassword(!passwordShown) }
        endButton.setOnClickListener { listener?.onCustomEditClick(this) }
    }

    // ---- text ----

    @get:JvmName("contentText")
    @set:JvmName("assignContent")
    var content: String
        get() = editText.text.toString()
        set(value) = editText.setText(value)

    fun getContent(): String = content

    fun setContent(value: String) {
        content = value
    }

    fun isEmptyValue(): Boolean = content.isEmpty()

    /** Empties the text and drops any message shown. */
    fun clearValue() {
        editText.setText("")
        showError("")
    }

    @set:JvmName("assignTitle")
    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
            editText.hint = value
        }

    fun setTitle(value: String) {
        title = value
    }

    @set:JvmName("assignInputMaxLength")
    var inputMaxLength: Int = 0
        set(value) {
            field = value
            editText.filters = if (value > 0) arrayOf(InputFilter.LengthFilter(value)) else arrayOf()
        }

    fun setInputMaxLength(length: Int) {
        inputMaxLength = length
    }

    @set:JvmName("assignInputType")
    var inputType: Int
        get() = editText.inputType
        set(value) {
            editText.inputType = value
        }

    fun setInputType(type: Int) {
        inputType = type
    }

    fun setMListener(listener: Listener?) {
        this.listener = listener
    }

    /** Runs [block] with the new text after each change. */
    fun setTextWatcherEvent(block: CustomEditText.(String) -> Unit) {
        watcher = block
    }

    /** The fields' background colour. */
    class Style(private val color: Int = Color.WHITE) {
        fun build(): Int = color
    }

    override fun clearFocus() {
        editText.clearFocus()
        super.clearFocus()
    }

    /** Hides the message shown under the field (the rules stay). */
    fun hide() {
        showError("")
    }

    /** The field's title floats above the text (true) or waits as the hint inside it (false). */
    fun setMotionLayoutTransition(floating: Boolean) {
        titleView.visibility = if (floating) VISIBLE else INVISIBLE
    }

    /** With false the keyboard offers no suggestions for the text (names are typed as they are). */
    fun setTextEnabled(enabled: Boolean) {
        editText.inputType = if (enabled) editText.inputType and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS.inv()
        else editText.inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    /** The field is filled by [block] (a picker) instead of the keyboard. */
    fun setContentClick(block: (View) -> Unit) {
        editText.isFocusable = false
        editText.isCursorVisible = false
        editText.setOnClickListener { block(it) }
    }

    /** An empty field shows [message]. */
    fun setErrorUseHint(message: String) {
        addErrorRule({ it.isEmpty() }, message)
    }

    fun setPhoneType(type: Int) {
        setInputType(type)
    }

    /** The icon before the text, loaded from [path] (a URL or a drawable name's path). */
    fun setIconPath(path: String?) {
        iconView.visibility = if (path.isNullOrEmpty()) GONE else VISIBLE
        iconView.load(path)
    }

    /** The hint shown while the field has the focus. */
    fun setFocusHint(hint: String) {
        focusHint = hint
    }

    // ---- password ----

    /** Makes it a password field whose eye shows the drawable [openName] or [closedName]. */
    fun setPasswordToggleIcons(openName: String, closedName: String) {
        eyeIcons = openName to closedName
        eyeView.visibility = VISIBLE
        showPassword(false)
    }

    private fun showPassword(shown: Boolean) {
        passwordShown = shown
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        editText.transformationMethod =
            if (shown) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        editText.setSelection(editText.text.length)
        eyeIcons?.let { (open, closed) -> ResourceUtils.setImageByName(eyeView, if (shown) open else closed) }
    }

    // ---- end button ----

    fun showEndButton() {
        endButton.visibility = VISIBLE
    }

    fun hasEndButton(): Boolean = endButton.visibility == VISIBLE

    fun setEndButtonText(text: String) {
        endButton.text = text
    }

    fun setEndButtonEnable(enable: Boolean) {
        endButton.isEnabled = enable
        endButton.alpha = if (enable) 1f else 0.4f
    }

    // ---- rules ----

    /** The text breaks this rule when [broken] is true for it; [message] is then shown. */
    fun addErrorRule(broken: (String) -> Boolean, message: String) {
        rules += broken to message
    }

    private fun firstBrokenRule(): String? {
        if (!isShown) return null
        val text = content
        return rules.firstOrNull { (broken, _) -> broken(text) }?.second
    }

    private fun showError(message: String) {
        errorMessage = message
        errorView.text = message
        errorView.visibility = if (message.isEmpty()) GONE else VISIBLE
        row.isSelected = message.isNotEmpty()
        listener?.onError(message)
    }

    /** Checks the rules and shows the message of the first broken one; true when none is. */
    fun validate(): Boolean {
        showError(firstBrokenRule().orEmpty())
        return errorMessage.isEmpty()
    }

    /** Whether the last check found the text keeping every rule (true before any check). */
    fun isValid(): Boolean = errorMessage.isEmpty()

    /** The message shown under the field ("" when none). */
    fun getErrorMessage(): String = errorMessage
}
