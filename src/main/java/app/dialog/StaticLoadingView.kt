/*
 * Builds its only child in code: a centred TextView constrained to all four parent edges. With
 * both vertical ends held, the vertical bias alone decides where the text sits between top and
 * bottom. Messages replace its text.
 */
package app.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The loading placeholder without animation (used when the theme has no "anim_loading"): a line of text. */
class StaticLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlaceholderBaseView(context, attrs, defStyleAttr) {

    private val text = TextView(context).apply {
        // ConstraintLayout resolves its constraints by view id, so the child needs one.
        id = generateViewId()
        gravity = Gravity.CENTER
    }

    init {
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        })
    }

    override fun setVerticalBias(bias: Float) {
        (text.layoutParams as ConstraintLayout.LayoutParams).verticalBias = bias
        // Editing the params in place does not re-measure the view, so requestLayout applies the
        // new bias. For example, 0.3 places the text 30% down the free space.
        text.requestLayout()
    }

    override fun showMessage(message: String) {
        text.text = message
    }
}
