/*
 * Gets the UserViewModel tied to the owner activity through a ViewModelProvider built with the
 * stored factory.
 */
package org.sytavik.wbpalmstar.uex11818.custom

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import viewmodel.UserViewModel

class ViewModelLazyInitializer2(private val owner: ComponentActivity, factory: ViewModelProvider.Factory) {
    private val factory: ViewModelProvider.Factory = factory

    fun createViewModel(it: ComponentActivity): ViewModel {
        // ViewModelProvider keeps view models in the owner's store, so repeated calls for the same
        // owner return the same instance instead of building a new one.
        return ViewModelProvider(
            owner,
            factory
        ).get(UserViewModel::class.java)
    }
}
