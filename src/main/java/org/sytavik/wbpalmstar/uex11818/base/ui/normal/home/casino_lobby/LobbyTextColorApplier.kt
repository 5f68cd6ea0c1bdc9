/*
 * Sets the TextView's text colour to GoodRoadColors.textColor() on each invocation, which must
 * happen on the main thread.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

import android.widget.TextView
import tt.GoodRoadColors

/**
 * 将好路区域主文本色切到 [GoodRoadColors.textColor]。
 */
internal class LobbyTextColorApplier(private val view: TextView) {

    operator fun invoke() {
        view.setTextColor(GoodRoadColors.textColor())
    }
}
