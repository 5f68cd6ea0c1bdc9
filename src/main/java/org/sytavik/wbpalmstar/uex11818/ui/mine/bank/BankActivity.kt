/*
 * Runs the screen where a user sees and manages withdrawal bank cards. On each resume it checks
 * whether the stored user info has a full name: if not, it asks for one, and if so it fetches the
 * bank list. Results from the user and finance view models arrive through three flows observed
 * from onCreate. A successful list fetch is saved in userUwList and passed to shared managers,
 * then per-type counts are loaded and the BANK_INFO page fills a two-column grid. Deleting a card
 * or saving a name ends in another list fetch, so the same path redraws the page.
 */
package org.sytavik.wbpalmstar.uex11818.ui.mine.bank

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import hx.ActivityBindingFactory
import hx.BindingMode
import bt.AppComponent
import app.account.MoneyViewModel as FinanceViewModel
import viewmodel.UserViewModel
import dn.OnItemSelectListener
import tip.SkinFragment
import kotlinx.coroutines.flow.launchIn
import mm.BankListAdapter
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.R
import org.sytavik.wbpalmstar.uex11818.databinding.ActivityBankBinding
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.BankManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.DeleteUserBankCardInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UwTypeOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.utils.TransFragUtil
import app.base.BaseActivity
import rm.BankCardFragment
import ss.ButtonAnimator
import ss.DeviceInfo
import ss.EncryptUtils
import app.common.ToastUtils
import ss.Validator
import app.dialog.EditTextConfirmDialog as ConfirmDialog
import yj.FragmentUtils
import yj.RequestHelper
import ext.setSkinBackground
import ext.setImageByName as setSkinImage
import delegate.LazyBinding
import delegate.getValue

class BankActivity : BaseActivity() {

    companion object {
        private const val TAG = "BankActivity"

    }

    /**
     * Each value selects which of the four content layouts showPage makes visible; the two card
     * values also place a BankCardFragment in its mode.
     */
    enum class Page {
        SET_USER_DATA,
        UNBIND_BANK_CARD,
        REBIND_BANK_CARD,
        BANK_INFO
    }

    /**
     * Holds the last list from a successful bank list fetch; it stays null until then, and
     * showPage reads it when BANK_INFO is shown.
     */
    private var userUwList: UserUwListOutput? = null
    private var adapter = BankListAdapter()
    /**
     * Built while the activity is constructed and lays the card list out in two columns.
     */
    private var layoutManager = GridLayoutManager(this, 2)

    private val binding: ActivityBankBinding by LazyBinding {
        ActivityBindingFactory.create(
            this,
            ActivityBankBinding::class.java,
            BindingMode.INFLATE
        )
    }
    // The factory is fetched when the activity is constructed, the view model on first use
    private val userViewModel: UserViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding {
            ViewModelProvider(this, factory)[UserViewModel::class.java]
        }
    }
    private val financeViewModel: FinanceViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding {
            ViewModelProvider(this, factory)[FinanceViewModel::class.java]
        }
    }
    /**
     * A single dialog instance is reused for every delete; confirmDeleteCard replaces its confirm
     * listener each time, so only the latest card id is used.
     */
    private val deleteDialog: ConfirmDialog = ConfirmDialog()

    /**
     * A null or empty full name both count as missing.
     */
    private fun hasFullName(): Boolean {
        return !UserDataManager.userInfo.fullName.isNullOrEmpty()
    }

    /**
     * Chooses between the two entry states and is called from onResume and after a bank card
     * fragment reports success; the list case shows nothing itself and relies on the bankListFlow
     * observer to move on.
     */
    private fun refreshPageState() {
        if (!hasFullName()) {
            showPage(Page.SET_USER_DATA)
        } else {
            financeViewModel.fetchBankList()
        }
    }

    /**
     * Fetches withdrawal types and turns them into per-type counts. For each row it sums the
     * currency nums, with a null num counting as 0: a row of type "BANK" with nums 2, null and 3
     * maps "BANK" to 5. A null type is stored under "", and a later row with the same type
     * overwrites an earlier one. Both success and error end on BANK_INFO, so the card list is
     * shown even when the counts fail.
     */
    private fun loadUwTypes() {
        loadingDialog.setShowing(true)
        BankManager.getUwType(object : BankManager.OnResponseListener {
            override fun onResult(output: UwTypeOutput?) {
                loadingDialog.setShowing(false)
                val map = HashMap<String, Int>()
                output?.rows?.forEach { data ->
                    val totalTasks = data.currencys.sumOf { it.num ?: 0 }
                    map[data.uwType ?: ""] = totalTasks
                }
                adapter.setUwTypeCounts(map)
                showPage(Page.BANK_INFO)
            }

            override fun onError(output: ErrorOutput?) {
                loadingDialog.setShowing(false)
                Log.e(TAG, output.toString())
                showPage(Page.BANK_INFO)
                showError(output ?: ErrorOutput())
            }
        }).launchIn(lifecycleScope)
    }



    /**
     * A null fragment goes to one call on the fragment manager; any other fragment goes to a call
     * that targets the fl_bank_card container. Exceptions from either are printed and swallowed,
     * so a failed switch leaves the layouts as showPage set them.
     */
    private fun switchFragment(changeToFragment: Fragment?) {
        try {
            if (changeToFragment == null) {
                TransFragUtil.c(supportFragmentManager)
            } else {
                TransFragUtil.a(
                    R.id.fl_bank_card,
                    changeToFragment,
                    "",
                    false,
                    supportFragmentManager
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Two-step name entry: the first button only swaps the prompt layout for the input layout, and
     * a click on the input layout itself sends the name.
     */
    private fun bindUserDataButtons() {
        binding.btnBindBankCardForUserData.setOnClickListener {
            ButtonAnimator.animateClick(binding.btnBindBankCardForUserData)
            binding.layoutNoUserData.visibility = View.GONE
            binding.layoutSetUserData.visibility = View.VISIBLE
        }
        binding.layoutSetUserData.setOnClickListener {
            ButtonAnimator.animateClick(binding.layoutSetUserData)
            submitFullName()
        }
    }

    /**
     * Reuses a SkinFragment already held by the manager under its class-name tag, so recreating
     * the screen does not add a second copy; it is added to fl_menu the first time and only shown
     * after that.
     */
    private fun showBankFragment(){
        try {
            val containerId = R.id.fl_menu
            val fragmentTag = SkinFragment::class.java.simpleName
            val currentFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? SkinFragment
            val targetFragment = currentFragment ?: SkinFragment.newInstance()
            FragmentUtils.defaultCommit(supportFragmentManager, targetFragment, fragmentTag, false, null) {
                if (currentFragment == null) {
                    add(containerId, targetFragment, fragmentTag)
                } else {
                    show(targetFragment)
                }
            }
            // Closing the menu fragment closes the drawer that holds it.
            targetFragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
            // The drawer panel is widened to the full screen width each time this runs.
            binding.layoutMenu.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The menu button toggles the drawer; it hides the keyboard first so it does not cover the
     * panel.
     */
    private fun bindToolbarButtons() {
        binding.ivBack.setOnClickListener {
            finish()
        }
        binding.ivMenu.setOnClickListener {
            hideKeyboard(this)
            if (binding.drawerLayout.isDrawerOpen(binding.layoutMenu)) {
                binding.drawerLayout.closeDrawers()
            } else {
                // A GameMenuRefreshEvent is posted only when opening, just before the drawer
                // slides in.
                org.greenrobot.eventbus.EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.layoutMenu)
            }
        }
    }

    /**
     * Handles results of fetchBankList, which is started from refreshPageState, after a name is
     * saved and after a card is deleted.
     */
    private fun observeBankInfo() {
        fun showBankInfoError(it: ErrorOutput) {
            Log.e(TAG, "獲取 銀行卡訊息 失敗!!!")
            loadingDialog.setShowing(false)
            showError(it)
        }

        RequestHelper.observe(
            financeViewModel.bankListFlow(),
            this
        ) {
            when (it) {
                // Loading
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                // Success
                is RepoApiResult.Success -> {
                    Log.i(TAG, "獲取 銀行卡訊息 成功!!!")
                    try {
                        loadingDialog.setShowing(false)
                        // The cast and the manager updates sit in the try block, so a failure in
                        // any of them is reported through the same error path as a failed request.
                        userUwList = it.data as UserUwListOutput?
                        UserDataManager.setIsHasBindBankCard(userUwList)
                        BankManager.setAlreadyAddData(userUwList?.rows)
                        // The page does not switch here; loadUwTypes shows BANK_INFO after its own
                        // request, so the list and counts appear together.
                        loadUwTypes()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showBankInfoError(ErrorOutput(e.message))
                    }
                }
                // Error
                is RepoApiResult.Error -> showBankInfoError(it.error)
            }
        }
    }

    /**
     * Handles results of deleteBankCard, started from the delete dialog's confirm.
     */
    private fun observeBind() {
        fun showBindError(it: ErrorOutput) {
            Log.e(TAG, "綁定銀行 失敗!!!")
            loadingDialog.setShowing(false)
            showError(it)
        }

        // A response with no data body is treated as a failure with an empty ErrorOutput; a body
        // whose isSuccess is false shows the error it carries.
        fun handleBindResult(result: RepoApiResult.Success<BaseResponseData>) {
            result.data?.run {
                when (this.isSuccess) {
                    true -> {
                        loadingDialog.setShowing(false)
                        ToastUtils.show(this@BankActivity, getString(R.string.delete_success))
                        // On success the dialog is dismissed and the list fetched again, so the
                        // deleted card leaves the grid through the bank list observer.
                        deleteDialog.dismiss()
                        financeViewModel.fetchBankList()
                    }

                    false -> {
                        showBindError(this.errorOutput)
                    }
                }
            } ?: run {
                showBindError(ErrorOutput())
            }
        }

        RequestHelper.observe(
            financeViewModel.deleteBankCardFlow(),
            this
        ) { it ->
            when (it) {
                // Loading
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                // Success
                is RepoApiResult.Success -> runOnUiThread { handleBindResult(it) }
                // Error
                is RepoApiResult.Error -> showBindError(it.error)
            }
        }
    }

    /**
     * Handles the result of the full name update sent by submitFullName.
     */
    private fun observeUserInfo() {
        fun showUserInfoError(it: ErrorOutput) {
            try {
                loadingDialog.setShowing(false)
                showError(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        RequestHelper.observe(
            userViewModel.updateUserInfoResult(),
            this
        ) { it ->
            when (it) {
                // Loading
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                // Success
                is RepoApiResult.Success -> {
                    try {
                        loadingDialog.setShowing(false)
                        it.data?.run {
                            when (this.isSuccess) {
                                true -> {
                                    // The name kept locally is read from the text field when the
                                    // response arrives. Once it is stored, later calls to
                                    // hasFullName pass and refreshPageState fetches the list.
                                    UserDataManager.userInfo.fullName = binding.etFullName.text.toString()
                                    financeViewModel.fetchBankList()
                                }

                                false -> {
                                    showUserInfoError(this.errorOutput)
                                }
                            }
                        } ?: run {
                            showUserInfoError(ErrorOutput())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showUserInfoError(ErrorOutput(e.message))
                    }
                }
                // Error
                is RepoApiResult.Error -> showUserInfoError(it.error)
            }
        }
    }

    /**
     * Invalid names stop here with a hint dialog and no request. Only fullName is set on the
     * input, and the observer in observeUserInfo receives the outcome.
     */
    private fun submitFullName() {
        if (!Validator.isValidFullName(binding.etFullName.text.toString())) {
            showMessageDialog(
                getString(R.string.hint),
                getString(R.string.full_name_invalid),
                null
            )
            return
        }
        val input = SettingUserInfoInput()
        input.fullName = binding.etFullName.text.toString()

        userViewModel.updateUserInfo(input)
    }

    /**
     * The dialog hands back the text the user typed. It is encrypted and sent as the fund password
     * together with the card id that was captured when the listener was set.
     */
    private fun confirmDeleteCard(uwId: String) {
        deleteDialog.setOnConfirmListener(object : OnItemSelectListener<String> {
            override fun onItemSelected(select: String) {
                hideKeyboard(this@BankActivity)
                val input = DeleteUserBankCardInput().setUwId(uwId)

                financeViewModel.deleteBankCard(input.setFundPwd(EncryptUtils.encrypt(select)))
            }

        })
        deleteDialog.show(supportFragmentManager, null)
    }


    /**
     * Each branch sets all four layouts, so exactly one is visible after any successful call;
     * exceptions are printed and leave the views as they were.
     */
    private fun showPage(page: Page) {
        try {
            when (page) {
                Page.SET_USER_DATA -> {
                    binding.layoutNoUserData.visibility = View.VISIBLE
                    binding.layoutSetUserData.visibility = View.GONE
                    binding.layoutBankInfo.visibility = View.GONE
                    binding.layoutBankCard.visibility = View.GONE
                }

                Page.UNBIND_BANK_CARD -> {
                    binding.layoutNoUserData.visibility = View.GONE
                    binding.layoutSetUserData.visibility = View.GONE
                    binding.layoutBankInfo.visibility = View.GONE
                    binding.layoutBankCard.visibility = View.VISIBLE
                    // The two card modes build a new fragment each time, with loading callbacks
                    // bound to the shared loading dialog and success going back to
                    // refreshPageState.
                    val fragment = BankCardFragment().setMode(BankCardFragment.Mode.UNBIND)
                    fragment.setListener(object : BankCardFragment.Listener {
                        override fun onShowLoading() {
                            loadingDialog.setShowing(true)
                        }

                        override fun onHideLoading() {
                            loadingDialog.setShowing(false)
                        }

                        override fun onSuccess() {
                           refreshPageState()
                        }
                    })
                    switchFragment(fragment)
                }

                Page.REBIND_BANK_CARD -> {
                    binding.layoutNoUserData.visibility = View.GONE
                    binding.layoutSetUserData.visibility = View.GONE
                    binding.layoutBankInfo.visibility = View.GONE
                    binding.layoutBankCard.visibility = View.VISIBLE
                    val fragment = BankCardFragment().setMode(BankCardFragment.Mode.DO_BIND)
                    fragment.setListener(object : BankCardFragment.Listener {
                        override fun onShowLoading() {
                            loadingDialog.setShowing(true)
                        }

                        override fun onHideLoading() {
                            loadingDialog.setShowing(false)
                        }

                        override fun onSuccess() {
                            refreshPageState()
                        }
                    })
                    switchFragment(fragment)
                }

                Page.BANK_INFO -> {
                    binding.layoutNoUserData.visibility = View.GONE
                    binding.layoutSetUserData.visibility = View.GONE
                    binding.layoutBankInfo.visibility = View.VISIBLE
                    binding.layoutBankCard.visibility = View.GONE
                    // The adapter gets rows only when a list has been fetched and its rows are not
                    // null; otherwise it keeps what it had.
                    userUwList?.let {
                        it.rows?.let { list -> adapter.setBankList(list) }
                    }
                    // Keeps the keyboard hidden on the list page, since nothing on it takes input.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides all four layouts so nothing shows until a page is chosen after the first fetch, then
     * wires the adapter's add, delete and edit callbacks.
     */
    private fun setupRecyclerView() {
        binding.layoutNoUserData.visibility = View.GONE
        binding.layoutSetUserData.visibility = View.GONE
        binding.layoutBankInfo.visibility = View.GONE
        binding.layoutBankCard.visibility = View.GONE
        binding.rvBank.adapter = adapter
        binding.rvBank.layoutManager = layoutManager
        adapter.setOnAddClickListener(object : OnItemSelectListener<UserUwListOutput.BankList> {
            override fun onItemSelected(select: UserUwListOutput.BankList) {
                // Adding opens AddBankActivity with no extras.
                startActivity(Intent(this@BankActivity, AddBankActivity::class.java))

            }

        })

        adapter.setOnDeleteClickListener(object : OnItemSelectListener<UserUwListOutput.BankList> {
            override fun onItemSelected(select: UserUwListOutput.BankList) {
                val id = select.id
                // A row with no id sends an empty id to the delete dialog.
                confirmDeleteCard(id ?: "")
            }
        })

        adapter.setOnEditClickListener(object : OnItemSelectListener<UserUwListOutput.BankList> {
            override fun onItemSelected(select: UserUwListOutput.BankList) {
                val intent = Intent(this@BankActivity, AddBankActivity::class.java)
                // Editing passes the selected row under the "data" key.
                intent.putExtra("data", select)
                startActivity(intent)
            }

        })
    }

    /**
     * Binding is inflated on first access, so setContentView must come before the setup calls that
     * use it. The observers are set up here, before onResume first calls refreshPageState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        bindToolbarButtons()
        showBankFragment()
        setupRecyclerView()
        bindUserDataButtons()
        observeUserInfo()
        observeBankInfo()
        observeBind()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i(TAG, "LogoutEvent")
        finish()
    }

    /**
     * Re-checking on every resume picks up names and cards changed on other screens, such as
     * AddBankActivity.
     */
    override fun onResume() {
        super.onResume()
        refreshPageState()
    }


    /**
     * Resource names are built from the lowercased style, so "Dark" gives "skin_bar_dark". The
     * adapter is redrawn so that list items rebuild with the new skin.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        binding.toolBar.setSkinBackground("skin_bar_${skinStyle.lowercase()}")
        binding.ivBankUnbind.setSkinImage("skin_ic_unbind_bankcard_${skinStyle.lowercase()}")
        binding.btnBindBankCardForUserData.setSkinBackground("skin_button_capsule_shape_${skinStyle.lowercase()}")
        binding.btnSetUserdata.setSkinBackground("skin_button_capsule_shape_${skinStyle.lowercase()}")
        adapter.notifyDataSetChanged()
    }

}
