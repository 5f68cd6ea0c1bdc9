package app.popup

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.common.ClickTracker
import base.BaseDialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogHomePopupBinding

/**
 * A popup of the home screen's popup chain: a title, a message and up to two buttons. The chain
 * goes on from [setCloseAction]'s action (a button was tapped) and forgets the popup from
 * [setDismissAction]'s (the popup went, however it went).
 */
abstract class HomePopupDialog : BaseDialogFragment() {

    private var closeAction: () -> Unit = {}
    private var dismissAction: () -> Unit = {}
    protected var binding: DialogHomePopupBinding? = null

    fun setCloseAction(action: () -> Unit) {
        closeAction = action
    }

    fun setDismissAction(action: () -> Unit) {
        dismissAction = action
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setupWindow()
        return DialogHomePopupBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.btnClose.setOnClickListener { ClickTracker.track(it); onClose() }
        binding.btnConfirm.setOnClickListener { ClickTracker.track(it); onConfirm() }
        bind(binding)
    }

    /** Fills the texts; a button without text stays hidden. */
    protected abstract fun bind(binding: DialogHomePopupBinding)

    protected open fun onConfirm() = onClose()

    protected open fun onClose() {
        closeAction()
        dismissAllowingStateLoss()
    }

    protected fun DialogHomePopupBinding.showButtons(close: Boolean, confirm: String?) {
        btnClose.isVisible = close
        btnConfirm.isVisible = confirm != null
        btnConfirm.text = confirm
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
