package org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.withdraw

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.account.WithdrawViewModel
import app.base.BaseActivity
import app.common.ToastUtils
import app.common.formatMoney
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityWithdrawBinding
import ext.collectWithLifecycle
import kotlinx.coroutines.flow.launchIn
import androidx.lifecycle.lifecycleScope
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UwTypeOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.get.commission_new.MoneyGetCommissionNewActivity
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.AddBankActivity
import ss.EncryptUtils

/**
 * The withdraw page (WalletNavigator.openWithdraw): the wallet balance, the account to pay to (one
 * of the user's accounts, of the type asked for when one was), the amount within the type's limits
 * and the balance, and the fund password. Without an account it offers to add one. The turnover
 * check link opens the list of deposits and rewards whose turnover is still to be played.
 */
class WithdrawActivity : BaseActivity() {

    companion object {
        /** Extra: the withdrawal type to start on ("bankCard", "ewallet", "crypto", "c2cWallet"). */
        const val KEY_TYPE = "withdraw_type"
    }

    private val binding by lazy { ActivityWithdrawBinding.inflate(layoutInflater) }
    private val viewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[WithdrawViewModel::class.java]
    }

    private val requestedType: String? by lazy { intent.getStringExtra(KEY_TYPE) }
    private var accounts: List<UserUwListOutput.BankList> = emptyList()
    private var uwTypes: List<UwTypeOutput.Data> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.ivBack.setOnClickListener { finish() }
        binding.btnSubmit.setOnClickListener { submit() }
        binding.btnAddAccount.setOnClickListener {
            startActivity(Intent(this, AddBankActivity::class.java).apply { requestedType?.let { putExtra("force", it) } })
        }
        binding.tvTurnover.setOnClickListener { viewModel.loadCheck() }
        binding.spinnerAccount.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = showLimits()
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        observe()
    }

    override fun onResume() {
        super.onResume()
        // Again on return from adding an account.
        viewModel.load()
        loadBalance()
    }

    private fun loadBalance() {
        UserDataManager.getUserMoney()
            .collectWithLifecycle(this) { showBalance() }
        showBalance()
    }

    private fun showBalance() {
        binding.tvBalance.text = getString(R.string.withdraw_balance_format, UserDataManager.getMoney().formatMoney(), AppConfigManager.getCurrency())
    }

    private fun observe() {
        viewModel.accounts.collectWithLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Success -> showAccounts(result.data.rows.orEmpty())
                is RepoApiResult.Error -> showError(result.error)
                else -> Unit
            }
        }
        viewModel.uwTypes.collectWithLifecycle(this) { result ->
            if (result is RepoApiResult.Success) {
                uwTypes = result.data.rows.orEmpty()
                showLimits()
            }
        }
        viewModel.activity.collectWithLifecycle(this) { result ->
            if (result is RepoApiResult.Success) {
                val data = result.data.t
                binding.tvFee.text = getString(R.string.withdraw_fee_format, (data?.wdRate ?: 0.0).formatMoney())
                binding.tvTurnover.visibility = if (data?.userAcList.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
        viewModel.withdraw.collectWithLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    ToastUtils.show(this, getString(R.string.withdraw_submitted), R.drawable.ic_toast_success)
                    UserDataManager.getUserMoney().launchIn(lifecycleScope)
                    finish()
                }
                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showError(result.error)
                }
                null -> Unit
            }
        }
        viewModel.check.collectWithLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    val data = result.data.t
                    startActivity(
                        Intent(this, MoneyGetCommissionNewActivity::class.java)
                            .putExtra("key_commission_list", ArrayList(data?.checkList.orEmpty()))
                            .putExtra("key_commission_total_coding", data?.totalRemainingCoding)
                            .putExtra("key_commission_total_deduct", data?.totalDeduct)
                    )
                }
                is RepoApiResult.Error -> showError(result.error)
                else -> Unit
            }
        }
    }

    private fun showAccounts(list: List<UserUwListOutput.BankList>) {
        // The type asked for comes first, so it is the one selected.
        accounts = list.sortedBy { if (it.uwType == requestedType) 0 else 1 }
        val hasAccount = accounts.isNotEmpty()
        binding.layoutForm.visibility = if (hasAccount) View.VISIBLE else View.GONE
        binding.layoutNoAccount.visibility = if (hasAccount) View.GONE else View.VISIBLE
        binding.spinnerAccount.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            accounts.map { "${it.bankName.orEmpty()} ${it.accountNo.orEmpty()}" },
        )
        showLimits()
    }

    private fun selectedAccount(): UserUwListOutput.BankList? = accounts.getOrNull(binding.spinnerAccount.selectedItemPosition)

    private fun limitsOf(account: UserUwListOutput.BankList?): UwTypeOutput.Data? = uwTypes.firstOrNull { it.uwType == account?.uwType }

    private fun showLimits() {
        val limits = limitsOf(selectedAccount() ?: accounts.firstOrNull())
        binding.tvLimit.text = getString(
            R.string.withdraw_limit_format,
            (limits?.minMoney ?: 0.0).formatMoney(),
            (limits?.maxMoney ?: 0.0).formatMoney(),
        )
    }

    private fun submit() {
        val account = selectedAccount() ?: return
        val amountText = binding.etAmount.text.toString().trim()
        val amount = amountText.toDoubleOrNull() ?: 0.0
        val password = binding.etFundPassword.text.toString().trim()
        val limits = limitsOf(account)
        val error = when {
            amount <= 0.0 -> getString(R.string.withdraw_enter_amount)
            limits?.minMoney != null && amount < limits.minMoney!! ->
                getString(R.string.withdraw_under_minimum, limits.minMoney.formatMoney())
            limits?.maxMoney != null && limits.maxMoney!! > 0.0 && amount > limits.maxMoney!! ->
                getString(R.string.withdraw_over_maximum, limits.maxMoney.formatMoney())
            amount > UserDataManager.getMoney() -> getString(R.string.withdraw_over_balance)
            password.isEmpty() -> getString(R.string.enter_fund_password)
            else -> null
        }
        if (error != null) {
            showMessageDialog(getString(R.string.withdraw_title), error, null)
            return
        }
        hideKeyboard(this)
        viewModel.submit(account.id.orEmpty(), account.uwType.orEmpty(), amountText, EncryptUtils.encrypt(password))
    }
}
