/*
 * Shows the free spins rules as a dialog whose confirm text dismisses it. The layout binding is
 * inflated without a parent and handed to the base dialog.
 */
package app.garrelin

import base.BaseBindingDialogFragment
import delegate.ViewBindingProperty
import delegate.getValue
import com.fuzh.vnsx3.vnsxv3.databinding.DialogGarreLinRuleBinding

/** The free spins page's rules; its button closes it. */
class GarreLinRuleDialog : BaseBindingDialogFragment<DialogGarreLinRuleBinding>() {

    override val binding: DialogGarreLinRuleBinding by ViewBindingProperty { _: GarreLinRuleDialog ->
        DialogGarreLinRuleBinding.inflate(layoutInflater, null, false)
    }

    override fun DialogGarreLinRuleBinding.bindView() {
        tvConfirm.setOnClickListener { dismiss() }
    }
}
