/*
 * Writes a given selected flag onto a view when invoked.
 */
package app.games.list

import android.view.View

/**
 * 应用选中状态到 view。
 */
class ApplySelectedTask(
    private val view: View,
    private val selected: Boolean,
) {
    operator fun invoke() { view.isSelected = selected }
}
