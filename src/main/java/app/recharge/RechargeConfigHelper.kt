package app.recharge

import app.account.RechargeChannelBankEntity
import app.account.RechargeChannelTagModel
import app.appearance.ThemeManager
import app.deposit.entity.BankEntity
import app.deposit.entity.ChannelBankEntity
import app.payment.PayMethodMapper
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

/** Where a tile sits in a paged carousel (-1: not in it). */
class RechargePageModel(val pageIndex: Int, val itemIndex: Int)

/**
 * The deposit screens' work on the recharge config: the channels of a method, their banks and
 * carousel pages, the selection, titles and the activities a channel offers.
 */
class RechargeConfigHelper {

    /** The tiles of one page were picked from: the previous and the new page with their tiles. */
    class BankSelection(
        val previousIndex: Int,
        val previousItems: List<BankEntity>,
        val currentIndex: Int,
        val currentItems: List<BankEntity>
    )

    /** The channels of the config that share [rechConfig]'s method (rechType and onlineType). */
    fun configsFor(rechConfig: RechargeConfigOutput.RechConfig?): List<RechargeConfigOutput.RechConfig> {
        rechConfig ?: return emptyList()
        val all = MoneyManager.rechargeConfig?.rechCfgs.orEmpty()
            .filter { it.rechType == rechConfig.rechType && it.onlineType == rechConfig.onlineType }
        return if (all.isEmpty()) listOf(rechConfig) else all
    }

    /** A tile per channel, titled by its bank (else [title]); the first is picked; six a page. */
    fun toBankEntities(
        configs: List<RechargeConfigOutput.RechConfig>,
        rechType: String?,
        title: String
    ): List<BankEntity> = configs.mapIndexed { index, config ->
        BankEntity(config.bankName ?: rechType, config.onlineType, index / PAGE_SIZE).apply {
            this.title = config.bankName?.takeIf { it.isNotBlank() } ?: title
            bankBranch = config.bankBranch ?: ""
            icon = config.banks?.firstOrNull()?.ico
            this.config = config
            selected = index == 0
        }
    }

    fun toGroups(list: List<BankEntity>): List<ChannelBankEntity> =
        list.chunked(PAGE_SIZE).mapIndexed { index, banks -> ChannelBankEntity(banks, index) }

    /** Picks [entity] (and nothing else) in [groups]. */
    fun selectBank(groups: List<ChannelBankEntity>, entity: BankEntity): BankSelection {
        val previous = groups.indexOfFirst { group -> group.banks.any { it.isChecked } }.coerceAtLeast(0)
        groups.forEach { group -> group.banks.forEach { it.isChecked = it === entity } }
        val current = groups.indexOfFirst { group -> group.banks.any { it === entity } }.coerceAtLeast(0)
        return BankSelection(
            previous, groups.getOrNull(previous)?.banks.orEmpty(),
            current, groups.getOrNull(current)?.banks.orEmpty()
        )
    }

    fun buildPageModel(pages: List<*>, entity: BankEntity): RechargePageModel {
        pages.forEachIndexed { pageIndex, page ->
            val itemIndex = (page as? ChannelBankEntity)?.banks?.indexOf(entity) ?: -1
            if (itemIndex >= 0) return RechargePageModel(pageIndex, itemIndex)
        }
        return RechargePageModel(-1, -1)
    }

    /** The channel's own display name, else its method's title, else its name. */
    @Suppress("UNUSED_PARAMETER")
    fun formatChannelName(countryId: String?, channel: RechargeConfigOutput.RechConfig?): String {
        channel ?: return ""
        channel.frontendDisplayName?.takeIf { it.isNotBlank() }?.let { return it }
        PayMethodMapper.titleOf(channel.rechType, channel.onlineType)?.let { return ThemeManager.context.getString(it) }
        return channel.rechName ?: channel.rechType ?: ""
    }

    fun formatBankName(countryId: String?, channel: RechargeConfigOutput.RechConfig?): String =
        channel?.bankName?.takeIf { it.isNotBlank() } ?: formatChannelName(countryId, channel)

    fun getChannelBanks(channel: RechargeConfigOutput.RechConfig?): List<RechargeConfigOutput.BankEntity> =
        channel?.banks.orEmpty().map {
            RechargeConfigOutput.BankEntity().apply {
                bankName = it.bankName
                bankCode = it.value
                icon = it.ico
            }
        }

    /** [sortRechConfigs] with [rechConfig] put first when it is not among them. */
    fun insertRechConfig(
        sortRechConfigs: List<RechargeConfigOutput.RechConfig>,
        rechConfig: RechargeConfigOutput.RechConfig?
    ): List<RechargeConfigOutput.RechConfig> =
        if (rechConfig == null || sortRechConfigs.contains(rechConfig)) sortRechConfigs else listOf(rechConfig) + sortRechConfigs

    /** The deposit activities that apply to the channel's method (or to every channel). */
    fun getRechActivities(rechConfig: RechargeConfigOutput.RechConfig?): List<RechargeConfigOutput.RechActivities> {
        val acts = MoneyManager.rechargeConfig?.rechActList.orEmpty().filter { act ->
            act.channels.isNullOrEmpty() || act.channels?.split(",")?.contains(rechConfig?.rechType) == true
        }
        return listOf(RechargeConfigOutput.RechActivities().apply { rechActs = acts })
    }

    /** The channels of the method [categoryName] as tags, the first picked. */
    fun filterByChannel(
        sortRechConfigs: List<RechargeConfigOutput.RechConfig>,
        categoryName: String?,
        channelTitle: String
    ): List<RechargeChannelTagModel> = sortRechConfigs.filter { it.rechType == categoryName }
        .mapIndexed { index, config ->
            RechargeChannelTagModel(formatChannelName(null, config).ifEmpty { channelTitle }, config, index == 0)
        }

    fun getBankChannels(channel: RechargeConfigOutput.RechConfig?): List<RechargeChannelBankEntity> =
        channel?.banks.orEmpty().map { RechargeChannelBankEntity(it.bankName ?: "", it.value, it.ico, channel) }

    /** The banks grouped under the first letter of their names, in letter order. */
    fun groupChannelBanks(
        channelBankEntities: List<RechargeChannelBankEntity>
    ): List<Pair<String, List<RechargeChannelBankEntity>>> =
        channelBankEntities.groupBy { it.bankName.take(1).uppercase() }.toSortedMap().toList()

    private companion object {
        /** Tiles on one carousel page. */
        const val PAGE_SIZE = 6
    }
}
