/*
 * Shows a single-field password dialog. The layout comes from a view-binding delegate and is
 * skinned once the view exists. The field is emptied when the view is set up and again on every
 * resume. The confirm button hands the typed text to confirmListener. The default listener
 * forwards it to onConfirmListener and dismisses. A listener set through setPositiveClickListener
 * replaces that whole path. The close button drops focus from the field and dismisses.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import base.BaseEditDialogFragment
import hx.BindingMode
import hx.createViewBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import dn.OnItemSelectListener
import listener.ConfirmListener
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogEdittextConfirmBinding

/**基礎編輯文本彈窗*/
class EditTextConfirmDialog : BaseEditDialogFragment() {

    var hintText: String = "请输入提现密码"
    var confirmText: String = "确定"
    var cancelText: String = "取消"

    /**
     * The binding is built by the delegate from this fragment. onCreateView returns its root, so
     * the views that initView wires are the ones on screen.
     */
    val binding: DialogEdittextConfirmBinding by ViewBindingProperty2 { _: Fragment ->
        createViewBinding(this, DialogEdittextConfirmBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * The default listener ignores its select argument, because notifyConfirmed re-reads the
     * field, which holds the same text at that moment.
     */
    private var confirmListener: ConfirmListener<String> = object : ConfirmListener<String> {
        override fun onConfirm(select: String) {
            this@EditTextConfirmDialog.notifyConfirmed()
            this@EditTextConfirmDialog.dismiss()
        }
    }

    private var cancelClickListener: View.OnClickListener = View.OnClickListener { view ->
        onCancelClick(view)
    }

    /**
     * A listener set here replaces the default. The dialog then no longer dismisses itself or
     * calls onConfirmListener unless the new listener does so.
     */
    fun setPositiveClickListener(positiveClickListener: ConfirmListener<String>) {
        confirmListener = positiveClickListener
    }

    /** Who the default confirm listener hands the entered password to. */
    private var onConfirmListener: OnItemSelectListener<String>? = null

    fun setOnConfirmListener(listener: OnItemSelectListener<String>) {
        onConfirmListener = listener
    }

    /**
     * This does nothing when no listener was set. The text is passed as typed, without trimming,
     * so surrounding spaces reach the listener.
     */
    private fun notifyConfirmed() {
        onConfirmListener?.onItemSelected(binding.etPwd.text.toString())
    }

    private fun initView() {
        binding.etPwd.setText("")
        binding.btnConfirm.setOnClickListener { view ->
            onConfirmClick(view)
        }
        binding.btnClose.setOnClickListener(cancelClickListener)
    }

    //=== lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setupWindow()

        // dialog is read with ?., so if it is null this line is skipped. Otherwise a touch outside
        // the window does not close the dialog.
        dialog?.setCanceledOnTouchOutside(false)

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        //清除輸入文字
        binding.etPwd.setText("")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The skin is applied before initView binds the buttons, so styling is in place when the
        // dialog first draws.
        applySkinStyle(SystemSettingsManager.getSkinStyle())
        initView()
    }

    /** 點擊確認按鈕 */
    private fun onConfirmClick(view: View) {
        confirmListener.onConfirm(binding.etPwd.text.toString())
    }

    /** 點擊取消按鈕 */
    private fun onCancelClick(view: View) {
        binding.etPwd.clearFocus()
        dismiss()
    }
}
