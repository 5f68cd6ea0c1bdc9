/*
 * Pages through a list of user notices in a horizontal RecyclerView, where a next button moves to
 * the following notice and closes the dialog after the last one. The notices are kept in the
 * fragment arguments and read lazily, so the adapter and the page count come from them only after
 * the arguments exist. bindView wires the clicks first, then sizes the views in density-scaled
 * pixels, then tints them from the current skin. currentPosition tracks the visible page. It is
 * not saved, so it starts again at 0 whenever the fragment is rebuilt.
 */
package app.dialog

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.UserNoticeAdapter
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import delegate.ViewBindingProperty2
import delegate.getValue
import app.common.ClickTracker
import display.DensityUtils
import fx.ResourceUtils
import ext.setMargins
import ext.setSize
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogUserMesBinding
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.recyclerview.SpeedyLinearLayoutManager

/**
 * 用户须知，支持多组须知，分页显示
 *
 */
internal class UserNoticeDialog() : BaseBindingDialogFragment<DialogUserMesBinding>() {

    /** The notices travel in the arguments, so the system can build the dialog again (rotation, restore). */
    constructor(noticeList: List<TimelineOutput.UserNotice>) : this() {
        // Copying into an ArrayList makes the list Serializable for the Bundle, and every element
        // must be Serializable too.
        arguments = bundleOf("notices" to ArrayList(noticeList))
    }

    override val binding: DialogUserMesBinding by ViewBindingProperty2(
        BindingCreator(this, null, false, BindingMode.INFLATE)
    )

    /**
     * Read on first use through requireArguments, which throws if only the no-argument constructor
     * was used.
     */
    @Suppress("UNCHECKED_CAST")
    private val notices = lazy { requireArguments().getSerializable("notices") as List<TimelineOutput.UserNotice> }

    /**
     * Index of the notice currently scrolled to; only onNextClick changes it.
     */
    private var currentPosition: Int = 0

    /**
     * Reading the adapter loads the notices, so it must not be touched before the arguments are
     * set.
     */
    val adapter by lazy {
        UserNoticeAdapter().apply {
            setData(notices.value)
        }
    }

    override fun DialogUserMesBinding.bindView() {
        apply {
            btnCancel.setOnClickListener(::onCancelClick)
            btnNext.setOnClickListener {
                onNextClick(this, it)
            }
        }
        layout()

        // Runs last, so the skin colors replace any colors set earlier.
        skin()
    }

    private fun DialogUserMesBinding.layout() {
        dialogContent.setSize(width = 320.dp<Int>())

        rvNotices.layout(adapter)

        btnCancel.apply {
            setSize(36.dp<Int>(), 36.dp<Int>())
            setPadding(8.dp<Int>(), 8.dp<Int>(), 8.dp<Int>(), 8.dp<Int>())
            updateLayoutParams<ConstraintLayout.LayoutParams> {
                matchConstraintMaxHeight = 60.dp<Int>()
            }
        }

        btnNext.apply {
            setSize(height = 35.dp<Int>())
            setMargins(bottom = 8.dp<Int>())
            // The Float overload of dp keeps the fractional pixel value, and COMPLEX_UNIT_PX stops
            // TextView from scaling it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        }
    }

    private fun DialogUserMesBinding.skin() {
        val skinSuffix = SystemSettingsManager.getSkinStyle()
        // A missing color falls back to color int 0; e.g. with skin suffix "2", the lookup is
        // skinAccent2.
        val accentColor = ResourceUtils.getColorByName(root.context, "skinAccent$skinSuffix") ?: 0
        btnCancel.setColorFilter(accentColor)
        val accentSelectColor =
            ResourceUtils.getColorByName(root.context, "skinAccent$skinSuffix" + "Select") ?: 0
        btnNext.setTextColor(accentSelectColor)
    }

    private fun onNextClick(
        binding: DialogUserMesBinding,
        view: View?
    ) {
        ClickTracker.track(view)
        // With 3 notices, clicks at positions 0 and 1 scroll forward, and at position 2 (size - 1)
        // the click dismisses. With an empty list, size - 1 is -1, so the first click dismisses.
        if (currentPosition >= notices.value.size - 1) {
            dismiss()
        } else {
            // Pre-increment keeps the stored position equal to the scroll target.
            binding.rvNotices.smoothScrollToPosition(++currentPosition)
        }
    }

    private fun onCancelClick(view: View?) {
        dismiss()
    }

    /**
     * 滚动时重置布局管理器
     */
    private class SpeedResetListener(private val manager: SpeedyLinearLayoutManager) :
        RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Called on every scroll callback, including each step of the smooth scroll started in
            // onNextClick.
            manager.reset()
        }
    }

    private fun RecyclerView.layout(adapter: UserNoticeAdapter) {
        setSize(width = 320.dp<Int>())
        val manager = SpeedyLinearLayoutManager(context, RecyclerView.HORIZONTAL, false).apply {
            setScrollEnabled(false)
        }
        layoutManager = manager
        // The listener holds the same manager instance that is attached, so reset acts on the
        // active layout manager.
        addOnScrollListener(SpeedResetListener(manager))
        updateLayoutParams<ConstraintLayout.LayoutParams> {
            matchConstraintMaxHeight = 600.dp<Int>()
        }
        this.adapter = adapter
    }

    private class BindingCreator(
        private val fragment: Fragment, private val group: ViewGroup?,
        private val attachToParent: Boolean, private val mode: BindingMode,
    ) : (Fragment) -> DialogUserMesBinding {
        /**
         * The argument is passed to createBinding, which ignores it and builds the binding for the
         * fragment captured at construction.
         */
        override fun invoke(p1: Fragment): DialogUserMesBinding {
            return createBinding(p1)
        }

        private fun createBinding(it: Fragment): DialogUserMesBinding {
            return FragmentBindingFactory.create(
                fragment,
                DialogUserMesBinding::class.java,
                group,
                attachToParent,
                mode
            )
        }
    }

}

/**
 * 按屏幕密度换算数值，取整时 (0, 1) 之间的值按 1 计
 */
private inline fun <reified T : Number> Number.dp(): T {
    // Multiplies by display density. For Int and Long, a positive result below 1 becomes 1, so
    // small sizes never round to 0; e.g. density 2.75 × 16 = 44, and 0.75 × 0.5 = 0.375 becomes 1.
    // Zero and negative values round normally.
    val value = DensityUtils.density() * toFloat()
    // Dispatches on the reified type, and any other Number type throws IllegalStateException.
    return when (T::class) {
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
        Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
