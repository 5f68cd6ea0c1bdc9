package org.sytavik.wbpalmstar.uex11818.custom

import binding.ActivityBindingFactory
import binding.BindingMode

import androidx.activity.ComponentActivity

import delegate.BindingLazy

import databinding.NewRegisterBinding

class ViewModelProviderInitializer(private val owner: ComponentActivity, private val mode: BindingMode) {
    /**
     * Binds NewRegisterBinding to owner, passing mode through unchanged to the factory.
     */
    fun createProvider(it: ComponentActivity): BindingLazy {
        return ActivityBindingFactory.create(
            owner,
            NewRegisterBinding::class.java,
            mode
        )
    }
}
