/*
 * Shows a full-screen loading dialog that cannot be cancelled. onCreateDialog returns a dialog
 * that ignores the back key. onCreateView picks the loading view and makes a tap copy the stack
 * trace passed in arguments. onStart sizes the window, clears its background and copies the dim of
 * the topmost other dialog. showMessage waits for the view, since it may be called before
 * onCreateView.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import fx.IoDispatcher
import fx.ResourceUtils
import util.StackTraceUtils
import androidx.appcompat.app.AppCompatDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.appearance.ThemeManager

class LoadingDialogFragment : DialogFragment() {
    private var loadingView: PlaceholderBaseView? = null
    /**
     * Read once, on first use such as the first tap; missing arguments or a missing key give an
     * empty list.
     */
    val stackTrace by lazy {
        arguments?.getStringArrayList(KEY_STACK_TRACE) ?: emptyList()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val theme: Int = theme
        return BackBlockingDialog(context, theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        val resId = ResourceUtils.getResourceId(ctx, "drawable", "anim_loading")
        // A non-zero id means the drawable "anim_loading" exists, so an animated view is chosen by
        // theme; a zero id falls back to a static view.
        loadingView = if (resId != 0) {
            if (ThemeManager.currentTheme() == "ph")
                AlternateLoadingView(ctx)
            else
                LoadingView(ctx)
        } else {
            StaticLoadingView(ctx)
        }
        return loadingView!!.apply {
            setOnClickListener { onCopyClick(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0)) // 设置透明背景
        // 沿用最上层其他对话框的背景变暗程度
        dialog?.window?.let { window ->
            val top = parentFragmentManager.fragments
                .lastOrNull { it is DialogFragment && it !is LoadingDialogFragment } as? DialogFragment
            // If the topmost other dialog dims by 0.6, this one uses 0.6 too; with no other dialog
            // the dim is 0.
            val topDim = top?.dialog?.window?.attributes?.dimAmount ?: 0.0f
            window.setDimAmount(topDim)
        }
        setCancelable(false)
    }

    fun showMessage(message: String) {
        // 等待 loadingView 被创建出来
        lifecycleScope.launch(Dispatchers.Default + IoDispatcher) {
            // Polls every 50 ms off the main thread until onCreateView has set the view, then
            // switches to Main to update it.
            while (loadingView == null) {
                delay(50)
            }
            withContext(Dispatchers.Main) {
                loadingView?.showMessage(message)
            }
        }
    }

    /**
     * 复制堆栈信息
     */
    private fun onCopyClick(view: View) {
        StackTraceUtils.copy(stackTrace)
    }

    class BackBlockingDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {
        /**
         * Leaving out super makes the back key do nothing; with setCancelable(false) in onStart,
         * only code can close the dialog.
         */
        override fun onBackPressed() {
            // 禁止返回键
        }
    }

    companion object {
        private const val KEY_STACK_TRACE = "key_stack_trace"
    }
}
