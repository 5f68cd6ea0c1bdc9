/*
 * Suspends until the dialog's lifecycle reaches at least RESUMED and then sets the drawable; if
 * the lifecycle is destroyed first, withResumed throws instead of running the block.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import android.graphics.drawable.Drawable
import androidx.lifecycle.withResumed
import dialog.MessageDialog

/**
 * 弹窗进入RESUMED状态后设置Drawable
 */
private class SetDrawableCoroutine(
    private val dialog: MessageDialog,
    private val drawable: Drawable
) {

    suspend operator fun invoke() {
        dialog.withResumed {
            dialog.setDrawable(drawable)
        }
    }
}
