package dialog

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentTitleBarBinding

/** The same title bar under the name that other callers use. */
typealias MessageDialog = MessageDialogFragment

/**
 * A screen's title bar, added into the screen's title container: the title, a back button and a
 * menu button on the right (its icon can be replaced, e.g. by a rules icon), with a line below.
 * The back button runs its listener, or else the activity's back handling.
 */
class MessageDialogFragment : DialogFragment() {

    private var binding: FragmentTitleBarBinding? = null
    private var onBackClick: (() -> Unit)? = null
    private var onMenuClick: (() -> Unit)? = null
    private var icon: Drawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTitleBarBinding.inflate(inflater, container, false)
        this.binding = binding
        val args = requireArguments()
        binding.tvTitle.text = args.getString(KEY_TITLE)
        binding.vLine.isVisible = args.getBoolean(KEY_SHOW_LINE, true)
        if (!args.getBoolean(KEY_SHOW_BACKGROUND, true)) binding.rootBar.setBackgroundColor(Color.TRANSPARENT)
        binding.ivBack.setOnClickListener {
            onBackClick?.invoke() ?: activity?.onBackPressed()
        }
        binding.ivMenu.setOnClickListener { onMenuClick?.invoke() }
        binding.ivMenu.isVisible = onMenuClick != null
        icon?.let { binding.ivMenu.setImageDrawable(it) }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun setOnBackClick(listener: () -> Unit) {
        onBackClick = listener
    }

    /** Shows the menu button; a click runs [listener]. */
    fun setOnMenuClick(listener: () -> Unit) {
        onMenuClick = listener
        binding?.ivMenu?.isVisible = true
    }

    /** Replaces the menu button's icon. */
    fun setIcon(drawable: Drawable?) {
        icon = drawable
        binding?.ivMenu?.setImageDrawable(drawable)
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_SHOW_LINE = "show_line"
        private const val KEY_SHOW_BACKGROUND = "show_background"

        /**
         * [showLine] draws the line under the bar, [showBackground] false leaves the bar transparent
         * over the screen's own background; [cancelable] is the fragment's own flag.
         */
        @JvmStatic
        fun newInstance(
            title: String?,
            showLine: Boolean = true,
            showBackground: Boolean = true,
            cancelable: Boolean = true
        ): MessageDialogFragment = MessageDialogFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putBoolean(KEY_SHOW_LINE, showLine)
                putBoolean(KEY_SHOW_BACKGROUND, showBackground)
            }
            isCancelable = cancelable
        }
    }
}
