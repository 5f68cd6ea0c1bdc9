/*
 * Shows the "bet not selected" toast anchored at the bottom, using the view's context.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.view.Gravity
import android.view.View
import fx.IoDispatcher
import wm.StringRes
import app.common.ToastUtils

suspend fun showBetToast(view: View, fragment: BottomBetFragment) {
    // The toast is shown from within the Main-based combined context rather than the caller's.
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main + IoDispatcher) {
        ToastUtils.show(
            view.context,
            fragment.getString(StringRes.betNotSelected),
            0,
            Gravity.BOTTOM
        )
    }
}
