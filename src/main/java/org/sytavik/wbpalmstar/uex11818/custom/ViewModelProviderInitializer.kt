/*
 * Asks ActivityBindingFactory for an ActivityNewRegisterBinding for the owner activity, passing
 * the BindingMode given at construction, and hands the result back as a plain ViewBinding.
 */
package org.sytavik.wbpalmstar.uex11818.custom

import hx.ActivityBindingFactory
import hx.BindingMode

import androidx.activity.ComponentActivity

import androidx.viewbinding.ViewBinding

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityNewRegisterBinding

class ViewModelProviderInitializer(private val owner: ComponentActivity, private val mode: BindingMode) {
    fun createProvider(it: ComponentActivity): ViewBinding {
        return ActivityBindingFactory.create(
            owner,
            ActivityNewRegisterBinding::class.java,
            mode
        )
    }
}
