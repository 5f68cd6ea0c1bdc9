// Stand-in for Android-PickerView (com.bigkoo.pickerview, com.contrarywind:Android-PickerView), which no
// registry serves: a date/time picker built on android.widget.NumberPicker wheels, with a cancel / title /
// submit bar, shown in a dialog or at the bottom of the activity's content.
package com.bigkoo.pickerview.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView(private val options: TimePickerBuilder.Options) {

    private val context = options.context
    private val root = FrameLayout(context)

    /** The panel holding the bar and the wheels; its parent is a FrameLayout. */
    val dialogContainerLayout: ViewGroup = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        isClickable = true
    }

    /** The dialog the picker shows in (built with isDialog(true) only). */
    lateinit var dialog: Dialog
        /**
         * Reading dialog on a picker not built with isDialog(true) throws, because the lateinit
         * field is never set; Android-PickerView's getDialog() returns null in that case instead.
         */
        private set

    private val date: Calendar = Calendar.getInstance()
    private val wheels = mutableMapOf<Int, NumberPicker>()

    init {
        val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        val cancel = barText(context.getString(android.R.string.cancel), options.cancelColor) { dismiss() }
        val title = barText(options.title, null, null).apply { gravity = Gravity.CENTER }
        val submit = barText(options.submitText ?: context.getString(android.R.string.ok), options.submitColor) { submit(it) }
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(submit)
        dialogContainerLayout.addView(bar)

        val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
        FIELDS.forEachIndexed { i, field ->
            if (options.type.getOrElse(i) { false }) {
                val wheel = NumberPicker(context).apply {
                    wrapSelectorWheel = options.cyclic
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    // NumberPicker only has a text size setter from API 29, so below that the size
                    // set in the builder is ignored. Android-PickerView draws its own wheels and
                    // applies the size on every API level.
                    if (options.contentTextSizePx > 0 && Build.VERSION.SDK_INT >= 29) textSize = options.contentTextSizePx.toFloat()
                    setOnValueChangedListener { _, _, _ -> if (field == Calendar.YEAR || field == Calendar.MONTH) fitDays() }
                }
                wheels[field] = wheel
                row.addView(wheel)
                row.addView(TextView(context).apply { text = options.labels.getOrElse(i) { "" } })
            }
        }
        dialogContainerLayout.addView(row)
        root.addView(
            dialogContainerLayout,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
        )
        setDate(date)
        if (options.dialog) {
            dialog = Dialog(context).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(root)
            }
        } else {
            root.setBackgroundColor(Color.argb(0x60, 0, 0, 0))
            root.setOnClickListener { dismiss() }
        }
    }

    /** Sets the time the wheels show. */
    fun setDate(calendar: Calendar?) {
        if (calendar == null) return
        date.timeInMillis = calendar.timeInMillis
        wheels[Calendar.YEAR]?.apply { minValue = 1900; maxValue = 2100; value = date.get(Calendar.YEAR) }
        wheels[Calendar.MONTH]?.apply { minValue = 1; maxValue = 12; value = date.get(Calendar.MONTH) + 1 }
        fitDays()
        wheels[Calendar.DAY_OF_MONTH]?.value = date.get(Calendar.DAY_OF_MONTH)
        wheels[Calendar.HOUR_OF_DAY]?.apply { minValue = 0; maxValue = 23; value = date.get(Calendar.HOUR_OF_DAY) }
        wheels[Calendar.MINUTE]?.apply { minValue = 0; maxValue = 59; value = date.get(Calendar.MINUTE) }
        wheels[Calendar.SECOND]?.apply { minValue = 0; maxValue = 59; value = date.get(Calendar.SECOND) }
    }

    fun show() {
        if (options.dialog) {
            dialog.show()
        } else if (root.parent == null) {
            (context as Activity).findViewById<ViewGroup>(android.R.id.content)
                .addView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun dismiss() {
        if (options.dialog) dialog.dismiss() else (root.parent as? ViewGroup)?.removeView(root)
    }

    /** The chosen time: the shown wheels over the date last set. */
    private fun selected(): Calendar = (date.clone() as Calendar).apply {
        set(Calendar.DAY_OF_MONTH, 1)
        wheels[Calendar.YEAR]?.let { set(Calendar.YEAR, it.value) }
        wheels[Calendar.MONTH]?.let { set(Calendar.MONTH, it.value - 1) }
        val day = wheels[Calendar.DAY_OF_MONTH]?.value ?: date.get(Calendar.DAY_OF_MONTH)
        set(Calendar.DAY_OF_MONTH, minOf(day, getActualMaximum(Calendar.DAY_OF_MONTH)))
        wheels[Calendar.HOUR_OF_DAY]?.let { set(Calendar.HOUR_OF_DAY, it.value) }
        wheels[Calendar.MINUTE]?.let { set(Calendar.MINUTE, it.value) }
        wheels[Calendar.SECOND]?.let { set(Calendar.SECOND, it.value) }
    }

    private fun submit(v: View) {
        val chosen = selected()
        date.timeInMillis = chosen.timeInMillis
        options.listener.onTimeSelect(chosen.time, v)
        dismiss()
    }

    /** Keeps the day wheel within the chosen month. */
    private fun fitDays() {
        val dayWheel = wheels[Calendar.DAY_OF_MONTH] ?: return
        val month = (date.clone() as Calendar).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            wheels[Calendar.YEAR]?.let { set(Calendar.YEAR, it.value) }
            wheels[Calendar.MONTH]?.let { set(Calendar.MONTH, it.value - 1) }
        }
        dayWheel.minValue = 1
        dayWheel.maxValue = month.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun barText(text: String, color: Int?, onClick: ((View) -> Unit)?) = TextView(context).apply {
        this.text = text
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        color?.let { setTextColor(it) }
        onClick?.let { click -> setOnClickListener { click(it) } }
    }

    private companion object {
        val FIELDS = listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
    }
}
