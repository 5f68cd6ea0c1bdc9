package agentpage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.agentinfo.AgentInfoHelperFragment
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.helper.AgentInfoHelperRuleFragment

/**
 * AgentActivity's five pages, in the order of its tab titles: the totals over a date range, the
 * members, a month's figures, the commission plan and the agent guide.
 */
class AgentPagerAdapter(activity: FragmentActivity, private val titles: List<String>) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = titles.size

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> AgentOverviewFragment()
        1 -> AgentMemberFragment.newInstance(byMonth = false)
        2 -> AgentMemberFragment.newInstance(byMonth = true)
        3 -> AgentInfoHelperRuleFragment()
        else -> AgentInfoHelperFragment()
    }
}
