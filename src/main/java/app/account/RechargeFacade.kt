/*
 * Gives the recharge screens one entry point. It builds the signed online-payment URL itself and
 * forwards every channel, bank, activity and page-model request unchanged to a single
 * RechargeConfigHelper that it owns. Only buildOnlinePayUrl reads shared state, ApiUrl.baseUrl and
 * the current login token from UserDataManager, and it reads both at call time.
 */
package app.account

import app.deposit.entity.BankEntity
import app.common.AppsFlyerEvents
import app.recharge.RechargeConfigHelper
import app.recharge.RechargePageModel
import app.util.PairFactoryHelper
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BankPayOnline
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

class RechargeFacade : BaseViewModel() {

    /**
     * One helper per facade instance. All forwarding methods share it, so anything it holds lives
     * as long as this object.
     */
    private val delegate = RechargeConfigHelper()

    fun buildOnlinePayUrl(
        amount: String,
        configId: String,
        bankCode: String?,
        rechActId: String
    ): String {
        // The endpoint path is appended to the base URL as it stands at call time, so a changed
        // ApiUrl.baseUrl takes effect on the next call.
        val baseUrl =
            ApiUrl.baseUrl + "/api/front/userrech/onlinepay"
        // The same base URL seeds the key pair: its first element becomes the Xkey parameter and
        // its second the Xctk parameter.
        val pair =
            PairFactoryHelper.create(baseUrl)

        // The parameter string from toUrlParamsFormat is concatenated straight onto baseUrl with
        // nothing inserted between them. Amount and configId go in as given, and a null bankCode
        // is handed to setBankCode unchanged.
        return baseUrl +
                BankPayOnline()
                    .setDepositMoney(amount)
                    .setRechCfgId(configId)
                    .setToken(UserDataManager.loginData.token)
                    .setBankCode(bankCode)
                    .setRechActId(rechActId)
                    .setXkey(pair.first)
                    .setXctk(pair.second)
                    .setTraceId()
                    .toUrlParamsFormat()
    }

    fun buildPageModel(
        pages: List<*>,
        entity: BankEntity
    ): RechargePageModel {
        return delegate.buildPageModel(pages, entity)
    }

    fun formatChannelName(countryId: String?, channel: RechargeConfigOutput.RechConfig?): String {
        return delegate.formatChannelName(countryId, channel)
    }

    fun formatBankName(countryId: String?, channel: RechargeConfigOutput.RechConfig?): String {
        return delegate.formatBankName(countryId, channel)
    }

    fun getChannelBanks(
        channel: RechargeConfigOutput.RechConfig?
    ): List<RechargeConfigOutput.BankEntity> {
        return delegate.getChannelBanks(channel)
    }

    fun insertRechConfig(
        sortRechConfigs: List<RechargeConfigOutput.RechConfig>,
        rechConfig: RechargeConfigOutput.RechConfig?
    ): List<RechargeConfigOutput.RechConfig> {
        return delegate.insertRechConfig(sortRechConfigs, rechConfig)
    }

    fun getRechActivities(
        rechConfig: RechargeConfigOutput.RechConfig?
    ): List<RechargeConfigOutput.RechActivities> {
        return delegate.getRechActivities(rechConfig)
    }

    fun filterByChannel(
        sortRechConfigs: List<RechargeConfigOutput.RechConfig>,
        categoryName: String?,
        channelTitle: String
    ): List<RechargeChannelTagModel> {
        return delegate.filterByChannel(sortRechConfigs, categoryName, channelTitle)
    }

    fun getBankChannels(
        channel: RechargeConfigOutput.RechConfig?
    ): List<RechargeChannelBankEntity> {
        return delegate.getBankChannels(channel)
    }

    fun groupChannelBanks(
        channelBankEntities: List<RechargeChannelBankEntity>
    ): List<Pair<String, List<RechargeChannelBankEntity>>> {
        return delegate.groupChannelBanks(channelBankEntities)
    }

    /**
     * Only resets AppsFlyerEvents; the delegate helper is left as it is.
     */
    fun resetState() {
        AppsFlyerEvents.reset()
    }
}
