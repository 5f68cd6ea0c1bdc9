// Stand-in for Android-PickerView (com.bigkoo.pickerview, com.contrarywind:Android-PickerView), which no
// registry serves: the builder of a TimePickerView, with the options this app sets.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(context: Context, listener: OnTimeSelectListener) {

    /** The options a TimePickerView is built from. */
    class Options(val context: Context, val listener: OnTimeSelectListener) {
        var title: String = ""
        var submitText: String? = null
        var submitColor: Int? = null
        var cancelColor: Int? = null
        var labels: List<String> = List(6) { "" }
        var cyclic = true
        var contentTextSizePx = 0
        /** Which of year, month, day, hour, minute, second are shown. */
        var type = booleanArrayOf(true, true, true, false, false, false)
        var dialog = false
    }

    private val options = Options(context, listener)

    fun setTitleText(title: String) = apply { options.title = title }

    fun setSubmitText(text: String) = apply { options.submitText = text }

    fun setSubmitColor(color: Int) = apply { options.submitColor = color }

    fun setCancelColor(color: Int) = apply { options.cancelColor = color }

    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { options.labels = listOf(year, month, day, hours, mins, seconds) }

    /** Whether the wheels wrap around. */
    fun isCyclic(cyclic: Boolean) = apply { options.cyclic = cyclic }

    /** Text size of the wheels, in pixels. */
    fun setContentTextSize(sizePx: Int) = apply { options.contentTextSizePx = sizePx }

    fun setType(type: BooleanArray) = apply { options.type = type }

    /** Whether the picker shows in a dialog of its own rather than at the bottom of the activity's content. */
    fun isDialog(dialog: Boolean) = apply { options.dialog = dialog }

    fun build(): TimePickerView = TimePickerView(options)
}
