package app.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.YuebaoViewModel
import hx.BindingMode
import hx.FragmentBindingFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fuzh.vnsx3.vnsxv3.databinding.RecyclerHostBinding

class CardListFragment : Fragment() {

    // Shared with the hosting activity.
    private val viewModel: YuebaoViewModel by lazy {
        ViewModelProvider(requireActivity(), defaultViewModelProviderFactory).get(YuebaoViewModel::class.java)
    }

    private val binding: RecyclerHostBinding by lazy {
        FragmentBindingFactory.create(this, RecyclerHostBinding::class.java, null, false, BindingMode.INFLATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sorting runs off the main thread and is cancelled when the view lifecycle ends.
        // The rows come from the account info, so they are set again each time it arrives.
        binding.recycler.adapter = CardListAdapter()
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.info.collect {
            withContext(Dispatchers.IO) {
                setAdapterItems(binding)
            }
            }
        }
    }

    // Sorts the entries by their numeric value and hands them to the adapter on the main thread.
    private suspend fun setAdapterItems(recyclerHost: RecyclerHostBinding) {
        // Sorting happens before the amounts become strings, so 9 still comes before 10.
        val newItems = viewModel.entries
            .sortedBy { it.second }
            .map { (name, amount) -> name to amount.toString() }
        // The adapter must be updated on the main thread, and if no CardListAdapter is set the
        // items are dropped.
        withContext(Dispatchers.Main) {
            (recyclerHost.recycler.adapter as? CardListAdapter)?.setItems(newItems)
        }
    }

}
