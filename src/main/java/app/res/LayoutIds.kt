/*
 * Puts layout resource ids behind the names the adapters and spinners use, as compile-time
 * constants usable as R.layout ids.
 */
package app.res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Layout resource ids of the list rows and spinners inflated without view binding.
 */
object LayoutIds {
    const val itemMoney = R.layout.item_money
    /**
     * I2, H2 and K2 point at the money history, conversion and footer rows.
     */
    const val I2 = R.layout.item_money_history
    const val H2 = R.layout.item_money_conversion
    const val K2 = R.layout.item_money_footer
    const val item_banner_image = R.layout.item_banner_image
    const val spinnerItem = R.layout.item_spinner
    const val spinnerDropdownItem = R.layout.item_spinner_dropdown
    const val toastLayout = R.layout.layout_toast_icon
    const val item_bet_list_digits = R.layout.item_bet_list_digits
    const val item_bet_list_compact = R.layout.item_bet_list_compact
    const val item_bet_list = R.layout.item_bet_list
    const val item_html_text = R.layout.item_html_text
    const val itemBankSpinner = R.layout.item_bank_spinner
}
