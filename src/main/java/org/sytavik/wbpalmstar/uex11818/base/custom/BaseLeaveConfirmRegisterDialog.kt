/*
 * Abstract dialog built on ConfirmLeaveDialogBinding: a delegate inflates the binding, and
 * bindView hands it to the subclass's renderBinding.
 */
package org.sytavik.wbpalmstar.uex11818.base.custom

import androidx.fragment.app.Fragment

import delegate.ViewBindingProperty2
import delegate.getValue
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.ConfirmLeaveDialogBinding

abstract class BaseLeaveConfirmRegisterDialog : BaseBindingDialogFragment<ConfirmLeaveDialogBinding>() {
    override val binding: ConfirmLeaveDialogBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, ConfirmLeaveDialogBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * Defaults to a no-op, so calling it before a caller assigns an action does nothing.
     */
    var leaveAction : () -> Unit = {}

    fun getBinding22(): ConfirmLeaveDialogBinding = binding

    /**
     * Forwards the receiver binding to renderBinding, which every subclass must implement.
     */
    override fun ConfirmLeaveDialogBinding.bindView() = renderBinding(this)
    abstract fun renderBinding(binding: ConfirmLeaveDialogBinding)

    enum class PLATFORM {
        VNMU,
        VNSXV1,
        VNSXV3,
        VNMM
    }
}
