package lanbezo.zywx.wbpalmstar.uex11818.network.result.settle

import java.io.Serializable

/**
 * 投注项中奖信息
 */
data class WinPrize(
    val rewardType: String? = null,
    val userBetBalls: List<String>? = null,
    val winMoney: String? = null
): Serializable
