package ui

import android.view.View
import androidx.core.view.doOnLayout
import java.util.WeakHashMap

/** The block each view was last given: a block still waiting for a layout when a newer one comes runs no more. */
private val latestBlocks = WeakHashMap<View, () -> Unit>()

/**
 * Runs block once the view has its size (right after its layout, or at once when it has one),
 * posted: a layout request that block makes while a list lays out its rows would be dropped.
 * Only the view's latest block runs, so a row bound again keeps the data of its last bind.
 */
fun View.runWhenLaidOut(block: () -> Unit) {
    latestBlocks[this] = block
    doOnLayout { post { if (latestBlocks[this] === block) block() } }
}
