/*
 * Builds the two tabs of the VIP detail page as plain RecyclerViews whose rows are VipDetail
 * cards. The base fragment creates the list and asks its subclass for details() when the view is
 * created. LeftTabFragment turns each VIP level in the data UserDataManager last read into a card.
 * RightTabFragment returns two fixed rule cards made from string resources.
 */
package yo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.formatNumber
import app.vip.VipDetailsAdapter
import com.fuzh.vnsx3.vnsxv3.R
import model.VipDetail
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import vip.bindVipLevelStyle

/** A tab of the VIP detail page: a list of [VipDetail] cards. */
abstract class VipDetailTabFragment : Fragment() {

    /**
     * Called from onCreateView, where the fragment is attached, so getString works; the list is
     * read once for each created view.
     */
    abstract fun details(): List<VipDetail>

    /**
     * No layout is inflated: the RecyclerView built in code is the whole view, and
     * LinearLayoutManager lays it out vertically by default.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = VipDetailsAdapter(details())
        }
}

/** The levels: the growth each needs and its rewards (the VIP info last read). */
class LeftTabFragment : VipDetailTabFragment() {
    /**
     * Level "0" is dropped and the rest are sorted as numbers, so "10" comes after "9"; toLong
     * throws if a vipId is not a whole number. With no VIP data the tab shows no cards.
     */
    override fun details() = UserDataManager.getVipData()?.vipPrivilegeList.orEmpty()
        .filter { it.vipId != "0" }
        .sortedBy { it.vipId.toLong() }
        .map { level ->
            var marker = 0
            // bindVipLevelStyle's callback hands back the badge, which is kept as the card
            // background; if it never calls back, marker stays 0.
            bindVipLevelStyle(level.vipId.toLong()) { badge, _, _ -> marker = badge }
            // Missing values fall back: a null name becomes "VIP" plus the id (id 3 gives "VIP3"),
            // a null or unparsable growth requirement shows as 0, and each null reward shows as
            // 0.0.
            VipDetail(
                background = marker,
                title = level.vipName ?: "VIP${level.vipId}",
                subtitle = getString(R.string.vip_detail_growth_needed, (level.levelUpgradeRequireValue?.toLongOrNull() ?: 0L).formatNumber()),
                features = listOf(
                    getString(R.string.vip_upgrade_reward, (level.upgradeReward ?: 0.0).formatNumber()),
                    getString(R.string.vip_birthday_reward, (level.birthdayReward ?: 0.0).formatNumber()),
                    getString(R.string.vip_weekly_reward, (level.weeklyReward ?: 0.0).formatNumber()),
                    getString(R.string.vip_monthly_reward, (level.monthlyReward ?: 0.0).formatNumber()),
                ),
            )
        }
}

/** The rules: how growth is earned and how the awards are given. */
class RightTabFragment : VipDetailTabFragment() {
    /**
     * Two fixed cards that use no user data: the growth rule as a description, and the award rules
     * as three feature lines.
     */
    override fun details() = listOf(
        VipDetail(R.drawable.vip_badge_bronze, getString(R.string.vip_rule_growth_title), description = getString(R.string.vip_rule_growth)),
        VipDetail(
            R.drawable.vip_badge_gold, getString(R.string.vip_rule_award_title),
            features = listOf(getString(R.string.vip_rule_award_upgrade), getString(R.string.vip_rule_award_periodic), getString(R.string.vip_rule_award_claim)),
        ),
    )
}
