/*
 * Builds a header view for SmartRefreshLayout: a centred sync icon in a RelativeLayout at least
 * 56dp tall, whose background colour and icon tint are set from outside.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** The inbox's pull-to-refresh header: the skin's header image with a refresh icon in the skin's colour. */
class NoticeRefreshHeader(context: Context, attrs: AttributeSet?) : SimpleComponent(context, attrs, 0), RefreshHeader {

    private val icon = ImageView(context).apply { setImageResource(android.R.drawable.ic_popup_sync) }

    init {
        gravity = Gravity.CENTER
        // 56dp converted to pixels with the screen density, e.g. 168px at density 3.
        minimumHeight = (56 * resources.displayMetrics.density).toInt()
        addView(icon, RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) })
    }

    fun setPrimaryColor(color: Int) = setPrimaryColors(color)

    /**
     * SRC_IN paints the colour over the icon's opaque pixels only, keeping its shape.
     */
    fun setIconColorFilter(color: Int) = icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
}
