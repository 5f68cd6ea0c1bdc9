package app.nav

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fuzh.vnsx3.vnsxv3.R

/**
 * One item of the bottom navigation bar: an icon over a title, with a red dot and an unread count
 * in its corner. Its tag is the item's configuration value ("HOME", "MINE" …); tapping the item
 * calls the activity's onNavClick with the item's content view, whose parent is this view.
 */
class NavItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val content: View
    val iconView: ImageView
    private val titleView: TextView
    private val redDot: View
    private val countView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.nav_item_view, this, true)
        content = findViewById(R.id.nav_item_content)
        iconView = findViewById(R.id.nav_item_icon)
        titleView = findViewById(R.id.nav_item_title)
        redDot = findViewById(R.id.nav_item_red_dot)
        countView = findViewById(R.id.nav_item_count)
    }

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    /** Title size in sp. */
    fun setTextSize(size: Float) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun showRedDot(show: Boolean) {
        redDot.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Selected items show their selected icon (a state_selected drawable) and colour. */
    fun setSelect(selected: Boolean) {
        content.isSelected = selected
        iconView.isSelected = selected
        titleView.isSelected = selected
        titleView.setTextColor(
            ContextCompat.getColor(context, if (selected) R.color.nav_item_text_selected else R.color.nav_item_text)
        )
    }

    /** An unread count in the corner; zero or less hides it, more than 99 shows "99+". */
    fun setReadCount(count: Int) {
        countView.visibility = if (count > 0) View.VISIBLE else View.GONE
        countView.text = if (count > 99) "99+" else count.toString()
    }
}
