/*
 * Function object that gets UserViewModel from a ViewModelProvider built on the constructor's
 * activity and factory, returning the provider's stored instance; invoke's argument is unused.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile

import androidx.lifecycle.ViewModelProvider

import androidx.activity.ComponentActivity

import viewmodel.UserViewModel

class UserViewModelInitializer (
    private val activity: ComponentActivity,
    private val factory: ViewModelProvider.Factory
) : (ComponentActivity) -> UserViewModel {
    override fun invoke(it: ComponentActivity): UserViewModel {
        return ViewModelProvider(
            activity, factory
        ).get(UserViewModel::class.java)
    }
}
