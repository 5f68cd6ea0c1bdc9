package tip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentTipMenuBinding
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.GameMenuRefreshUIEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The same menu under the name that other screens use. */
typealias SkinFragment = TipFragment

/**
 * The game menu in a screen's side drawer: today's settled amount and the unsettled total, as the
 * refresh that the screen posts when it opens the drawer (GameMenuRefreshEvent) reports them, and
 * a close button that runs the close listener (the screen closes its drawer).
 */
class TipFragment : Fragment() {

    private var binding: FragmentTipMenuBinding? = null
    private var onClose: ((View) -> Unit)? = null
    private var todaySettled: String? = null
    private var unsettled: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTipMenuBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.ivClose.setOnClickListener { view -> onClose?.invoke(view) }
        todaySettled?.let { binding.tvTodaySettled.text = it }
        unsettled?.let { binding.tvUnsettled.text = it }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Each refresh event carries one of the two amounts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GameMenuRefreshUIEvent) {
        event.todayWinMoney?.let {
            todaySettled = it
            binding?.tvTodaySettled?.text = it
        }
        event.unsettleMoney?.let {
            unsettled = it
            binding?.tvUnsettled?.text = it
        }
    }

    fun setOnCloseListener(listener: (View) -> Unit) {
        onClose = listener
    }

    companion object {
        @JvmStatic
        fun newInstance(): TipFragment = TipFragment()
    }
}
