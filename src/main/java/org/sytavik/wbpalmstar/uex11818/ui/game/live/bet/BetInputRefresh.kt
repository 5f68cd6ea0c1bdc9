/*
 * Adds everyGap to the fragment's currentBet. When the result exceeds 999999999, the field holds
 * more than 9 characters, or isFollowLargerThanOrder is set, it rewrites the bet field on the main
 * thread, saves its text and moves the cursor. refreshBetState runs in every case.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import com.fuzh.vnsx3.vnsxv3.databinding.BottomBetBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

suspend fun BottomBetFragment.refreshBetInput(
    binding: BottomBetBinding,
    everyGap: Int,
    isFollowLargerThanOrder: Boolean,
    followDoubleBet: Boolean
) {
    val editText = binding.etBetMultiple

    val newBet = currentBet + everyGap

    // 超过 999999999、输入超过 9 位或 isFollowLargerThanOrder 时，在主线程修正输入框
    if (isFollowLargerThanOrder || newBet > 999999999 || editText.text.length > 9) {
        // The fragment's own text watcher is detached around setText so the rewrite does not
        // trigger it, and is reattached at the end; for example, 999999990 plus a gap of 20 is
        // capped to 999999999.
        withContext(Dispatchers.Main) {
            // 移除文本变化监听
            editText.removeTextChangedListener(this@refreshBetInput)

            // 将新下注金额限制在 0 到 999999999 之间
            val finalBet = newBet.coerceIn(0, 999999999)

            // 获取当前有效文本及光标位置
            val oldText = editText.text
            val oldLength = oldText.length
            var cursorPos = editText.selectionStart

            val formattedBet = finalBet.toString()
            if (followDoubleBet) {
                editText.setText("")
            } else {
                editText.setText(formatBet(formattedBet))
            }
            SystemSettingsManager.setBetMultiple(binding.etBetMultiple.text.toString())

            val currentText = editText.text
            // 调整光标位置
            cursorPos = if (currentText.isNullOrBlank()) {
                0
            } else if (formattedBet.length != oldLength) {
                // Example: a 10-character old text with the cursor at 10, replaced by 999999999,
                // puts the cursor at 9; every branch is clamped to the new text length.
                if (oldLength > 9) {
                    cursorPos - 1
                } else {
                    cursorPos + 1
                }
            } else {
                cursorPos
            }.coerceIn(0, currentText?.length ?: 0)
            editText.setSelection(cursorPos)

            // 恢复文本变化监听
            editText.addTextChangedListener(this@refreshBetInput)
        }
    }

    // 更新下注相关状态
    refreshBetState(binding)
}
