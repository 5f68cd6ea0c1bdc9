/*
 * Shows a live jackpot amount as a horizontal row of single characters, with a toggle arrow and a
 * close button. setupView fills the adapter with a formatDigits placeholder and then collects the
 * jackpot view model's UI state. A Data state updates the title and digits, Empty clears them, and
 * Expand syncs the arrow's rotation. Loaded values from the lottery view model's jackpotFlow are
 * forwarded to showJackpot. The timer starts in onResume and stops in onPause; nested producers
 * build the binding and the two activity-scoped view models for their delegates.
 */
package jackpot

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hx.BaseBindingFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import delegate.ViewBindingProperty
import delegate.getValue
import extensions.formatDigits
import ext.launchCollect
import java.math.RoundingMode
import app.common.formatAmount as toMoneyString
import app.account.LotteryViewModel as TopInfoViewModel
import app.account.AppViewModelFactory
import org.sytavik.wbpalmstar.uex11818.databinding.FragmentLiveJackpotBinding
import org.sytavik.wbpalmstar.uex11818.viewModel.LiveJackpotUiState
import org.sytavik.wbpalmstar.uex11818.viewModel.LiveJackpotViewModel

class LiveJackpotFragment :
        BaseBindingFragment<FragmentLiveJackpotBinding>() {
    /**
     * BindingProducer inflates the binding through FragmentBindingFactory, with no parent and
     * without attaching it.
     */
    override val binding: FragmentLiveJackpotBinding by ViewBindingProperty(
        BindingProducer(this, null, false, BindingMode.INFLATE)
    )

    /**
     * Both view models are activity-scoped, so other fragments of the same activity share their
     * state, including the expanded and visible flags set here.
     */
    private val viewModel: LiveJackpotViewModel by ViewBindingProperty(
        LiveJackpotViewModelProducer(this, AppViewModelFactory.getInstance())
    )
    private val topInfoViewModel: TopInfoViewModel by ViewBindingProperty(
        TopInfoViewModelProducer(this, AppViewModelFactory.getInstance())
    )

    /**
     * MenuAdapter receives a lambda that returns lifecycleScope, so the scope is looked up
     * whenever the adapter calls it.
     */
    private val adapter by lazy {
        MenuAdapter { lifecycleScope }
    }

    /**
     * Toggled on each click and overwritten whenever an Expand state arrives, so the next click
     * flips the latest known value.
     */
    private var arrowExpanded = false

    override fun FragmentLiveJackpotBinding.setupView() {
        // Touching the toggle stops the refresh. handleTouch returns false, so the event is not
        // consumed and the click listener set below still fires.
        layoutToggle.setOnTouchListener { v, event -> handleTouch(v, event) }

        // 彩池
        val rv = rvJackpot
        // The third argument reverses the horizontal order, so the first digit item sits at the
        // end side.
        val manager = LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, true)
        manager.stackFromEnd = true
        rv.layoutManager = manager
        // Before any jackpot data arrives, the row shows the string from formatDigits("0.0", 12,
        // true) split into single characters.
        adapter.update(
            HomeFirstLevelMenuMode.Normal,
            formatDigits("0.0", 12, true).split("").filter { it.isNotEmpty() }.toList(),
            false
        )
        adapter.refresh()
        rv.adapter = adapter

        layoutToggle.setOnClickListener { onArrowClick(this, it) }

        ivClose.setOnClickListener { onCloseClick(it) }

        viewModel.dataFlow.launchCollect(viewLifecycleOwner) { state ->
            if (state is LiveJackpotUiState.Data) {
                tvTitle.text = state.title
                // The amount is rounded down. split("") yields empty strings at both ends, e.g.
                // "12" gives ["", "1", "2", ""], and the filter leaves one entry per character:
                // ["1", "2"].
                val num = state.amount.toMoneyString(roundingMode = RoundingMode.DOWN)
                    .split("").filter { it.isNotEmpty() }.toList()
                // An unchanged digit list ends handling here, so a running animation is neither
                // updated nor restarted.
                if (adapter.currentDigits() == num) {
                    return@launchCollect
                }
                val isRefreshing = adapter.isRefreshing()
                // The adapter is told whether a refresh is in progress when it receives the new
                // digits.
                adapter.update(HomeFirstLevelMenuMode.Normal, num, isRefreshing)

                // Restart the animation only when it is not already running
                if (!isRefreshing) {
                    adapter.pause()
                    adapter.refresh()
                }
            } else if (state is LiveJackpotUiState.Empty) {
                tvTitle.text = ""
                // Empty clears both the title and the digits.
                adapter.clear(HomeFirstLevelMenuMode.Normal)
            } else if (state is LiveJackpotUiState.Expand) {
                // Expand can also come from the shared view model, so the local flag is synced
                // before the arrow rotates.
                arrowExpanded = state.expanded
                rotateArrow(ivArrow, state.expanded, state.animate)
            }
        }

        // Every eventFlow emission re-runs adapter.refresh(), whatever its value.
        viewModel.eventFlow.launchCollect(viewLifecycleOwner) {
            adapter.refresh()
        }

        topInfoViewModel.jackpotFlow.launchCollect(viewLifecycleOwner) {
            if (it is TopInfoViewModel.JackpotState.Loaded) {
                // Only Loaded jackpot values reach showJackpot; other states are ignored.
                viewModel.showJackpot(it.value)
            }
        }
    }

    private fun handleTouch(v: View, event: MotionEvent): Boolean {
        viewModel.stopRefresh()
        return false
    }

    private fun rotateArrow(view: ImageView, expanded: Boolean, animate: Boolean = true) {
        // isSelected stores the arrow's current direction, so asking for the same state again does
        // nothing and does not restart the animation.
        if (view.isSelected == expanded) {
            return
        }
        view.isSelected = expanded
        val animation = RotateAnimation(
            // from
            if (expanded) 0f else -180f,
            // to
            if (expanded) -180f else 0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        // Expanding rotates from 0 to -180 degrees about the centre and collapsing goes back.
        // Duration 0 applies the rotation at once, and fillAfter keeps the final angle after the
        // animation ends.
        animation.duration = if (animate) 100 else 0
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    private fun onArrowClick(binding: FragmentLiveJackpotBinding, v: View) {
        // The flag flips first, so the rotation and setExpanded both get the new value.
        arrowExpanded = !arrowExpanded
        val arrow = binding.ivArrow
        rotateArrow(view = arrow, expanded = arrowExpanded)

        viewModel.setExpanded(arrowExpanded)
    }

    private fun onCloseClick(v: View) {
        // Closing only marks the panel invisible in the view model.
        viewModel.setVisible(false)
    }

    override fun onPause() {
        super.onPause()
        // The timer stops and the adapter is paused while the fragment is not resumed; onResume
        // restarts only the timer.
        viewModel.stopTimer()
        adapter.pause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startTimer()
    }

    class BindingProducer(
        private val fragment: Fragment,
        private val parent: ViewGroup?,
        private val attachToParent: Boolean,
        private val mode: BindingMode
    ) : (Fragment) -> FragmentLiveJackpotBinding {
        override fun invoke(it: Fragment): FragmentLiveJackpotBinding {
            // The invoke argument is ignored; the captured fragment, parent, attach flag and mode
            // are passed to FragmentBindingFactory.create.
            return FragmentBindingFactory.create(fragment, FragmentLiveJackpotBinding::class.java, parent, attachToParent, mode)
        }
    }

    class LiveJackpotViewModelProducer(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) : (Fragment) -> LiveJackpotViewModel {
        override fun invoke(it: Fragment): LiveJackpotViewModel {
            // Resolved from the captured fragment's activity with the given factory, ignoring the
            // invoke argument.
            return ViewModelProvider(fragment.requireActivity(), factory)[LiveJackpotViewModel::class.java]
        }
    }

    class TopInfoViewModelProducer(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) : (Fragment) -> TopInfoViewModel {
        override fun invoke(it: Fragment): TopInfoViewModel {
            return ViewModelProvider(fragment.requireActivity(), factory)[TopInfoViewModel::class.java]
        }
    }

    companion object
}
