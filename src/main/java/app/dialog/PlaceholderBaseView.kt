package app.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A full-screen loading placeholder (the splash adds one while it checks the hosts): a loading text
 * placed at a vertical bias, which can turn into a message.
 */
abstract class PlaceholderBaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** 0 = top, 1 = bottom. */
    abstract fun setVerticalBias(bias: Float)

    abstract fun showMessage(message: String)

    /** The text under the loading indicator. */
    open fun setLoadingText(text: String) {
        showMessage(text)
    }
}
