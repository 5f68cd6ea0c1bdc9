package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.account.ThirdGameViewModel
import ext.collectWithLifecycle
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.service.CasinoLobbyService
import org.sytavik.wbpalmstar.uex11818.base.databinding.FragmentCasinoLobbyBinding
import thirdgame.ThirdGameLauncher

/**
 * The live casino lobby the home page lays over its content (NavHomeFragment, GameMenu.ONSEXY):
 * its categories with their table counts, and the live tables of the category picked (the
 * good-road one with its filters). The tables come from [CasinoLobbyService]; a table opens its
 * game.
 */
class CasinoLobbyFragment : Fragment() {

    private var _binding: FragmentCasinoLobbyBinding? = null
    private val binding get() = _binding!!

    private val categoryAdapter = CasinoLobbyCategoryAdapter()
    private var lobby: CasinoLobby? = null

    private val gameViewModel: ThirdGameViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[ThirdGameViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCasinoLobbyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val scope = viewLifecycleOwner.lifecycleScope
        binding.rvCategory.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.rvCategory.adapter = categoryAdapter
        val lobby = CasinoLobby(binding, scope) { table ->
            gameViewModel.openThirdGame(requireContext(), table.firmType, table.firmCode, table.gameCode)
        }
        this.lobby = lobby
        categoryAdapter.onCategorySelected = { scope.launch { lobby.refresh() } }
        CasinoLobbyService.updateLobbyCategoryFlow.collectWithLifecycle(viewLifecycleOwner) { showTables() }
        ThirdGameLauncher.observeLogin(this, viewLifecycleOwner, gameViewModel)
        showCategories()
        // The first load does not wait for the service's next round.
        scope.launch {
            CasinoLobbyService.loadTables()
            showTables()
        }
    }

    private suspend fun showTables() {
        showCategories()
        lobby?.refresh()
    }

    private fun showCategories() {
        val items = CasinoLobbyService.categories()
        // A category without tables now gives way to the first one that has some.
        if (items.isNotEmpty() && items.none { it.first == CasinoLobbyService.currentLobbyCategoryType }) {
            CasinoLobbyService.currentLobbyCategoryType = items.first().first
        }
        categoryAdapter.setItems(items)
    }

    override fun onDestroyView() {
        lobby = null
        _binding = null
        super.onDestroyView()
    }
}
