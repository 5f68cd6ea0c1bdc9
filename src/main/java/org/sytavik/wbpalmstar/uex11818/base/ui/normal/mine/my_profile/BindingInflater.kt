/*
 * Function object that builds the profile screen's view binding through FragmentBindingFactory,
 * using the activity and BindingMode given at construction; invoke ignores its own argument.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile

import androidx.activity.ComponentActivity

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMineProfileBinding

import hx.BindingMode
import hx.FragmentBindingFactory

class BindingInflater(
    private val activity: ComponentActivity,
    private val mode: BindingMode
) : (ComponentActivity) -> ActivityMineProfileBinding {
    override fun invoke(it: ComponentActivity): ActivityMineProfileBinding {
        return FragmentBindingFactory.create(activity, ActivityMineProfileBinding::class.java, mode)
    }
}
