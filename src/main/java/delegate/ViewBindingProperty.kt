package delegate

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import hx.BindingMode
import hx.FragmentBindingFactory
import kotlin.reflect.KProperty

/**
 * A read-only property delegate that makes its value on first read from the object that holds the
 * property (an activity's or fragment's view binding or view model) and keeps it afterwards; a
 * fragment's binding only while its view lives, so that the next view (a dialog shown again) is inflated anew.
 * It is read through the [getValue] operator below (import delegate.getValue with it).
 */
open class ViewBindingProperty<in R, out T>(private val initializer: (R) -> T) {
    private var value: Any? = Unset

    @Suppress("UNCHECKED_CAST")
    fun get(thisRef: R): T {
        if (value === Unset) {
            value = initializer(thisRef)
            if (value is ViewBinding && thisRef is Fragment) runCatching { thisRef.viewLifecycleOwner.lifecycle }.getOrNull()
                ?.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) value = Unset })
        }
        return value as T
    }

    private object Unset
}

/**
 * An extension rather than a member, so that the delegate's type arguments can also be inferred
 * where it is built inside a lambda, as in `by factory.let { f -> ViewBindingProperty { … } }`.
 */
operator fun <R, T> ViewBindingProperty<R, T>.getValue(thisRef: R, property: KProperty<*>): T = get(thisRef)

/** The same delegate under the names that other callers use. */
typealias ViewBindingProperty2<R, T> = ViewBindingProperty<R, T>
typealias LazyBinding<R, T> = ViewBindingProperty<R, T>
typealias LazyProperty<R, T> = ViewBindingProperty<R, T>
typealias ViewModelDelegate<R, T> = ViewBindingProperty<R, T>

/** The activity's binding of type [T], inflated on first read. */
inline fun <reified T : ViewBinding> ComponentActivity.viewBinding(mode: BindingMode = BindingMode.INFLATE) =
    ViewBindingProperty { activity: ComponentActivity -> FragmentBindingFactory.create(activity, T::class.java, mode) }

/** The fragment's binding of type [T], inflated on first read with the fragment's inflater. */
inline fun <reified T : ViewBinding> Fragment.viewBinding(
    parent: ViewGroup?,
    attachToParent: Boolean,
    mode: BindingMode = BindingMode.INFLATE
) = ViewBindingProperty { fragment: Fragment ->
    FragmentBindingFactory.create(fragment, T::class.java, parent, attachToParent, mode)
}

inline fun <reified T : ViewBinding> Fragment.viewBinding(mode: BindingMode = BindingMode.INFLATE) =
    viewBinding<T>(null, false, mode)

/** The activity's view model of type [VM], made by [factory] on first read. */
inline fun <reified VM : ViewModel> ComponentActivity.viewModel(factory: ViewModelProvider.Factory) =
    ViewBindingProperty { activity: ComponentActivity -> ViewModelProvider(activity, factory)[VM::class.java] }

/** The app-wide view model of type [VM] (kept in [owner]'s store, which outlives the activity), made by [owner] on first read. */
inline fun <reified VM : ViewModel> ComponentActivity.appViewModels(owner: app.account.AppViewModelFactory) =
    ViewBindingProperty { _: ComponentActivity -> ViewModelProvider(owner, owner)[VM::class.java] }
