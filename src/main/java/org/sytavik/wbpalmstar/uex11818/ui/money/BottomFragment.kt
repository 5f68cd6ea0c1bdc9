/*
 * Shows one of two layouts below the fund page, chosen again in each onResume from the login
 * state. For a logged-in user, onResume rebuilds the menu rows, shows the stored balance and asks
 * for a fresh one. The host supplies login and register actions through setListener. The view
 * binding lives only between onCreateView and onDestroyView, and every method reaches it through a
 * null check.
 */
package org.sytavik.wbpalmstar.uex11818.ui.money

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.AppViewModelFactory
import app.common.formatMoney
import app.common.navigateTo
import base.BaseFragment
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentMoneyBottomBinding
import ext.collectWithLifecycle
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.funding_detail.FundingDetailActivity
import navigation.WalletNavigator
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage.Companion.WalletRecordPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.history.MoneyHistoryActivity
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.BankActivity
import viewmodel.UserViewModel

/**
 * The lower part of the fund page. A visitor sees the login and register buttons (the listener
 * opens those screens); a logged-in user sees the wallet balance and the fund menu (MoneyAdapter
 * rows): deposit, withdraw, withdrawal accounts, the records of each kind, the funding details and
 * Yuebao.
 */
class BottomFragment : BaseFragment() {

    interface Listener {
        fun onLoginClick()
        fun onRegisterClick()
    }

    /**
     * Set by the host; while it is null, taps on login and register do nothing.
     */
    private var listener: Listener? = null
    /**
     * Non-null only while the view exists; it is cleared in onDestroyView so the fragment does not
     * hold a dead view.
     */
    private var binding: FragmentMoneyBottomBinding? = null
    private val adapter = MoneyAdapter()
    /**
     * Created lazily on first use in onResume and scoped to this fragment, so it is not built for
     * a visitor.
     */
    private val userViewModel by lazy { ViewModelProvider(this, AppViewModelFactory.getInstance())[UserViewModel::class.java] }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentMoneyBottomBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.btnLogin.setOnClickListener { listener?.onLoginClick() }
        binding.btnRegister.setOnClickListener { listener?.onRegisterClick() }
        binding.rvMenu.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMenu.adapter = adapter
        // Each tap starts another collection of the money flow, tied to the view's lifecycle.
        binding.ivRefresh.setOnClickListener { loadBalance() }
    }

    override fun onResume() {
        super.onResume()
        // Again on every return, so a login, a deposit or a withdrawal shows at once.
        val binding = binding ?: return
        val loggedIn = LoginManager.isLogin()
        binding.layoutGuest.visibility = if (loggedIn) View.GONE else View.VISIBLE
        binding.layoutUser.visibility = if (loggedIn) View.VISIBLE else View.GONE
        if (loggedIn) {
            // The menu is rebuilt on every resume because the Yuebao row depends on the app
            // config, which may have changed.
            adapter.setData(menuItems(requireContext()))
            // Shows the stored amount at once, before the request in loadBalance answers.
            showBalance()
            loadBalance()
            // The profile as the Mine tab reads it: the withdrawal-account page checks its real name.
            userViewModel.fetchUserInfo()
        }
    }

    private fun loadBalance() {
        // The callback ignores the emitted value and calls showBalance, which re-reads the stored
        // money; collection stops with the view's lifecycle.
        UserDataManager.getUserMoney().collectWithLifecycle(viewLifecycleOwner) { showBalance() }
    }

    private fun showBalance() {
        // The format string takes two arguments, the formatted money and the configured currency;
        // without a view the text is simply not set.
        binding?.tvBalance?.text = getString(R.string.money_balance_format, UserDataManager.getMoney().formatMoney(), AppConfigManager.getCurrency())
    }

    private fun menuItems(context: Context): List<MoneyAdapter.Item> {
        // Every row has a null third field, and a tap runs the given action.
        fun item(icon: Int, title: Int, open: () -> Unit) =
            MoneyAdapter.Item(icon, getString(title), null, View.OnClickListener { open() })

        // The chosen record kind travels to MoneyHistoryActivity under the "key-page-type" extra.
        fun records(page: WalletRecordPage) =
            context.startActivity(Intent(context, MoneyHistoryActivity::class.java).putExtra("key-page-type", page))

        val items = mutableListOf(
            item(R.drawable.ic_money_deposit, R.string.money_menu_deposit) { WalletNavigator.openRecharge(context) },
            item(R.drawable.ic_money_withdraw, R.string.money_menu_withdraw) { WalletNavigator.openWithdraw(context) },
            item(R.drawable.ic_money_bank, R.string.money_menu_bank_cards) { context.startActivity(Intent(context, BankActivity::class.java)) },
            item(R.drawable.ic_money_record, R.string.recharge_record) { records(WalletRecordPage.RECHARGE) },
            item(R.drawable.ic_money_record, R.string.withdraw_record) { records(WalletRecordPage.WITHDRAW) },
            item(R.drawable.ic_money_record, R.string.red_packet_record) { records(WalletRecordPage.RED_PACKET) },
            item(R.drawable.ic_money_record, R.string.rebate_record) { records(WalletRecordPage.REBATE) },
            item(R.drawable.ic_money_record, R.string.conversion_record) { records(WalletRecordPage.CONVERSION) },
            item(R.drawable.ic_money_record, R.string.money_menu_funding_detail) {
                context.startActivity(Intent(context, FundingDetailActivity::class.java))
            },
        )
        // Only the exact string "1" adds the Yuebao row; null or any other value leaves it out.
        if (AppConfigManager.getAppConfig().enableYuEBao == "1") {
            items.add(item(R.drawable.ic_money_yuebao, R.string.yuebao) { context.navigateTo(NavPage.Others.Yuebao) })
        }
        return items
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here and later callbacks
        // see null.
        binding = null
    }
}
