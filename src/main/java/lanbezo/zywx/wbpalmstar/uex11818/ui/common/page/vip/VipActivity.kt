/*
 * Shows the VIP page. It starts a VIP info query on create and shows the loading dialog while the
 * view model's vipInfoFlow reports Loading. On Success it fills the level text, growth bar and
 * level row from UserDataManager.vipData and the visible privileges, and on Error it shows the
 * error. Picking a level in the row, or the automatic pick after loading, goes through
 * selectLevel, which marks the level in the adapter and sets the tier colours and reward texts.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.base.BaseActivity
import app.common.formatNumber
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityVipBinding
import delegate.ViewBindingProperty
import delegate.getValue
import ext.collectWithLifecycle
import hx.BindingMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip.vip_details.VipDetailActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.vip.vip_receive_rewards.VipReceiveRewardsActivity
import vip.VipViewModel

/**
 * The VIP page (NavPage.Others.Vip): the user's level and the growth to the next, the row of levels,
 * and the privileges of the level picked in that row (the user's own level at first).
 */
class VipActivity : BaseActivity() {

    val binding: ActivityVipBinding by ViewBindingProperty { a: VipActivity ->
        ViewModelLazyInit(this, BindingMode.INFLATE)(a) as ActivityVipBinding
    }

    private val vipViewModel: VipViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty { _: VipActivity -> ViewModelProvider(this, factory)[VipViewModel::class.java] }
    }

    /**
     * The adapter reports taps through LevelSelectionListener. It is created on first use, which
     * is when onCreate sets it on the level row.
     */
    private val adapter by lazy { DefaultAdapterFactory().also { it.onSelect = LevelSelectionListener(this) } }
    private val levelStyle by lazy { LevelStyleUpdater(binding, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.btnRewards.setOnClickListener { startActivity(Intent(this, VipReceiveRewardsActivity::class.java)) }
        binding.btnDetails.setOnClickListener { startActivity(Intent(this, VipDetailActivity::class.java)) }
        binding.rvVipLevel.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvVipLevel.adapter = adapter
        // Every emitted state updates the dialog first, so it is hidden again on Success or Error.
        // Success does not read the result's payload: showLevels takes the user's figures from
        // UserDataManager.vipData.
        vipViewModel.vipInfoFlow.collectWithLifecycle(this) { result ->
            loadingDialog.setShowing(result is RepoApiResult.Loading)
            when (result) {
                is RepoApiResult.Success -> showLevels()
                is RepoApiResult.Error -> showError(result.error)
                else -> {}
            }
        }
        vipViewModel.queryVipInfo()
    }

    /** The user's level (capped at the highest level shown), the growth towards the next and the level row. */
    private fun showLevels() {
        val levels = VisiblePrivilegesProvider()
        adapter.setData(levels)
        // An empty level list gives a highest level of 0, so every user level is capped to 0. A
        // level that does not parse as a number counts as 0.
        val maxLevel = levels.lastOrNull()?.vipId?.toLong() ?: 0L
        val level = (UserDataManager.vipData?.vipLevel?.toLongOrNull() ?: 0L).coerceAtMost(maxLevel)
        val growth = UserDataManager.vipData?.accumulativeVipGrowth?.toLongOrNull() ?: 0L
        // The next level is the one whose vipId is exactly one above the user's. If there is none,
        // the top-level text and a full bar are shown: for example, level "12" with levels 1 to 9
        // is capped to 9 and has no next.
        val next = levels.firstOrNull { it.vipId.toLong() == level + 1 }
        binding.tvVipLevel.text = getString(R.string.vip_current_level, level.toString())
        if (next == null) {
            binding.tvMileage.text = getString(R.string.vip_top_level, growth.formatNumber())
            binding.progress.progress = binding.progress.max
        } else {
            val need = next.levelUpgradeRequireValue?.toLongOrNull() ?: 0L
            binding.tvMileage.text = getString(R.string.vip_growth_to_next, growth.formatNumber(), need.formatNumber(), next.vipName ?: "VIP${next.vipId}")
            // For example, growth 1500 towards a level needing 5000 with a bar max of 100 gives
            // 1500 * 100 / 5000 = 30. Growth above the need is clamped to full, and a need of 0 or
            // less (or missing) fills the bar instead of dividing by zero.
            binding.progress.progress = if (need <= 0L) binding.progress.max else (growth * binding.progress.max / need).toInt().coerceIn(0, binding.progress.max)
        }
        // If the user's level is not in the list, indexOfFirst gives -1 and the first level is
        // picked instead. With no levels, nothing is scrolled or selected.
        val position = levels.indexOfFirst { it.vipId.toLong() == level }.coerceAtLeast(0)
        if (levels.isNotEmpty()) {
            scrollToItem(binding.rvVipLevel, position, false)
            selectLevel(position)
        }
    }

    fun scrollToItem(recyclerView: RecyclerView, position: Int, smooth: Boolean) {
        if (smooth) recyclerView.smoothScrollToPosition(position) else recyclerView.scrollToPosition(position)
    }

    /** Marks the level and shows its privileges, in its tier's colours. */
    fun selectLevel(position: Int) {
        // A position outside the adapter's items does nothing.
        val privilege = adapter.getItem(position) ?: return
        adapter.select(position)
        val id = privilege.vipId.toLong()
        // Tiers by vipId: 7 and up is gold, 4 to 6 is silver, and below 4 (including 0) is bronze.
        when {
            id >= 7 -> levelStyle(R.color.vip_header_gold, R.color.vip_level_text_gold, R.color.vip_bottom_gold)
            id >= 4 -> levelStyle(R.color.vip_header_silver, R.color.vip_level_text_silver, R.color.vip_bottom_silver)
            else -> levelStyle(R.color.vip_header_bronze, R.color.vip_level_text_bronze, R.color.vip_bottom_bronze)
        }
        binding.tvPrivilegeTitle.text = getString(R.string.vip_privileges_of, privilege.vipName ?: "VIP${privilege.vipId}")
        // Missing rewards show as 0.
        binding.tvUpgradeReward.text = getString(R.string.vip_upgrade_reward, (privilege.upgradeReward ?: 0.0).formatNumber())
        binding.tvBirthdayReward.text = getString(R.string.vip_birthday_reward, (privilege.birthdayReward ?: 0.0).formatNumber())
        binding.tvWeeklyReward.text = getString(R.string.vip_weekly_reward, (privilege.weeklyReward ?: 0.0).formatNumber())
        binding.tvMonthlyReward.text = getString(R.string.vip_monthly_reward, (privilege.monthlyReward ?: 0.0).formatNumber())
    }
}
