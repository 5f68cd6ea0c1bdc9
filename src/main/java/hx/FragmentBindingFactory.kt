package hx

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.InvocationTargetException

/** The same factory under the names that other callers use. */
typealias ActivityBindingFactory = FragmentBindingFactory
typealias ViewBindingCreator = FragmentBindingFactory

/**
 * Makes view bindings from their class: the generated binding's static
 * inflate(LayoutInflater, ViewGroup?, boolean) is called through reflection
 * (merge layouts: inflate(LayoutInflater, ViewGroup)).
 */
object FragmentBindingFactory {

    /** Inflates an activity's binding with the activity's inflater; the caller sets it as content view. */
    @JvmStatic
    fun <T : ViewBinding> create(activity: Activity, bindingClass: Class<T>, mode: BindingMode): T =
        inflateFrom(bindingClass, activity.layoutInflater, null, false)

    /** Inflates a fragment's (or dialog fragment's) binding with the fragment's inflater. */
    @JvmStatic
    fun <T : ViewBinding> create(
        fragment: Fragment,
        bindingClass: Class<T>,
        parent: ViewGroup?,
        attachToParent: Boolean,
        mode: BindingMode
    ): T = inflateFrom(bindingClass, fragment.layoutInflater, parent, attachToParent)

    private fun <T : ViewBinding> inflateFrom(
        bindingClass: Class<T>,
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): T {
        val withAttach = try {
            bindingClass.getMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            null
        }
        val binding = try {
            if (withAttach != null) {
                withAttach.invoke(null, inflater, parent, attachToParent)
            } else {
                // a <merge> layout needs its parent
                requireNotNull(parent) { "${bindingClass.simpleName} is a merge layout and needs a parent" }
                bindingClass.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
                    .invoke(null, inflater, parent)
            }
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        return bindingClass.cast(binding)!!
    }
}

/** [FragmentBindingFactory.create] as a function. */
fun <T : ViewBinding> createViewBinding(activity: Activity, bindingClass: Class<T>, mode: BindingMode): T =
    FragmentBindingFactory.create(activity, bindingClass, mode)

fun <T : ViewBinding> createViewBinding(
    fragment: Fragment,
    bindingClass: Class<T>,
    parent: ViewGroup?,
    attachToParent: Boolean,
    mode: BindingMode
): T = FragmentBindingFactory.create(fragment, bindingClass, parent, attachToParent, mode)
