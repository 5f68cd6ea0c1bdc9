/*
 * Looks up the centre background by its resource name, loads it as a drawable, and switches to the
 * main dispatcher only to assign it to the TextView.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

import android.widget.TextView
import ext.loadDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager

/**
 * 加载好路中部背景并设置到 [TextView]。
 */
internal class LobbyBackgroundLoader(private val textView: TextView) {

    suspend operator fun invoke() {
        val context = textView.context
        val placeholder = OnlineResourceManager.staticCasinoLobby("bg_casino_lobby_good_road_center")
        // This load runs before the switch, on whichever dispatcher called invoke.
        val drawable = context.loadDrawable(placeholder)
        withContext(Dispatchers.Main) {
            textView.background = drawable
        }
    }
}
