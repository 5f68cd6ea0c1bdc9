package widget

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** A stake chip of the bet panel: shows its value; selected chips add up to the stake. */
class SelectorChip(context: Context, val value: Int) : AppCompatTextView(context) {
    init {
        text = value.toString()
        gravity = Gravity.CENTER
        isClickable = true
    }
}
