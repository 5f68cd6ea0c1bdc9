/*
 * Renders the name, reward and collected flag that its setters stored; bind reads them once, when
 * the view is created, so the setters must run before that.
 */
package app.popup

import app.common.formatMoney
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.DialogHomePopupBinding

/** The timed red envelope's popup: its name and reward, collected or not. */
class RedEnvelopeDialog : HomePopupDialog() {

    private var name: String? = null
    private var reward: Any? = null
    private var collected = false

    fun setName(name: String?) {
        this.name = name
    }

    fun setReward(reward: Any?) {
        this.reward = reward
    }

    fun setCollected(collected: Boolean) {
        this.collected = collected
    }

    override fun bind(binding: DialogHomePopupBinding) {
        // A null name shows as empty text in the title.
        binding.tvTitle.text = getString(R.string.home_red_envelope_title, name.orEmpty())
        binding.tvMessage.text = getString(R.string.home_red_envelope_reward, reward.formatMoney())
        // Both buttons show; the confirm button's text depends on collected, but either tap only
        // closes the popup.
        binding.showButtons(true, getString(if (collected) R.string.home_red_envelope_collected else R.string.home_red_envelope_collect))
    }
}
