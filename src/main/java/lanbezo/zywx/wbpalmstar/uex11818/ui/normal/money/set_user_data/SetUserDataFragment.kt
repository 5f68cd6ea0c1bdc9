/*
 * Asks for the user's full name, prefilled from UserDataManager, checks it with Validator and
 * sends it through UserViewModel.updateUserInfo. The result flow is collected for the view's
 * lifecycle. Loading shows the host's loader. Success hides the loader, stores the name locally
 * and calls onSuccess, while an error hides the loader and shows the message. The host supplies
 * the Callback through setCallback; without one the update still runs but nothing is told.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.set_user_data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.dialog.CustomDialog
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentSetUserDataBinding
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import ss.Validator
import viewmodel.UserViewModel

/**
 * The real-name form asked for before a withdrawal account (and so before a deposit that needs
 * one) can be added: the name is saved with the user's withdrawal info, then the callback's
 * onSuccess lets the host go on.
 */
class SetUserDataFragment : Fragment() {

    /** Where the form was opened from. */
    enum class Page { FROM_GLOBAL_DEPOSIT }

    interface Callback {
        fun onShowLoading()
        fun onHideLoading()
        fun onSuccess()
    }

    private var page = Page.FROM_GLOBAL_DEPOSIT
    private var callback: Callback? = null
    /**
     * The binding lives only between onCreateView and onDestroyView, where it is set back to null
     * so the destroyed view is not kept.
     */
    private var binding: FragmentSetUserDataBinding? = null
    private val userViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[UserViewModel::class.java]
    }

    fun setPage(page: Page) {
        this.page = page
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentSetUserDataBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.etFullName.setText(UserDataManager.userInfo.fullName)
        binding.btnSubmit.setOnClickListener {
            val name = binding.etFullName.text.toString().trim()
            // The name is trimmed before the check, so surrounding spaces never reach the
            // validator or the request. An invalid name stops here with a message dialog, and no
            // request is sent.
            if (!Validator.isValidFullName(name)) {
                CustomDialog.showMessage(requireContext(), getString(R.string.hint), getString(R.string.full_name_invalid), null)
                return@setOnClickListener
            }
            userViewModel.updateUserInfo(SettingUserInfoInput().apply { fullName = name })
        }
        userViewModel.updateUserInfoResult().collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Loading -> callback?.onShowLoading()
                is RepoApiResult.Success -> {
                    callback?.onHideLoading()
                    // Writes the field's trimmed text into the cached user info, so later screens
                    // see the new name without reloading it.
                    UserDataManager.userInfo.fullName = binding.etFullName.text.toString().trim()
                    callback?.onSuccess()
                }
                is RepoApiResult.Error -> {
                    callback?.onHideLoading()
                    CustomDialog.showError(requireContext(), result.error.msg)
                }
                // A null result, seen before any update has been made, does nothing.
                null -> Unit
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
