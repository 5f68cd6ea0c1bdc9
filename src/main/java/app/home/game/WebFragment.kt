package app.home.game

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.account.FavoriteViewModel
import app.account.ThirdGameViewModel
import app.databinding.FragmentGameWebBinding
import app.databinding.ItemFirmTabBinding
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput.ThirdDict
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import thirdgame.ThirdGameLauncher

/**
 * The game page of a home category that the home page lays over its content (NavHomeFragment,
 * openGameCategoryFlow): the firms of the category as tabs (a favourites tab first while the
 * user has favourites among them), the selected firm's games in a grid ([GameListAdapter]) and a
 * search over the names of all of them. A game opens through its login; its star adds it to or
 * takes it off the favourites.
 * Arguments: "home_category" (HomeFirstLevelMenuCategory; GAME_FIRM for a single firm),
 * "firm_code" (the firm to show first), "is_sho_back" (the back button), "third_game_type" (the
 * list style, "NORMAL" or "SECOND_MENU").
 */
class WebFragment : Fragment() {

    private var _binding: FragmentGameWebBinding? = null
    private val binding get() = _binding!!

    private val gameViewModel: ThirdGameViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[ThirdGameViewModel::class.java]
    }
    private val favoriteViewModel: FavoriteViewModel by lazy {
        ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[FavoriteViewModel::class.java]
    }

    private lateinit var adapter: GameListAdapter
    private val tabAdapter = FirmTabAdapter()
    private var firms: List<ThirdGameOutput.GameFirm> = emptyList()

    /** The favourites the page shows (firm type, firm code, game code). */
    @Volatile
    private var shownFavorites: Set<Triple<String?, String?, String?>> = emptySet()

    private val listType: String get() = arguments?.getString("third_game_type")?.takeIf { it.isNotBlank() } ?: "NORMAL"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentGameWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GameListAdapter(
            listType,
            isEmptyVisible = { binding.tvEmpty.isVisible = it },
            onItemClick = { game -> gameViewModel.openThirdGame(requireContext(), game.firmType, game.firmCode, game.gameCode) },
            onFavoriteClickListener = { game, favorite ->
                // The adapter updates its own list after a star: the favourites it will show are
                // noted first, so that the view model's news of this change is not applied twice.
                val before = shownFavorites
                shownFavorites = if (favorite) before + key(game) else before - key(game)
                favoriteViewModel.setFavorite(game, favorite).also { if (!it) shownFavorites = before }
            },
            viewAllClickListener = { select(FAVORITE) },
            isShowFavoriteTab = { show, _ -> showTabs(show) },
        )
        binding.rvGames.layoutManager = GridLayoutManager(requireContext(), COLUMNS).apply {
            // The header rows (favourites, firm title, banner) span the row; games take a column.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (adapter.getItemViewType(position) == ITEM_TYPE_GAME) 1 else COLUMNS
            }
        }
        binding.rvGames.adapter = adapter
        binding.rvFirms.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.rvFirms.adapter = tabAdapter
        binding.btnBack.isVisible = arguments?.getBoolean("is_sho_back", true) ?: true
        binding.btnBack.setOnClickListener { parentFragmentManager.popBackStack() }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                adapter.filter(listType, s)
            }
        })
        ThirdGameLauncher.observeLogin(this, viewLifecycleOwner, gameViewModel)
        favoriteViewModel.favoritesFlow.collectWithLifecycle(viewLifecycleOwner) { showFavorites() }
        showCategory()
    }

    /** The arguments may be replaced while the page is kept (the home page reuses it). */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && _binding != null) showCategory()
    }

    private fun showCategory() {
        val category = arguments?.getParcelable<HomeFirstLevelMenuCategory>("home_category")
        val data = GameConfigManager.thirdGameData
        firms = firmsOf(category, data)
        binding.tvTitle.text = data?.gameCatList?.firstOrNull { it.code == category?.name }?.typeName
            ?: firms.singleOrNull()?.let { it.firmShowName ?: it.firmName }
        adapter.setGamesByFirm(firms.associate { firm ->
            firm.firmCode.orEmpty() to (data?.thirdDictMap?.get(firm.firmCode).orEmpty().filter { it.open != 0 })
        })
        setFavorites(favoriteGames())
        val firmCode = arguments?.getString("firm_code")?.takeIf { code -> firms.any { it.firmCode == code } }
        binding.etSearch.setText("")
        select(firmCode ?: firms.firstOrNull()?.firmCode.orEmpty())
    }

    /** The open firms of the category, in their order; a GAME_FIRM category is its one firm. */
    private fun firmsOf(category: HomeFirstLevelMenuCategory?, data: ThirdGameOutput.Data?): List<ThirdGameOutput.GameFirm> {
        val all = data?.gameFirmMap?.values.orEmpty().filter { it.open == 1 && it.sysOpen != 0 }
        if (category is HomeFirstLevelMenuCategory.GameMenu.GAME_FIRM) return all.filter { it.firmCode == category.firmCode }
        val ids = data?.gameCatList?.firstOrNull { it.code == category?.name }?.gameFirmIds?.split(",").orEmpty()
        return all.filter { it.id.toString() in ids }.sortedBy { it.sort ?: Double.MAX_VALUE }
    }

    /** The user's favourite games among this page's firms, newest first. */
    private fun favoriteGames(): List<ThirdDict> {
        val codes = firms.map { it.firmCode }.toSet()
        return favoriteViewModel.favoritesFlow.value.filterIsInstance<ThirdDict>().filter { it.firmCode in codes }
    }

    private fun showFavorites() {
        if (_binding == null || !::adapter.isInitialized) return
        val favorites = favoriteGames()
        if (favorites.map(::key).toSet() == shownFavorites) return
        setFavorites(favorites)
        showTabs()
        adapter.filter(listType, adapter.search)
    }

    private fun setFavorites(favorites: List<ThirdDict>) {
        shownFavorites = favorites.map(::key).toSet()
        adapter.setFavorites(favorites)
    }

    private fun key(game: ThirdDict) = Triple(game.firmType, game.firmCode, game.gameCode)

    private fun select(code: String) {
        // The favourites tab is there only while there are favourites.
        adapter.selectedFirmCode = if (code == FAVORITE && adapter.items.isEmpty()) firms.firstOrNull()?.firmCode.orEmpty() else code
        showTabs()
        adapter.filter(listType, adapter.search)
    }

    private fun showTabs(showFavorites: Boolean = adapter.items.isNotEmpty()) {
        val tabs = mutableListOf<Pair<String, String>>()
        if (showFavorites) tabs += FAVORITE to getString(com.fuzh.vnsx3.vnsxv3.R.string.third_game_favorite_tab)
        firms.forEach { tabs += it.firmCode.orEmpty() to (it.firmShowName ?: it.firmName ?: it.firmCode.orEmpty()) }
        if (adapter.selectedFirmCode == FAVORITE && !showFavorites) adapter.selectedFirmCode = firms.firstOrNull()?.firmCode.orEmpty()
        tabAdapter.submit(tabs, adapter.selectedFirmCode)
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    /** The tabs over the games: the favourites and each firm (code to title). */
    private inner class FirmTabAdapter : RecyclerView.Adapter<FirmTabAdapter.Holder>() {
        private val tabs = mutableListOf<Pair<String, String>>()
        private var selected = ""

        @SuppressLint("NotifyDataSetChanged")
        fun submit(list: List<Pair<String, String>>, selectedCode: String) {
            tabs.clear()
            tabs.addAll(list)
            selected = selectedCode
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = tabs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemFirmTabBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (code, title) = tabs[position]
            holder.binding.tvTab.text = title
            holder.binding.tvTab.isSelected = code == selected
            holder.binding.tvTab.setTextColor(if (code == selected) Color.WHITE else Color.DKGRAY)
            holder.binding.tvTab.setOnClickListener { if (code != selected) select(code) }
        }

        inner class Holder(val binding: ItemFirmTabBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        /** GameListAdapter's selectedFirmCode of the favourites tab. */
        val FAVORITE = HomeFirstLevelMenuCategory.GameMenu.FAVORITE.name.lowercase()
        private const val COLUMNS = 3

        /** GameListAdapter's view type of a game. */
        private const val ITEM_TYPE_GAME = 2
    }
}
