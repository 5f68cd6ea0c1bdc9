package app.account

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

/** A channel of a pay category as a tag: its title, the channel, and whether it is the one picked. */
class RechargeChannelTagModel(
    val title: String,
    val config: RechargeConfigOutput.RechConfig,
    var selected: Boolean = false
)

/** A bank a channel pays into. */
class RechargeChannelBankEntity(
    val bankName: String,
    val bankCode: String?,
    val icon: String?,
    val config: RechargeConfigOutput.RechConfig?
)
