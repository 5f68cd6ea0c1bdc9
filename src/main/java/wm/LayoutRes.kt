package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Layout resource ids of the commission list rows.
 */
object LayoutRes {
    const val item_load_more = R.layout.item_load_more
    const val item_commission = R.layout.item_commission
}
