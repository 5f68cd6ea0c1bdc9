package rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.vip.ui.VipAwardAdapter
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipAwardData
import vip.VipViewModel

/**
 * A tab of the VIP rewards page: the awards of one type from the page's last list load, each with
 * its claim button (a claim goes to the page's VipViewModel).
 */
abstract class VipRewardsTabFragment(private val awardType: Int) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val vipViewModel = ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[VipViewModel::class.java]
        val adapter = VipAwardAdapter()
        adapter.listener = object : VipAwardAdapter.OnAwardClickListener {
            override fun onAwardClick(data: VipAwardData) = vipViewModel.applyVipAward(data)
        }
        adapter.setData(vipViewModel.awards.filter { it.awardType == awardType })
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            this.adapter = adapter
        }
    }
}

/** The upgrade awards (one per level reached). */
class LeftRewardsFragment : VipRewardsTabFragment(VipAwardData.TYPE_UPGRADE)

/** The weekly awards. */
class MiddleRewardsFragment : VipRewardsTabFragment(VipAwardData.TYPE_WEEKLY)

/** The monthly awards. */
class RightRewardsFragment : VipRewardsTabFragment(VipAwardData.TYPE_MONTHLY)
