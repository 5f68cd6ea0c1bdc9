/*
 * Defers setting a drawable on a MessageDialog until the dialog's lifecycle is resumed, packaged
 * as a suspend block a coroutine launcher can run.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import android.graphics.drawable.Drawable
import androidx.lifecycle.withResumed
import dialog.MessageDialog
import kotlinx.coroutines.CoroutineScope

class ApplyDrawableWhenResumed(
    private val dialog: MessageDialog,
    private val drawable: Drawable,
) : suspend (CoroutineScope) -> Unit {

    public fun applyDrawable(): Unit {
        dialog.setDrawable(drawable)
    }

    // Waits until the dialog is resumed before applying the drawable.
    public override suspend fun invoke(scope: CoroutineScope) {
        // Runs at once if already resumed; otherwise suspends until resumed, and fails if the
        // lifecycle is destroyed first.
        dialog.lifecycle.withResumed { applyDrawable() }
    }
}
