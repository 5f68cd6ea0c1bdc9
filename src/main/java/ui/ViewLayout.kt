package ui

import android.view.View
import androidx.core.view.doOnLayout

/** Runs block now when the view has its size, else once it is laid out. */
fun View.runWhenLaidOut(block: () -> Unit) {
    if (isLaidOut && !isLayoutRequested) block() else doOnLayout { block() }
}
