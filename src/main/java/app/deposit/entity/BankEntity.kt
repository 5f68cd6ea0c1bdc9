package app.deposit.entity

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

/**
 * One tile of a deposit carousel: a channel (its rechType and onlineType, a wallet type, a crypto
 * payee or a scratch card) or a bank of a bank-transfer channel. [groupIndex] is the carousel page
 * it sits on (six tiles a page); [type] 1 channel, 2 crypto, 3 scratch card.
 */
class BankEntity(
    val name: String?,
    val onlineType: Int? = 0,
    val groupIndex: Int = 0,
    val type: Int = 1,
    val rebateFee: Double? = null
) {
    var selected = false
    var walletType: String? = null
    var hot = false
    var title: String = ""
    var icon: String? = null
    var bankBranch: String = ""
    var config: RechargeConfigOutput.RechConfig? = null

    /** Same flag as [selected]. */
    var isChecked: Boolean
        get() = selected
        set(value) {
            selected = value
        }

    /** Whether the tile is the one picked in its carousel. */
    fun isEnabled(): Boolean = selected
}
