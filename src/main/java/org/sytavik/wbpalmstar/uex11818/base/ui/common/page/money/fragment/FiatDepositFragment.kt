/*
 * Builds the fiat deposit tab from the recharge config and sends the user's choices to the pay
 * type pages through the shared MoneyViewModel. parseRechargeConfig fills tabMap with each pay
 * type's channels. Picking a type rebuilds its channel tiles, puts that type's page below them and
 * picks the first tile. Picking a tile sends the type and its channel through
 * viewModel.selectCard, and the submit button sends the current type through selectPayType; the
 * pages collect both and each acts only on its own type.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.AppViewModelFactory
import app.account.MoneyViewModel
import app.databinding.FragmentFiatDepositBinding
import app.deposit.bank.ChannelBankAdapter
import app.deposit.bank.PayTypeAdapter
import app.deposit.entity.BankEntity
import app.deposit.entity.ChannelBankEntity
import app.payment.PayMethodMapper
import app.recharge.ActivityViewModelProvider
import base.BaseFragment
import com.fuzh.vnsx3.vnsxv3.R
import delegate.ViewBindingProperty
import delegate.getValue
import delegate.viewBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput.RechConfig
import yj.defaultCommit

/**
 * The fiat deposit tab: the pay types of the recharge config, the channels of the type picked (six
 * a page), and below them that type's page (bank transfer, online, crypto …), which the confirm
 * button submits.
 */
class FiatDepositFragment : BaseFragment() {

    /** The host screen hides its deposit area when there is nothing to deposit with. */
    interface Listener {
        fun showDepositContainer(show: Boolean)
    }

    /** The pay types (tabs), by the rechType value the config gives them. */
    enum class PayType(val value: String, @StringRes val tabTitleResource: Int) {
        TRANSFERPAY("bankTransfer", R.string.pay_type_bank_transfer),
        ONLINEPAY("onlinePayment", R.string.pay_type_online),
        CRYPTOPAY("cryptoPay", R.string.pay_type_crypto),
        SCRATCH_CARD("scratchCard", R.string.pay_type_scratch_card),
        EWALLET("eWallet", R.string.pay_type_e_wallet),
        C2CWALLET("c2cWallet", R.string.pay_type_c2c_wallet)
    }

    private val binding: FragmentFiatDepositBinding by viewBinding()
    private val viewModelProperty = ViewBindingProperty(ActivityViewModelProvider(this, AppViewModelFactory.getInstance()))
    private val viewModel: MoneyViewModel
        get() = viewModelProperty.get(this) as MoneyViewModel

    /**
     * Keeps the order in which parseRechargeConfig inserts types, so tabs and rows follow the
     * config.
     */
    private val tabMap = LinkedHashMap<PayType, MutableList<RechConfig>>()
    private val payTypeAdapter = PayTypeAdapter()
    private val channelAdapter = ChannelBankAdapter()
    /**
     * The type shown and its tiles; showPayType replaces both together.
     */
    private var payType: PayType? = null
    private var rows: List<ChannelBankEntity> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvPayType.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvPayType.adapter = payTypeAdapter
        binding.rvChannel.layoutManager = LinearLayoutManager(requireContext())
        binding.rvChannel.adapter = channelAdapter
        payTypeAdapter.listener = object : PayTypeAdapter.PayTypeListener {
            override fun onPayTypeSelected(p: PayTypeAdapter.PayTypeSection) {
                // A tab without a pay type is ignored.
                p.payType?.let { showPayType(it) }
            }
        }
        channelAdapter.listener = object : ChannelBankAdapter.BankListener {
            override fun onBankSelected(entity: BankEntity) {
                selectChannel(entity)
            }
        }
        // Before any type is shown, the button does nothing.
        binding.btnDepositSubmit.setOnClickListener { payType?.let { viewModel.selectPayType(it) } }

        viewModel.parseRechargeConfig(MoneyManager.rechargeConfig, tabMap)
        (activity as? Listener)?.showDepositContainer(tabMap.isNotEmpty())
        binding.btnDepositSubmit.isVisible = tabMap.isNotEmpty()
        // Rows are built up front for every type, for the tab strip.
        payTypeAdapter.setPayTypes(tabMap.keys.associateWith { buildRows(it) })
    }

    /** Shows the channel with the id [whichChannelGoodId], on its pay type. */
    fun selectChannel(whichChannelGoodId: Int) {
        // Finds the first type holding a channel whose id equals the number as text, e.g. 42
        // matches id "42"; an unknown id changes nothing. showPayType picks the first tile, then
        // the matching tile replaces it.
        val type = tabMap.entries.firstOrNull { entry -> entry.value.any { it.id == whichChannelGoodId.toString() } }?.key ?: return
        showPayType(type)
        rows.flatMap { it.banks }.firstOrNull { it.config?.id == whichChannelGoodId.toString() }?.let { selectChannel(it) }
    }

    /** The channels of [type] in pages of six, each tile titled and tied to its channel. */
    private fun buildRows(type: PayType): List<ChannelBankEntity> {
        val rows = viewModel.buildPayTypeRows(type, type == PayType.C2CWALLET, tabMap)
        val configs = tabMap[type].orEmpty()
        // Tiles are numbered across all pages, so on a non-wallet type the eighth tile, index 7,
        // gets configs[7], and a tile past the end gets no channel. Wallet tiles take the first
        // channel with their walletType, with a missing one read as empty.
        rows.flatMap { it.banks }.forEachIndexed { index, entity ->
            entity.config = if (type == PayType.EWALLET || type == PayType.C2CWALLET) {
                configs.firstOrNull { (it.walletType ?: "") == entity.walletType }
            } else {
                configs.getOrNull(index)
            }
            // A walletType names the tile. A type 1 tile uses the channel's display name, then the
            // mapped pay method title, then its name.
            entity.title = when {
                !entity.walletType.isNullOrEmpty() -> entity.walletType ?: ""
                entity.type == 1 -> entity.config?.frontendDisplayName?.takeIf { it.isNotBlank() }
                    ?: PayMethodMapper.titleOf(entity.name, entity.onlineType)?.let { getString(it) } ?: entity.name ?: ""
                else -> entity.name ?: ""
            }
        }
        return rows
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showPayType(type: PayType) {
        payType = type
        // Rows are rebuilt on each switch, so tiles selected earlier are new objects afterwards.
        rows = buildRows(type)
        channelAdapter.setData(rows)
        val tag = type.name
        // Pages are tagged by the type's name, so each type's page is reused once created; it
        // replaces whatever is in flPayPage.
        val page = childFragmentManager.findFragmentByTag(tag) ?: BaseDepositFragment.newInstance(pageOf(type), type)
        childFragmentManager.defaultCommit(page, tag) {
            replace(binding.flPayPage.id, page, tag)
        }
        // Picks the first tile of the first page, if there is one.
        rows.firstOrNull()?.banks?.firstOrNull()?.let { selectChannel(it) }
    }

    private fun selectChannel(entity: BankEntity) {
        val type = payType ?: return
        // Selection is by identity, so only that tile is marked, and the whole list is redrawn.
        rows.forEach { row -> row.banks.forEach { it.selected = it === entity } }
        channelAdapter.notifyDataSetChanged()
        // A tile without a channel is marked but sends nothing to the pages.
        entity.config?.let { viewModel.selectCard(type, it) }
    }

    private fun pageOf(type: PayType): Class<out BaseDepositFragment> = when (type) {
        // Bank transfer and crypto have their own pages; every other type uses
        // DepositOptionFragment.
        PayType.TRANSFERPAY -> TransferPayFragment::class.java
        PayType.CRYPTOPAY -> ChainDepositFragment::class.java
        else -> DepositOptionFragment::class.java
    }
}
