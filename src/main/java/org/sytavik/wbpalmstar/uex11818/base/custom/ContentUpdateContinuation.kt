/*
 * Writes a chosen date into RegisterNewActivity's date input.
 */
package org.sytavik.wbpalmstar.uex11818.base.custom

internal fun RegisterNewActivity.updateDateContent(day: Int, month: Int, year: Int) {
    binding.dateInput.apply {
        // The month is shown plus one, so day 9, month 11 and year y give "9/12/y".
        setContent("$day/${month + 1}/$year").also {
            setMotionLayoutTransition(true)
        }
    }
}
