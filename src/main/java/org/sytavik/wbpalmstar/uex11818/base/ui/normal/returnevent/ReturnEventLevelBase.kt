/*
 * Draws the level card for the return event page. The view is inflated through view binding, given
 * a top-to-bottom gradient of the subclass's card colours with 12 dp corners, and its two texts
 * are tinted with the subclass's text colour. It then collects the activity-scoped
 * ReturnEventViewModel's eventFlow and rewrites both texts on each value, null included. The
 * binding is held only between onCreateView and onDestroyView.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.returnevent

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.common.MoneyFormatter
import display.density
import ext.collectIn
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetReturnEventOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.FragmentReturnEventLevelBinding
import app.R

/**
 * The card over the banner with the level reached ("Level 2 / 5") and the deposit made towards the
 * goal; the two styles differ only in their colours ([cardColors], [textColor]).
 */
abstract class ReturnEventLevelBase : Fragment() {

    /**
     * Read only in onViewCreated, after the subclass's own initializers have run, so plain
     * property values are enough.
     */
    protected abstract val cardColors: IntArray
    protected abstract val textColor: Int

    private var binding: FragmentReturnEventLevelBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentReturnEventLevelBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.root.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, cardColors).apply {
            cornerRadius = 12.density<Float>()
        }
        binding.tvLevelName.setTextColor(textColor)
        binding.tvDeposited.setTextColor(textColor)
        // Scoped to the activity, so this card reads the same instance and the same loaded event
        // as the page's other fragments.
        val viewModel = ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[ReturnEventViewModel::class.java]
        // The StateFlow starts at null until an event is loaded, so the card first shows level 0
        // of 0 and zero deposits.
        viewModel.eventFlow.collectIn(viewLifecycleOwner) { data -> bindLevel(binding, data) }
    }

    private fun bindLevel(binding: FragmentReturnEventLevelBinding, data: GetReturnEventOutput.Data?) {
        // The number of levels is the length of the reward ladder, e.g. level 2 with five reward
        // logs gives "2" and "5" to the format.
        val levels = data?.rewardLogs?.size ?: 0
        binding.tvLevelName.text = getString(R.string.return_event_level, (data?.level ?: 0L).toString(), levels.toString())
        val sign = AppConfigManager.currencySign
        // Both amounts get the same currency sign and scale 0, e.g. a deposit of 1500 towards
        // 5000.
        binding.tvDeposited.text = getString(
            R.string.return_event_deposited,
            sign + MoneyFormatter.format(data?.currentDeposit ?: 0L, scale = 0),
            sign + MoneyFormatter.format(data?.targetDeposit ?: 0L, scale = 0),
        )
    }

    /**
     * Cleared so the fragment does not keep the destroyed view's binding.
     */
    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}

/** The "ph" style's level card (blue). */
class ReturnEventLevelFragment : ReturnEventLevelBase() {
    override val cardColors = intArrayOf(Color.parseColor("#EBF1FF"), Color.WHITE)
    override val textColor = Color.parseColor("#2C5C83")
}

/** The level card of the other styles (orange). */
class ReturnEventLevelFragment2 : ReturnEventLevelBase() {
    override val cardColors = intArrayOf(Color.parseColor("#FFF5EB"), Color.WHITE)
    override val textColor = Color.parseColor("#903501")
}
