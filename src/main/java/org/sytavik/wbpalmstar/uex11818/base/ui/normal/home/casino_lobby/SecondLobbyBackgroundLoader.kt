/*
 * Loads the same centre background resource name as the first-section loader and sets it as this
 * TextView's background on the main dispatcher.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

import android.widget.TextView
import ext.loadDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager

/**
 * 负责异步加载第二分区背景。
 */
internal class SecondLobbyBackgroundLoader(private val textView: TextView) {

    suspend operator fun invoke() {
        val context = textView.context
        val placeholder = OnlineResourceManager.staticCasinoLobby("bg_casino_lobby_good_road_center")
        // Resolving the drawable happens before withContext, so it does not run on the main thread
        // unless the caller is already there.
        val drawable = context.loadDrawable(placeholder)
        withContext(Dispatchers.Main) {
            textView.background = drawable
        }
    }
}
