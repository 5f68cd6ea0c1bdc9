/*
 * Function object that returns the AccountViewModel held for a fixed owner.
 */
package org.sytavik.wbpalmstar.uex11818.base.custom

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import activity.HostActivity

import app.account.AccountViewModel

class ViewModelCreator(
    private val owner: HostActivity,
    private val factory: ViewModelProvider.Factory
) : (HostActivity) -> ViewModel {
    /**
     * Ignores its argument. ViewModelProvider returns the existing instance for owner when there
     * is one, so repeated calls share one AccountViewModel.
     */
    override operator fun invoke(it: HostActivity): ViewModel = ViewModelProvider(owner, factory).get(AccountViewModel::class.java)
}
