/*
 * Works out the member's capped VIP level, growth progress and display texts from
 * UserDataManager.vipData and the queried data. It then passes them to VipPrivilegeUpdater, which
 * runs through withContext.
 */
package app.mine

import com.fuzh.vnsx3.vnsxv3.databinding.FragmentMineBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.QueryVipInfoData
import fx.IoDispatcher
import app.common.formatNumber
class VipLevelLoader(
    private val data: QueryVipInfoData?,
    private val binding: FragmentMineBinding,
    private val mineFragment: MineFragment,
) {

    suspend fun load() {
        // Keeps privileges whose vipId is not "0" and whose status is "1". A null vipData or
        // privilege list leaves this null, which makes the maximum and the level both 0.
        val vipPrivileges =
            UserDataManager.vipData?.vipPrivilegeList?.filter { it.vipId != "0" && it.status == "1" }
                ?.sortedWith(VipIdComparator())

        val vipMaxLevel = (vipPrivileges?.lastOrNull()?.vipId?.toLong()) ?: 0L
        // The reported level is capped at the highest enabled privilege level
        val vipLevel = UserDataManager.vipData?.vipLevel?.toLong()?.let {
            if (it > vipMaxLevel) vipMaxLevel else it
        } ?: 0L
        // Both lookups are null when no privilege matches, and at the top level there is no next
        // privilege. vipId and vipLevel are parsed with toLong, which throws NumberFormatException
        // on non-numeric text.
        val currentPrivilege = vipPrivileges?.firstOrNull { it.vipId.toLong() == vipLevel }
        val nextPrivilege = vipPrivileges?.firstOrNull { it.vipId.toLong() == (vipLevel + 1) }

        val thisLevelMoney = data?.vipGrowth?.toLong() ?: 0L
        val allMoney = UserDataManager.vipData?.accumulativeVipGrowth?.toLong() ?: 0L
        val currentVipMoney = currentPrivilege?.levelUpgradeRequireValue?.toLong() ?: 0L
        // At the top level the next requirement falls back to the current one.
        val nextVipMoney = nextPrivilege?.levelUpgradeRequireValue?.toLong() ?: currentVipMoney
        val finalVipMoney = nextVipMoney + allMoney
        // Example: growth 300, next requirement 1000 and accumulated 500 give 1500 and progress
        // 0.2. If the total is 0, 0/0 yields NaN.
        val progress = thisLevelMoney.toFloat() / finalVipMoney
        val thisLevelMoneyStr = thisLevelMoney.formatNumber()
        val finalVipMoneyStr = finalVipMoney.formatNumber()

        withContext(
            Dispatchers.Main + IoDispatcher.get(),
            VipPrivilegeUpdater(
                binding = binding,
                vipLevel = vipLevel,
                privilege = nextPrivilege,
                mineFragment = mineFragment,
                currentText = thisLevelMoneyStr,
                totalText = finalVipMoneyStr,
                progress = progress
            )
        )
    }
}
