/*
 * Shows a birth-date picker whose latest selectable day is today minus 18 years, or minus 21 years
 * when the current theme is "ph", and which opens on that latest day. The stock positive and
 * negative buttons are replaced. Confirming passes the picker and its selected year, month and day
 * to the stored date listener, and cancelling calls the stored cancel listener. Both buttons then
 * dismiss the dialog. Set the listeners before a button is tapped, or the no-op defaults run.
 */
package app.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.icu.util.Calendar
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import app.appearance.ThemeManager
import res.StringResources

class BirthdayPickerDialog : DialogFragment() {

    /**
     * Both listeners default to lambdas that do nothing, so tapping a button without setting them
     * just closes the dialog.
     */
    private var onDateSetListener: (DatePicker, Int, Int, Int) -> Unit = { _, _, _, _ -> }
    private var onCancelListener: () -> Unit = {}

    fun getOnDateSetListener(): (DatePicker, Int, Int, Int) -> Unit = onDateSetListener

    fun getOnCancelListener(): () -> Unit = onCancelListener

    fun setOnDateSetListener(listener: (DatePicker, Int, Int, Int) -> Unit) {
        onDateSetListener = listener
    }

    fun setOnCancelListener(listener: () -> Unit) {
        onCancelListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only the year moves back, so the month and day stay today's, and the result is the last
        // birth date old enough to pass.
        val maxCalendar = Calendar.getInstance().apply {
            add(
                Calendar.YEAR,
                if (ThemeManager.currentTheme() == "ph") -21 else -18
            )
        }

        val year = maxCalendar.get(Calendar.YEAR)
        val month = maxCalendar.get(Calendar.MONTH)
        val day = maxCalendar.get(Calendar.DAY_OF_MONTH)

        // The date callback is null because the replaced positive button below reads the picker
        // itself and delivers the date.
        val dialog = DatePickerDialog(
            requireContext(),
            null,
            year,
            month,
            day
        )

        val datePicker = dialog.datePicker
        // This blocks picking any day after the cutoff, which the opening date alone would not
        // prevent.
        datePicker.maxDate = maxCalendar.timeInMillis

        dialog.setButton(
            DatePickerDialog.BUTTON_POSITIVE,
            getString(StringResources.confirm)
        ) { _, _ ->
            getOnDateSetListener().invoke(
                datePicker,
                datePicker.year,
                datePicker.month,
                datePicker.dayOfMonth
            )
            dialog.dismiss()
        }

        dialog.setButton(
            DatePickerDialog.BUTTON_NEGATIVE,
            getString(StringResources.cancel)
        ) { _, _ ->
            getOnCancelListener().invoke()
            dialog.dismiss()
        }

        return dialog
    }
}
