/*
 * Lets the user bind a new withdrawal account, or edit an existing one, of one of four kinds: bank
 * card, virtual currency, e-wallet or C2C wallet. onCreate loads the offered withdrawal types from
 * BankManager's cache or from the network, then setupViews wires the form and setupRadioTypes
 * filters, orders and enables the type radio buttons. handleEditExtras pre-fills the form from a
 * "data" extra and then requests the recharge config, whose result fills the bank, e-wallet and
 * C2C spinners. Submitting validates the fields for currentType, builds an AddUserBankCardInput
 * and hands it to the view model. The bind result arrives on addUserBankCardResult; on success the
 * screen finishes.
 */
package org.sytavik.wbpalmstar.uex11818.ui.mine.bank

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.appearance.AppConfig as ActivityProvider
import app.appearance.ThemeManager as AppearanceManager
import delegate.LazyBinding
import delegate.getValue
import yj.ColorResolver
import yj.FragmentUtils
import ext.collectWithLifecycle
import kotlinx.coroutines.flow.launchIn
import tip.SkinFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.R
import org.sytavik.wbpalmstar.uex11818.databinding.ActivityAddBankBinding
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.BankManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.AddUserBankCardInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UwTypeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.spinner.CustomImageAdapter
import bt.AppComponent
import app.account.MoneyViewModel as FinanceViewModel
import ss.ButtonAnimator
import ss.DeviceInfo
import ss.EncryptUtils
import app.common.ToastUtils
import hx.ActivityBindingFactory
import hx.BindingMode

class AddBankActivity : BaseActivity() {
    /**
     * Chosen by the four radio buttons. submitForm maps BANK to TYPE_BANK, VC to TYPE_CRYPTO,
     * EWALLET to TYPE_EWALLET and C2CWALLET to TYPE_C2CWALLET.
     */
    enum class AccountType {
        BANK, VC, EWALLET, C2CWALLET
    }

    /**
     * Set to true only by handleEditExtras, when a "data" extra is present. The add*Items methods
     * use it to pre-select the edited entry. validateInput uses it to skip the confirmation check,
     * and submitForm uses it to attach uwId.
     */
    private var hasExistingCard = false
    /**
     * Read from the extras once, on first access, and false when the extra is missing. When true,
     * a successful bind opens the deposit activity before this one finishes.
     */
    private val fromGlobalDeposit: Boolean by lazy {
        intent.extras?.getBoolean("FROM_GLOBAL_DEPOSIT", false) ?: false
    }

    /**
     * Id of the account being edited. It comes from data.id and is 0 when that is null. It is sent
     * only when hasExistingCard is true.
     */
    private var uwId: Int = 0

    // The factory is taken when the activity is built; the view model is created on first use.
    private val financeViewModel: FinanceViewModel by AppComponent.provideFactory().let { factory ->
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(FinanceViewModel::class.java)
        }
    }
    /**
     * Inflated on first access. setContentView in onCreate is that first access, so every later
     * binding call sees the same views.
     */
    private val binding: ActivityAddBankBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityAddBankBinding::class.java, BindingMode.INFLATE)
    }
    private var selectedPosition: Int = 0
    /**
     * Starts as BANK and changes only in the radio click listeners. It decides which validation
     * branch and which payload branch run.
     */
    private var currentType: AccountType = AccountType.BANK
    /**
     * Each name/icon pair is appended in the same step, so index i in both lists refers to the
     * same entry. CustomImageAdapter receives both lists side by side.
     */
    private val bankNames = mutableListOf<String>()
    private val bankIcons = mutableListOf<Int>()
    private val vcNames = mutableListOf<String>()
    private val vcIcons = mutableListOf<Int>()
    private val ewalletNames = mutableListOf<String>()
    private val ewalletIcons = mutableListOf<Int>()
    private val c2cWalletNames = mutableListOf<String>()
    private val c2cWalletIcons = mutableListOf<Int>()
    /**
     * Replaced by the launching intent in onCreate. The "force" and "data" extras are read from it
     * later.
     */
    private var extraIntent: Intent = Intent()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        extraIntent = intent
        bindClickListeners()
        // When the withdrawal types are already cached, setupViews runs inside this call.
        // fetchRechargeConfig is therefore requested before the two result collectors below start.
        // With no cache, it runs later, after the network reply.
        fetchUwTypes()
        observeBankBinding()
        loadRechargeBanks()
    }

    /**
     * Collects bind results for as long as the lifecycle allows. Each emission is Loading, Success
     * or Error, and the loading dialog follows the emission.
     */
    private fun observeBankBinding() {
        financeViewModel.addUserBankCardResult.collectWithLifecycle(this) { result ->
            fun onError(output: ErrorOutput?) {
                try {
                    Log.e("AddBankActivity", "綁定銀行 失敗!!!")
                    loadingDialog.setShowing(false)
                    showError(output)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            when (result) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }

                is RepoApiResult.Success -> {
                    try {
                        loadingDialog.setShowing(false)
                        // data is a pair: first holds a message and second the output. A missing
                        // output is reported as an empty ErrorOutput, and the return leaves only
                        // this emission's lambda, not the collection.
                        val output = result.data?.second ?: run {
                            onError(ErrorOutput())
                            return@collectWithLifecycle
                        }

                        if (output.success == true) {
                            Log.i("AddBankActivity", "綁定銀行 成功!!!")
                            ToastUtils.show(this, getString(R.string.bind_success))
                            // Records locally that the user now has a bound account before the
                            // screen closes.
                            UserDataManager.setIsHasBindBankCard(true)
                            if (fromGlobalDeposit) {
                                startActivity(Intent(this, ActivityProvider.getDepositActivity()))
                            }
                            finish()
                        } else {
                            // On a failed result, a non-blank message means the server's own
                            // errorOutput is shown. Otherwise the generic bind_failed text is
                            // used.
                            val message = result.data?.first
                            if (!message.isNullOrBlank()) {
                                onError(output.errorOutput)
                            } else {
                                onError(ErrorOutput(getString(R.string.bind_failed)))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception while handling a success result is turned into an error
                        // carrying the exception message.
                        onError(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> {
                    onError(result.error)
                }
            }
        }
    }

    /**
     * Collects the recharge config that handleEditExtras requests. On success it stores the config
     * in MoneyManager and splits its banks into the three spinner lists.
     */
    private fun loadRechargeBanks() {
        financeViewModel
            .rechargeConfigResult
            .collectWithLifecycle(this) { result ->
                fun onError(output: ErrorOutput?) {
                    loadingDialog.setShowing(false)
                    Log.e("AddBankActivity", "獲取 銀行列表 失敗!!!")
                    showError(output)
                }

                when (result) {
                    is RepoApiResult.Loading -> {
                        loadingDialog.setShowing(true)
                    }

                    is RepoApiResult.Success -> {
                        try {
                            loadingDialog.setShowing(false)
                            val output = result.data ?: run {
                                onError(ErrorOutput())
                                return@collectWithLifecycle
                            }
                            if (output.success == true) {
                                Log.i("AddBankActivity", "獲取 銀行列表 成功!!!")
                                MoneyManager.rechargeConfig = output.t
                                // Split by bankType: "0" goes to the bank spinner, "1" to
                                // e-wallets and "2" to C2C wallets. Entries with any other type
                                // are dropped. When banks is null, all three lists are null and
                                // each spinner gets an empty adapter.
                                val poBankList = output.t?.banks?.filter {
                                    it.bankType == "0"
                                }
                                val ewalletList = output.t?.banks?.filter {
                                    it.bankType == "1"
                                }
                                val c2cWalletList = output.t?.banks?.filter {
                                    it.bankType == "2"
                                }
                                addBankItems(poBankList?.toMutableList())
                                addEwalletItems(ewalletList?.toMutableList())
                                addC2cWalletItems(c2cWalletList?.toMutableList())
                            } else {
                                onError(output.errorOutput)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // An exception here is reported as an empty ErrorOutput, not its
                            // message, unlike the bind collector.
                            onError(ErrorOutput())
                        }
                    }

                    is RepoApiResult.Error -> {
                        onError(result.error)
                    }
                }
            }
    }

    /**
     * BankManager.uwTypeOutput serves as a cache. Only when it is null is a request made,
     * collected in lifecycleScope so it is cancelled with the activity. On that path, setupViews
     * runs only in onResult; on error, just the message is shown and the form is never wired.
     */
    private fun fetchUwTypes() {
        if (BankManager.uwTypeOutput == null) {
            loadingDialog.setShowing(true)
            BankManager.getUwType(object :
                BankManager.OnResponseListener {
                override fun onError(output: ErrorOutput?) {
                    loadingDialog.setShowing(false)
                    Log.e("AddBankActivity", "$output")
                    showError(output)
                }

                override fun onResult(output: UwTypeOutput?) {
                    loadingDialog.setShowing(false)
                    // Runs only after the types are stored, because setupRadioTypes reads
                    // BankManager.uwTypeMap and uwTypeOutput.
                    setupViews()
                }
            }).launchIn(lifecycleScope)
        } else {
            setupViews()
        }
    }

    /**
     * The order matters. setupListeners installs the radio click listeners, and setupTextWatchers
     * ends in setupRadioTypes, which fires performClick on those radios. Reversing the two would
     * click radios that have no listener yet.
     */
    private fun setupViews() {
        setupFragment()
        setupListeners()
        setupTextWatchers()
    }

    private fun bindClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        // Toggles the side menu drawer.
        binding.btnMenu.setOnClickListener {
            hideKeyboard(this)
            if (binding.drawerLayout.isDrawerOpen(binding.layoutMenu)) {
                binding.drawerLayout.closeDrawers()
            } else {
                // The menu content is asked to refresh before the drawer opens; closing posts
                // nothing.
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.layoutMenu)
            }
        }
    }

    /**
     * Clears the inputs of all four forms and restores the prompt texts that validateInput
     * compares against, so a cleared selection fails validation. Only the VC spinner is moved back
     * to position 0. The other spinners keep their selection while their labels show the prompt
     * again. etFullName is left untouched.
     */
    private fun resetForm() {
        binding.tvBankName.text = getString(R.string.select_bank)
        binding.etSubAddress.setText("")
        binding.etCardNo.setText("")
        binding.etConfirmCardNo.setText("")
        binding.etBankFundPassword.setText("")
        binding.etVcAddress.setText("")
        binding.etVcFundPassword.setText("")
        binding.spinnerVc.setSelection(0)
        binding.tvEwalletName.setText(R.string.select_ewallet)
        binding.etEwalletAccount.setText("")
        binding.etEwalletFundPassword.setText("")
        binding.tvC2cWalletName.setText(R.string.select_c2c_wallet)
        binding.etC2cWalletAccount.setText("")
        binding.etC2cWalletFundPassword.setText("")
    }

    private fun setupListeners() {
        binding.btnBindBankCardForUserData.setOnClickListener {
            resetForm()
        }

        // Validation shows its own dialog on failure, so submitForm runs only when every check for
        // currentType has passed.
        binding.btnSubmit.setOnClickListener {
            ButtonAnimator.animateClick(binding.btnSubmit)
            if (validateInput()) {
                submitForm()
            }
        }

        binding.spinnerBank.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The chosen entry's name is copied into tvBankName. validateInput and resetForm
                // read that label, not the spinner.
                val item = binding.spinnerBank.selectedItem as CustomImageAdapter.SelectBank
                binding.tvBankName.text = item.name
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The visible row opens the spinner's dropdown, so the spinner's own look does not matter.
        binding.layoutSelectBank.setOnClickListener {
            binding.spinnerBank.performClick()
        }

        binding.spinnerVc.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The VC spinner can report a selection while its adapter is still empty, so a
                // null item is ignored, not cast.
                if(binding.spinnerVc.selectedItem == null) {
                    return
                }
                val item = binding.spinnerVc.selectedItem as CustomImageAdapter.SelectBank
                binding.tvVcName.text = item.name
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.layoutSelectVc.setOnClickListener {
            binding.spinnerVc.performClick()
        }

        binding.spinnerEwallet.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if(binding.spinnerEwallet.selectedItem == null) {
                    return
                }
                val item = binding.spinnerEwallet.selectedItem as CustomImageAdapter.SelectBank
                binding.tvEwalletName.text = item.name
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.layoutSelectEwallet.setOnClickListener {
            binding.spinnerEwallet.performClick()
        }

        binding.spinnerC2cWallet.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if(binding.spinnerC2cWallet.selectedItem == null) {
                    return
                }
                val item = binding.spinnerC2cWallet.selectedItem as CustomImageAdapter.SelectBank
                binding.tvC2cWalletName.text = item.name
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.layoutSelectC2cWallet.setOnClickListener {
            binding.spinnerC2cWallet.performClick()
        }

        // Type listeners are installed last, after the spinner listeners, but still before
        // setupRadioTypes clicks any radio.
        setupTypeListeners()
    }

    /**
     * Filled from the stored user profile, not from etFullName.
     */
    private fun fillBankHolderName() {
        binding.tvBankHolderName.text = UserDataManager.userInfo.fullName
    }

    private fun fillEwalletHolderName() {
        binding.tvEwalletHolderName.text = UserDataManager.userInfo.fullName
    }

    /**
     * Reuses a SkinFragment already registered under its class-name tag, for example after
     * recreation, and shows it. Otherwise it adds a new one to the menu container. Any exception
     * is printed and the screen goes on without the menu.
     */
    private fun setupFragment() {
        try {
            val skinContainer = R.id.menu_fragment_container
            val tag = SkinFragment::class.java.simpleName
            val fm = supportFragmentManager

            val existingFragment = fm.findFragmentByTag(tag) as? SkinFragment
            val skinFragment = existingFragment ?: SkinFragment.newInstance()

            if (existingFragment != null) {
                FragmentUtils.defaultCommit(fm, skinFragment, tag, false, null) {
                    show(skinFragment)
                }
            } else {
                FragmentUtils.defaultCommit(fm, skinFragment, tag, false, null) {
                    add(skinContainer, skinFragment, tag)
                }
            }

            skinFragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }

            // The drawer's menu panel is widened to the full screen width.
            binding.layoutMenu.layoutParams.width = DeviceInfo.getScreenWidth()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each radio clears the form, records its type, shows its own layout and hides the other
     * three. Exactly one form section is visible after any click.
     */
    private fun setupTypeListeners() {
        binding.rbBank.setOnClickListener {
            resetForm()
            currentType = AccountType.BANK
            binding.layoutVc.visibility = android.view.View.GONE
            binding.layoutBank.visibility = android.view.View.VISIBLE
            binding.layoutEwallet.visibility = android.view.View.GONE
            binding.layoutC2cWallet.visibility = android.view.View.GONE
        }

        binding.rbVc.setOnClickListener {
            resetForm()
            currentType = AccountType.VC
            binding.layoutVc.visibility = android.view.View.VISIBLE
            binding.layoutBank.visibility = android.view.View.GONE
            binding.layoutEwallet.visibility = android.view.View.GONE
            binding.layoutC2cWallet.visibility = android.view.View.GONE
        }

        binding.rbEwallet.setOnClickListener {
            resetForm()
            currentType = AccountType.EWALLET
            binding.layoutVc.visibility = android.view.View.GONE
            binding.layoutBank.visibility = android.view.View.GONE
            binding.layoutEwallet.visibility = android.view.View.VISIBLE
            binding.layoutC2cWallet.visibility = android.view.View.GONE
        }

        binding.rbC2cWallet.setOnClickListener {
            resetForm()
            currentType = AccountType.C2CWALLET
            binding.layoutVc.visibility = android.view.View.GONE
            binding.layoutBank.visibility = android.view.View.GONE
            binding.layoutEwallet.visibility = android.view.View.GONE
            binding.layoutC2cWallet.visibility = android.view.View.VISIBLE
        }
    }

    private fun setupTextWatchers() {
        // The bank form's name field starts from the profile's full name. submitForm sends this
        // field's current text for bank cards.
        binding.etFullName.setText(UserDataManager.userInfo.fullName)

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // One watcher serves both card fields and rechecks both on every change. Example: card
            // "1234" with confirmation "" first sets the mismatch text, then the length text
            // replaces it, so "card_no_length_error" shows. With both fields empty, no error is
            // set and the label is hidden.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var msgError = "";
                if (binding.etCardNo.text.toString() != binding.etConfirmCardNo.text.toString()) {
                    msgError = getString(R.string.card_no_not_match)
                }
                if (binding.etCardNo.text.toString().isNotEmpty() && binding.etCardNo.text.toString().length < 5) {
                    msgError = getString(R.string.card_no_length_error)
                }
                binding.tvCardNoError.text = msgError

                if(msgError.isNotBlank()) {
                    binding.tvCardNoError.visibility = View.VISIBLE
                } else {
                    binding.tvCardNoError.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        }

        binding.etCardNo.addTextChangedListener(textWatcher)
        binding.etConfirmCardNo.addTextChangedListener(textWatcher)

        // The existing filters are kept and, for the "ph" theme, an 11-character length limit is
        // added to the e-wallet account field.
        binding.etEwalletAccount.filters = binding.etEwalletAccount.filters.toMutableList().also { filters ->
            if (AppearanceManager.currentTheme() == "ph") {
                filters.add(InputFilter.LengthFilter(11))
            }
        }.toTypedArray()

        binding.etC2cWalletAccount.filters = binding.etC2cWalletAccount.filters.toMutableList().also { filters ->
            if (AppearanceManager.currentTheme() == "ph") {
                filters.add(InputFilter.LengthFilter(11))
            }
        }.toTypedArray()

        // Checked radios take the skin's primary color and unchecked ones radio_unchecked.
        // applySkin rebuilds these lists when the skin changes.
        binding.rbBank.buttonTintList = createTintList()
        binding.rbVc.buttonTintList = createTintList()
        binding.rbEwallet.buttonTintList = createTintList()
        binding.rbC2cWallet.buttonTintList = createTintList()

        // Runs last, after the watchers and listeners exist, because it clicks a radio.
        setupRadioTypes()
    }

    /**
     * Disables a type that BankManager does not offer, or whose count of added accounts has
     * reached its limit. Example: uwTypeMap[TYPE_BANK] = 2 and alreadyAddMap[TYPE_BANK] = 2 gives
     * 2 >= 2, so rbBank is disabled; with 1 added it stays enabled. Both values go through toInt()
     * before the comparison.
     */
    private fun setupRadioTypes() {
        val uwTypeMap = BankManager.uwTypeMap
        val alreadyAddMap = BankManager.alreadyAddMap
        val group = binding.rgMoneyType
        // Reorders and prunes the radio group first. The binding fields still refer to the same
        // RadioButton objects, so the enabling below applies to them whether or not they remain in
        // the group.
        group.addRadioButtons(BankManager.uwTypeOutput?.rows)

        // A type is disabled when it is not offered or its card limit is reached.
        if (uwTypeMap?.containsKey(BankManager.TYPE_BANK)!!) {
            if (alreadyAddMap?.containsKey(BankManager.TYPE_BANK)!! && alreadyAddMap[BankManager.TYPE_BANK]!!.toInt() >= uwTypeMap[
                    BankManager.TYPE_BANK
                ]!!.toInt()
            )  binding.rbBank.isEnabled = false
        } else {
            binding.rbBank.isEnabled = false
        }

        if (uwTypeMap.containsKey(BankManager.TYPE_CRYPTO)) {
            if (alreadyAddMap?.containsKey(BankManager.TYPE_CRYPTO)!! && alreadyAddMap[
                    BankManager.TYPE_CRYPTO
                ]!!.toInt() >= uwTypeMap[BankManager.TYPE_CRYPTO]!!.toInt()
            ) binding.rbVc.isEnabled = false
        } else {
            binding.rbVc.isEnabled = false
        }

        if (uwTypeMap.containsKey(BankManager.TYPE_EWALLET)) {
            if (alreadyAddMap?.containsKey(BankManager.TYPE_EWALLET)!! && alreadyAddMap[
                    BankManager.TYPE_EWALLET
                ]!!.toInt() >= uwTypeMap[BankManager.TYPE_EWALLET]!!.toInt()
            ) binding.rbEwallet.isEnabled = false
        } else {
            binding.rbEwallet.isEnabled = false
        }

        if (uwTypeMap.containsKey(BankManager.TYPE_C2CWALLET)) {
            if (alreadyAddMap?.containsKey(BankManager.TYPE_C2CWALLET)!! && alreadyAddMap[
                    BankManager.TYPE_C2CWALLET
                ]!!.toInt() >= uwTypeMap[BankManager.TYPE_C2CWALLET]!!.toInt()
            ) binding.rbC2cWallet.isEnabled = false
        } else {
            binding.rbC2cWallet.isEnabled = false
        }

        // A "force" extra picks the type directly. Any value other than the bank, e-wallet or C2C
        // constants selects the VC radio.
        if (extraIntent.hasExtra("force")) {
            val force = extraIntent.getStringExtra("force")
            when (force) {
                BankManager.TYPE_BANK -> binding.rbBank.performClick()
                BankManager.TYPE_EWALLET -> binding.rbEwallet.performClick()
                BankManager.TYPE_C2CWALLET -> binding.rbC2cWallet.performClick()
                else -> binding.rbVc.performClick()
            }
        } else {
            // Without "force", the first enabled radio in the group's order wins, which is the
            // sort order from addRadioButtons.
            binding.rgMoneyType.selectFirstEnabledRadio()
        }
        // Runs after a type is selected, so in edit mode its own radio click comes last and sets
        // currentType.
        handleEditExtras()
    }

    /**
     * The checked color is looked up by name from the skin style, so each style needs a
     * "skinPrimary" resource with its suffix. When the lookup returns null, the color becomes 0,
     * which is fully transparent.
     */
    private fun createTintList(): ColorStateList {
        val primaryColor = ColorResolver.getColorByName(
            this, "skinPrimary${SystemSettingsManager.getSkinStyle()}"
        ) ?: 0

        // A state list uses the first matching entry. "-state_checked" matches any unchecked
        // state, and the second entry matches checked.
        return ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            ),
            intArrayOf(
                resources.getColor(R.color.radio_unchecked),
                primaryColor
            )
        )
    }

    /**
     * Entries without a name are skipped. A null value asks MoneyManager for the icon of "". The
     * adapter is replaced with the full lists after the loop.
     */
    private fun addBankItems(bankList: List<RechargeConfigOutput.Bank>?) {
        bankList?.forEach { bank ->
            if (bank.name != null) {
                Log.d("DebugTag", "${bank.name} => ${bank.value}")
                bankNames.add(bank.name ?: "")
                bankIcons.add(MoneyManager.getBankIcon(bank.value ?: ""))
            }
        }

        binding.spinnerBank.adapter = CustomImageAdapter(this, bankIcons, bankNames)

        // In edit mode, the edited account's bankName is looked up among the names. When it is not
        // found, indexOf gives -1 and the spinner keeps its default position.
        if (hasExistingCard) {
            val data =
                extraIntent.getParcelableExtra<Parcelable>("data") as UserUwListOutput.BankList
            val preSelectedBank = bankNames.indexOf(data.bankName)
            if (preSelectedBank != -1) {
                binding.spinnerBank.setSelection(preSelectedBank)
            }
        }
    }

    /**
     * Same steps as addBankItems, for entries of type "2", filling the C2C wallet spinner.
     */
    private fun addC2cWalletItems(bankList: List<RechargeConfigOutput.Bank>?) {
        bankList?.forEach { bank ->
            if (bank.name != null) {
                c2cWalletNames.add(bank.name ?: "")
                c2cWalletIcons.add(MoneyManager.getBankIcon(bank.value ?: ""))
            }
        }

        binding.spinnerC2cWallet.adapter = CustomImageAdapter(this, c2cWalletIcons, c2cWalletNames)

        if (hasExistingCard) {
            val data =
                extraIntent.getParcelableExtra<Parcelable>("data") as UserUwListOutput.BankList
            val preSelectedBank = c2cWalletNames.indexOf(data.bankName)
            if (preSelectedBank != -1) {
                binding.spinnerC2cWallet.setSelection(preSelectedBank)
            }
        }
    }

    /**
     * Same steps as addBankItems, for entries of type "1", filling the e-wallet spinner.
     */
    private fun addEwalletItems(bankList: List<RechargeConfigOutput.Bank>?) {
        bankList?.forEach { bank ->
            if (bank.name != null) {
                ewalletNames.add(bank.name ?: "")
                ewalletIcons.add(MoneyManager.getBankIcon(bank.value ?: ""))
            }
        }

        binding.spinnerEwallet.adapter = CustomImageAdapter(this, ewalletIcons, ewalletNames)

        if (hasExistingCard) {
            val data =
                extraIntent.getParcelableExtra<Parcelable>("data") as UserUwListOutput.BankList
            val preSelectedBank = ewalletNames.indexOf(data.bankName)
            if (preSelectedBank != -1) {
                binding.spinnerEwallet.setSelection(preSelectedBank)
            }
        }
    }


    /**
     * Each currency gets the same VC icon, one per name, keeping both lists the same length.
     */
    private fun addVcItems(vcList: ArrayList<String>?) {
        vcList?.forEach {
            vcNames.add(it)
            vcIcons.add(MoneyManager.getVcIcon())
        }

        binding.spinnerVc.adapter = CustomImageAdapter(this, vcIcons, vcNames)

        // hasExistingCard is already set by handleEditExtras, because loadVirtualCurrencies is
        // called after it. The edited account's currency is therefore pre-selected when present,
        // and position 0 is used otherwise.
        if (hasExistingCard) {
            selectedPosition = 0

            val data =
                extraIntent.getParcelableExtra<Parcelable>("data") as UserUwListOutput.BankList
            val preSelectedVC = vcNames.indexOf(data.bankName)
            if (preSelectedVC != -1) {
                binding.spinnerVc.setSelection(preSelectedVC)
            }
        } else binding.spinnerVc.setSelection(0)
    }

    /**
     * Skin resources are named with the lowercased style. For example, style "Blue" loads
     * "skin_bar_blue" and "skin_button_capsule_shape_blue". The radio tints are rebuilt so their
     * checked color follows the new skin.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        ColorResolver.setSkinBackground(binding.toolBar, "skin_bar_${skinStyle.lowercase()}")
        ColorResolver.setSkinBackground(binding.btnSubmit, "skin_button_capsule_shape_${skinStyle.lowercase()}")
        ColorResolver.setSkinBackground(binding.btnBindBankCardForUserData, "skin_button_capsule_shape_${skinStyle.lowercase()}")
        binding.rbBank.buttonTintList = createTintList()
        binding.rbVc.buttonTintList = createTintList()
        binding.rbEwallet.buttonTintList = createTintList()
        binding.rbC2cWallet.buttonTintList = createTintList()
    }

    /**
     * Delivered on the main thread when a LogoutEvent reaches this subscriber, and closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("AddBankActivity", "LogoutEvent")
        finish()
    }

    // Keeps only the radio buttons whose tag matches an offered type, ordered by its sort value.
    fun RadioGroup.addRadioButtons(uwTypeOutput: List<UwTypeOutput.Data>?) {
        // A null or empty list leaves the group exactly as inflated.
        if (uwTypeOutput.isNullOrEmpty()) return

        // Pairs each offered type with the child whose tag equals its uwType. Types with no
        // matching child are dropped, as are children whose tag matches no offered type.
        val typedRadioButtons = uwTypeOutput.mapNotNull { data ->
            findRadioButtonByTag(data.uwType)?.let { radioButton ->
                Pair(radioButton, data)
            }
        }

        // sortedBy is stable, so rows with equal sort values keep their server order. The group is
        // emptied and only the matched buttons are re-added, in that order.
        typedRadioButtons.sortedBy { it.second.sort }
            .also { sortedRadioButtons ->
                this.removeAllViews()
                sortedRadioButtons.forEachIndexed { _, pair ->
                    this@addRadioButtons.addView(pair.first)
                }
            }
    }

    /**
     * Checks the first enabled child and also clicks it, because check alone would not run the
     * type listener that sets currentType and layout visibility. When no child is enabled, nothing
     * is selected and currentType stays as it was.
     */
    fun RadioGroup.selectFirstEnabledRadio() {
        for (i in 0 until this.childCount) {
            val child = this.getChildAt(i) as? RadioButton
            if (child?.isEnabled == true) {
                this.check(child.id)
                child.performClick()
                return
            }
        }
    }

    /**
     * Searches direct children only and compares tags with equals. Returns null when no
     * RadioButton has that tag.
     */
    fun RadioGroup.findRadioButtonByTag(text: String?): RadioButton? {
        for (i in 0 until this.childCount) {
            val child = this.getChildAt(i)
            if (child is RadioButton && child.tag == text) {
                return child
            }
        }
        return null
    }

    // Edit mode: the card passed as "data" pre-fills the form.
    private fun handleEditExtras() {
        // An account passed as "data" switches the screen to edit mode and hides the type chooser,
        // so the type cannot be changed.
        if (extraIntent.hasExtra("data")) {
            val data =
                extraIntent.getParcelableExtra<Parcelable>("data") as UserUwListOutput.BankList

            // Set before fetchRechargeConfig and loadVirtualCurrencies below, so their list
            // callbacks see edit mode and pre-select the account.
            hasExistingCard = true
            uwId = data.id?.toInt() ?: 0
            selectedPosition = 0
            binding.layoutAccountType.visibility = View.GONE

            data.run {
                when (uwType) {
                    BankManager.TYPE_BANK -> {
                        binding.rbBank.performClick()
                        // The sub-address is set after the radio click, because that click calls
                        // resetForm, which would clear it.
                        binding.etSubAddress.setText(subAddress)
                        // The confirmation row is hidden in edit mode, and validateInput skips the
                        // match check when hasExistingCard is true.
                        binding.layoutConfirmCardNo.visibility = View.GONE
                        binding.viewConfirmCardNoLine.visibility = View.GONE
                    }

                    BankManager.TYPE_EWALLET -> {
                        binding.rbEwallet.performClick()
                    }

                    BankManager.TYPE_C2CWALLET -> {
                        binding.rbC2cWallet.performClick()
                    }

                    else -> {
                        binding.rbVc.performClick()
                    }
                }
            }
        }
        // Runs in both modes. This is where the bank, e-wallet and C2C lists are requested; their
        // result arrives through loadRechargeBanks.
        financeViewModel.fetchRechargeConfig()
        loadVirtualCurrencies()
        fillEwalletHolderName()
        fillBankHolderName()
    }

    /**
     * Uses BankManager's cached currency list when it is non-empty. Otherwise it requests the
     * withdrawal types again and collects the currencies of the crypto rows. On error, it only
     * logs, and the VC spinner gets no adapter.
     */
    private fun loadVirtualCurrencies() {
        val currencyList = BankManager.virtualCurrencyList
        if (currencyList.isNullOrEmpty()) {
            val vcList = ArrayList<String>()
            BankManager.getUwType(object :
                BankManager.OnResponseListener {
                override fun onError(output: ErrorOutput?) {
                    Log.e("AddBankActivity", "$output")
                }

                override fun onResult(output: UwTypeOutput?) {
                    // Only rows whose uwType equals TYPE_CRYPTO contribute, and null currency
                    // values are skipped.
                    output?.rows?.forEach { data ->
                        if (data.uwType.equals(BankManager.TYPE_CRYPTO)) {
                            data.currencys.forEach { currencyOutput ->
                                currencyOutput.currency?.let {
                                    vcList.add(it)
                                }
                            }
                        }
                    }
                    addVcItems(vcList)
                }
            }).launchIn(lifecycleScope)
        } else {
            addVcItems(currencyList)
        }
    }

    /**
     * Checks only the fields of currentType. The first failing condition, in the order of the when
     * branches, decides the message shown in the dialog. Returns true only when every check
     * passes.
     */
    private fun validateInput(): Boolean {
        when (currentType) {
            AccountType.BANK -> {
                // A bank card number needs at least 5 characters. For example, "1234" fails with
                // card_no_length_error, and "12345" passes this check.
                val min = binding.etCardNo.text.toString().length >= 5
                // An existing card is not checked against the confirmation field.
                val errorMsg = if (hasExistingCard) {
                    when {
                        binding.tvBankName.text == getString(R.string.select_bank) -> getString(R.string.select_bank)
                        binding.etSubAddress.text.toString().isBlank() -> getString(R.string.enter_sub_address)
                        binding.etCardNo.text.toString().isBlank() -> getString(R.string.enter_card_no)
                        !min -> getString(R.string.card_no_length_error)
                        binding.etBankFundPassword.text.toString().isBlank() -> getString(R.string.enter_fund_password)
                        else -> ""
                    }
                } else {
                    when {
                        binding.tvBankName.text == getString(R.string.select_bank) -> getString(R.string.select_bank)
                        binding.etSubAddress.text.toString().isBlank() -> getString(R.string.enter_sub_address)
                        binding.etCardNo.text.toString().isBlank() -> getString(R.string.enter_card_no)
                        !min -> getString(R.string.card_no_length_error)
                        binding.etCardNo.text.toString() != binding.etConfirmCardNo.text.toString() -> getString(R.string.card_no_not_match)
                        binding.etBankFundPassword.text.toString().isBlank() -> getString(R.string.enter_fund_password)
                        else -> ""
                    }
                }

                return if (errorMsg.isBlank()) {
                    true
                } else {
                    showMessageDialog(getString(R.string.bind_account_title), errorMsg, null)
                    false
                }
            }

            AccountType.EWALLET -> {
                // The account needs at least 5 characters. A blank account is reported first, as
                // enter_account, because that branch comes before the length check.
                val min = binding.etEwalletAccount.text.length >= 5
                val errorMsg = when {
                    binding.tvEwalletName.text == getString(R.string.select_ewallet) -> getString(R.string.select_ewallet)
                    binding.etEwalletAccount.text.toString().isBlank() -> getString(R.string.enter_account)
                    !min -> getString(R.string.card_no_length_error)
                    binding.etEwalletFundPassword.text.toString().isBlank() -> getString(R.string.enter_fund_password)
                    else -> ""
                }

                return if (errorMsg.isBlank()) {
                    true
                } else {
                    showMessageDialog(getString(R.string.bind_account_title), errorMsg, null)
                    false
                }
            }

            AccountType.C2CWALLET -> {
                val min = binding.etC2cWalletAccount.text.length >= 5
                val errorMsg = when {
                    binding.tvC2cWalletName.text == getString(R.string.select_c2c_wallet) -> getString(R.string.select_c2c_wallet)
                    binding.etC2cWalletAccount.text.toString().isBlank() -> getString(R.string.enter_account)
                    !min -> getString(R.string.card_no_length_error)
                    binding.etC2cWalletFundPassword.text.toString().isBlank() -> getString(R.string.enter_fund_password)
                    else -> ""
                }

                return if (errorMsg.isBlank()) {
                    true
                } else {
                    showMessageDialog(getString(R.string.bind_account_title), errorMsg, null)
                    false
                }
            }

            else -> {
                // The VC form checks that the address and fund password are not blank.
                val errorMsg = when {
                    binding.tvVcName.text == "USDT" -> getString(R.string.select_bank)
                    binding.etVcAddress.text.toString().isBlank() -> getString(R.string.enter_vc_address)
                    binding.etVcFundPassword.text.toString().isBlank() -> getString(R.string.enter_fund_password)
                    else -> ""
                }

                return if (errorMsg.isBlank()) {
                    true
                } else {
                    showMessageDialog(getString(R.string.bind_vc_title), errorMsg, null)
                    false
                }
            }
        }
    }

    /**
     * Builds the request from the visible form of currentType. The bind result comes back through
     * addUserBankCardResult in observeBankBinding.
     */
    private fun submitForm() {
        val input = AddUserBankCardInput()

        when (currentType) {
            AccountType.BANK -> {
                // The bank name comes from the spinner's selected entry, not from the tvBankName
                // label.
                val item = binding.spinnerBank.selectedItem as CustomImageAdapter.SelectBank
                // Inputs are trimmed, and the fund password is encrypted after trimming. Only the
                // bank form takes the full name from etFullName; the other three use the stored
                // profile name.
                input.setBankName(item.name)
                    .setSubAddress(binding.etSubAddress.text.toString().trim())
                    .setCardNo(binding.etCardNo.text.toString().trim())
                    .setFundPwd(EncryptUtils.encrypt(binding.etBankFundPassword.text.toString().trim()))
                    .setFullName(binding.etFullName.text.toString())
                    .setUwType(BankManager.TYPE_BANK)
            }

            AccountType.EWALLET -> {
                val item = binding.spinnerEwallet.selectedItem as CustomImageAdapter.SelectBank
                input.setBankName(item.name)
                    .setCardNo(binding.etEwalletAccount.text.toString().trim())
                    .setFundPwd(EncryptUtils.encrypt(binding.etEwalletFundPassword.text.toString().trim()))
                    .setFullName(UserDataManager.userInfo.fullName)
                    .setUwType(BankManager.TYPE_EWALLET)
            }

            AccountType.C2CWALLET -> {
                val item = binding.spinnerC2cWallet.selectedItem as CustomImageAdapter.SelectBank
                input.setBankName(item.name)
                    .setCardNo(binding.etC2cWalletAccount.text.toString().trim())
                    .setFundPwd(EncryptUtils.encrypt(binding.etC2cWalletFundPassword.text.toString().trim()))
                    .setFullName(UserDataManager.userInfo.fullName)
                    .setUwType(BankManager.TYPE_C2CWALLET)
            }

            AccountType.VC -> {
                val item = binding.spinnerVc.selectedItem as CustomImageAdapter.SelectBank
                input.setBankName(item.name)
                    .setCardNo(binding.etVcAddress.text.toString().trim())
                    .setFundPwd(EncryptUtils.encrypt(binding.etVcFundPassword.text.toString().trim()))
                    .setFullName(UserDataManager.userInfo.fullName)
                    .setUwType(BankManager.TYPE_CRYPTO)
            }
        }

        // Only an edit carries uwId; a new account is sent without it.
        if (hasExistingCard) {
            input.setUwId(uwId)
        }

        // The view model emits Loading and then a result on addUserBankCardResult, which drives
        // the loading dialog and the finish.
        financeViewModel.addUserBankCard(input)
    }
}
