package hx

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import base.BaseFragment

/**
 * A fragment whose view is its [binding]'s root; [setupView] sets the views up once the view is
 * created.
 */
abstract class BaseBindingFragment<T : ViewBinding> : BaseFragment() {

    abstract val binding: T

    /** Sets up the fragment's views. */
    protected open fun T.setupView() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setupView()
    }
}
