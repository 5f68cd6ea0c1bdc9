package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * A dialog fragment whose content is its [binding]: the binding's root is the dialog's view and
 * [bindView] sets it up once the view is created.
 */
abstract class BaseBindingDialogFragment<T : ViewBinding> : BaseDialogFragment() {

    abstract val binding: T

    /** Sets up the dialog's views. */
    protected open fun T.bindView() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupWindow()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.bindView()
    }
}
