/*
 * Puts the given builder into binding.tvBetText with BufferType.SPANNABLE so its spans are kept.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.text.SpannableStringBuilder
import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.databinding.BottomBetBinding

suspend fun updateBetText(binding: BottomBetBinding, text: SpannableStringBuilder) {
    binding.tvBetText.setText(text, TextView.BufferType.SPANNABLE)
}
