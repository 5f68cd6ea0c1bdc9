/*
 * Function object that builds a RegisterViewModel binding for a fixed HostActivity.
 */
package org.sytavik.wbpalmstar.uex11818.base.custom

import activity.HostActivity

import androidx.viewbinding.ViewBinding

import hx.BindingMode
import hx.FragmentBindingFactory

import com.fuzh.vnsx3.vnsxv3.databinding.RegisterViewModel

class FragmentViewModelCreator(
    private val owner: HostActivity,
    private val mode: BindingMode

) : (HostActivity) -> ViewBinding {
    /**
     * The argument is ignored; the stored owner and mode are always used.
     */
    override operator fun invoke(it: HostActivity) = FragmentBindingFactory.create(owner,RegisterViewModel::class.java, mode)
}
