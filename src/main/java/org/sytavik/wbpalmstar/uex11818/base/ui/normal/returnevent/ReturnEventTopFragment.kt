/*
 * Shows the return event's banner picture and its total reward. The picture is loaded once in
 * onViewCreated from the subclass's bannerName, and the total is rewritten each time the
 * activity-scoped ReturnEventViewModel's eventFlow gives a value. The binding exists only between
 * onCreateView and onDestroyView.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.returnevent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.common.MoneyFormatter
import ext.collectIn
import ext.loadImage
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.databinding.FragmentReturnEventTopBinding
import app.R

/**
 * The return event's banner (outside the "ph" style): the event's picture and the most the user
 * can win, read from the page's [ReturnEventViewModel].
 */
open class ReturnEventTopFragment : Fragment() {

    /**
     * Passed to OnlineResourceManager.staticReturnEvent; subclasses override it to load a
     * different picture.
     */
    protected open val bannerName: String = "ic_banner"

    private var binding: FragmentReturnEventTopBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentReturnEventTopBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.ivTopBanner.loadImage(OnlineResourceManager.staticReturnEvent(bannerName))
        val viewModel = ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[ReturnEventViewModel::class.java]
        viewModel.eventFlow.collectIn(viewLifecycleOwner) { data ->
            val total = data?.rewardLogs?.sumOf { it.prizeSpec ?: 0.0 } ?: 0.0
            val amount = AppConfigManager.currencySign + MoneyFormatter.format(data?.totalReward ?: total)
            binding.tvTotalReward.text = getString(R.string.return_event_total_reward, amount)
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}

/** The "ph" style's banner: the page draws its own background there, so only a lighter picture. */
class ReturnEventTopFragment2 : ReturnEventTopFragment() {
    override val bannerName: String = "ic_banner_ph"
}
