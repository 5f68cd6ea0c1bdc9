/*
 * Shows the chosen game's name and sends the free spin use through the activity-scoped
 * GarreLinViewModel, then reacts to its result flow. On success it dismisses and navigates to the
 * third-party game by its firm type, firm code and game code. On an error it enables the button
 * again and shows the message. The game and the record id come from the arguments.
 */
package app.garrelin

import android.os.Build
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.account.GarreLinViewModel
import app.common.NavigationHelper
import base.BaseBindingDialogFragment
import delegate.ViewBindingProperty
import delegate.getValue
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import com.fuzh.vnsx3.vnsxv3.databinding.DialogGarreLinRecordBinding

/**
 * Confirms using a free spin ("key_record_id") on a game ("key_third_dict"): the use is sent, the
 * list reloads, and the game opens; a refused use shows the server's message.
 */
class RecordDialogFragment : BaseBindingDialogFragment<DialogGarreLinRecordBinding>() {

    override val binding: DialogGarreLinRecordBinding by ViewBindingProperty { _: RecordDialogFragment ->
        DialogGarreLinRecordBinding.inflate(layoutInflater, null, false)
    }

    private val viewModel: GarreLinViewModel by ViewBindingProperty { _: RecordDialogFragment ->
        ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[GarreLinViewModel::class.java]
    }

    private val thirdDict: ThirdGameOutput.ThirdDict? by lazy {
        // Android 13 and later use the typed getParcelable; older versions fall back to the
        // untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("key_third_dict", ThirdGameOutput.ThirdDict::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("key_third_dict")
        }
    }

    override fun DialogGarreLinRecordBinding.bindView() {
        tvGameName.text = thirdDict?.gameName
        tvCancel.setOnClickListener { dismiss() }
        tvUse.setOnClickListener {
            // The button stays disabled until a result arrives, so the use is not sent twice; only
            // an Error enables it again.
            tvUse.isEnabled = false
            viewModel.useGarreLin(arguments?.getString("key_record_id"), thirdDict?.id.toString())
        }
        // Collected with the view lifecycle, so results stop arriving once the dialog's view is
        // gone. States other than Success and Error are ignored.
        viewModel.useGarreLinResult().collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    val dict = thirdDict
                    dismiss()
                    NavigationHelper.navigate(context, NavPage.Others.ThirdGame(dict?.firmType, dict?.firmCode, dict?.gameCode))
                }
                is RepoApiResult.Error -> {
                    tvUse.isEnabled = true
                    tvMessage.text = result.error.msg
                }
                else -> Unit
            }
        }
    }
}
