package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** A list adapter whose rows are view bindings made by [bindingInflater]; subclasses bind the rows. */
abstract class BindingAdapter<B : ViewBinding> : RecyclerView.Adapter<BindingViewHolder<B>>() {

    abstract val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> B

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<B> =
        BindingViewHolder(bindingInflater(LayoutInflater.from(parent.context), parent, false))
}

/** A row of a [BindingAdapter]: its binding. */
class BindingViewHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)
