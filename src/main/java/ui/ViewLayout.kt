package ui

import android.view.View
import androidx.core.view.doOnLayout

/**
 * Runs block once the view has its size (right after its layout, or at once when it has one),
 * posted: a layout request that block makes while a list lays out its rows would be dropped.
 */
fun View.runWhenLaidOut(block: () -> Unit) {
    doOnLayout { post(block) }
}
