package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A line of help or error text under a deposit input. */
class DepositHintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun setMessage(message: CharSequence?) {
        text = message ?: ""
    }
}
