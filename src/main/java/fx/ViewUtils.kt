package fx

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import ext.setMargins
import ext.setSize

/** Layout, colour and keyboard helpers that take the view first. Sizes are in px. */
object ViewUtils {

    /** Sets the margins; a null value keeps the current one. See [ext.setMargins]. */
    fun setMargins(
        view: View,
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null,
        start: Int? = null,
        end: Int? = null
    ) = view.setMargins(left, top, right, bottom, start, end)

    /** Sets the layout size; a null value keeps the current one. */
    fun setSize(view: View, width: Int? = null, height: Int? = null) = view.setSize(width, height)

    fun setWidth(view: View, width: Int) = view.setSize(width = width)

    fun setHeight(view: View, height: Int) = view.setSize(height = height)

    fun setPadding(
        view: View,
        left: Int = view.paddingLeft,
        top: Int = view.paddingTop,
        right: Int = view.paddingRight,
        bottom: Int = view.paddingBottom
    ) = view.setPadding(left, top, right, bottom)

    fun visible(view: View) {
        view.visibility = View.VISIBLE
    }

    fun gone(view: View) {
        view.visibility = View.GONE
    }

    /** The colour named [name], or null when there is none. */
    fun getColorOrNull(context: Context?, name: String): Int? = ResourceUtils.getColorByName(context, name)

    /** Sets the text colour named [name]. */
    fun textColor(textView: TextView, name: String) = ResourceUtils.setTextColorByName(textView, name)

    /** Sets the background to the drawable or colour named [name]. */
    fun setBackground(view: View, name: String) = ResourceUtils.setSkinBackground(view, name)

    /** Sets the card's background to the colour named [name]. */
    fun cardColor(cardView: CardView, name: String) {
        ResourceUtils.getColorByName(cardView.context, name)?.let { cardView.setCardBackgroundColor(it) }
    }

    /** Tints the image with the colour named [name]. */
    fun setImageTint(imageView: ImageView, name: String) {
        ResourceUtils.getColorByName(imageView.context, name)?.let {
            imageView.imageTintList = ColorStateList.valueOf(it)
        }
    }

    /** Hides the soft keyboard that [editText] opened and clears its focus. */
    fun hideKeyboard(activity: Activity?, editText: EditText) {
        val imm = (activity ?: editText.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
    }
}
