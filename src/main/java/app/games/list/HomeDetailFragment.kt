package app.games.list

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.account.AppViewModelFactory
import app.account.FavoriteViewModel
import app.account.HomeMenuViewModelV2
import app.account.ThirdGameViewModel
import app.common.navigateTo
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentHomeDetailBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import ext.collectWithLifecycle
import hx.BaseBindingFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import thirdgame.ThirdGameLauncher

/**
 * A page of the home category pager (CategoryPagerAdapter): the games of the category given under
 * "home_detail_category" in a grid (GameCategoryAdapter). A lobby opens its games over the home
 * page, a third-party game opens through its login, a lottery game opens the lottery page; the
 * favourites page lists the user's favourites.
 */
class HomeDetailFragment : BaseBindingFragment<FragmentHomeDetailBinding>() {

    override val binding: FragmentHomeDetailBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            FragmentHomeDetailBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    private val homeMenuViewModel: HomeMenuViewModelV2 by lazy {
        ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[HomeMenuViewModelV2::class.java]
    }
    private val favoriteViewModel: FavoriteViewModel by lazy {
        ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[FavoriteViewModel::class.java]
    }
    private val gameViewModel: ThirdGameViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[ThirdGameViewModel::class.java]
    }

    /** The category this page shows. */
    fun categoryOf(): HomeFirstLevelMenuCategory? =
        arguments?.getParcelable("home_detail_category")

    override fun FragmentHomeDetailBinding.setupView() {
        val category = categoryOf() ?: return
        val adapter = GameCategoryAdapter().apply {
            this.category = category
            onItemClick = ::openGame
            onItemFavoriteClick = { game, favorite ->
                lifecycleScope.launch {
                    if (favoriteViewModel.setFavorite(game, favorite)) handleGameSelected(this@apply, game)
                }
                // The star changes once the platform has taken the favourite.
                false
            }
        }
        recyclerView.layoutManager = GridLayoutManager(requireContext(), COLUMNS)
        recyclerView.adapter = adapter
        if (category == HomeFirstLevelMenuCategory.GameMenu.FAVORITE) {
            favoriteViewModel.favoritesFlow.collectWithLifecycle(viewLifecycleOwner) { adapter.submitGames(it) }
        } else {
            homeMenuViewModel.allGameCatesFlow.collectWithLifecycle(viewLifecycleOwner) { categories ->
                val shown = categories?.firstOrNull { it.toCategory() == category } ?: return@collectWithLifecycle
                adapter.submitGames(gamesOf(shown))
            }
        }
        ThirdGameLauncher.observeLogin(this@HomeDetailFragment, viewLifecycleOwner, gameViewModel)
    }

    /** The category's entries as grid items: lobbies and games, a lottery category's games in turn. */
    private fun gamesOf(category: ThirdGameOutput.GameCategory): List<BaseGame> =
        category.gameCates.flatMap { entry ->
            when (entry) {
                is BaseGame -> listOf(entry)
                is NavGameInfoOutput.GameCate -> entry.games.orEmpty()
                else -> emptyList()
            }
        }

    /** Rebinds the row of a game whose favourite state changed. */
    private fun handleGameSelected(adapter: GameCategoryAdapter, game: BaseGame) {
        val index = (0 until adapter.itemCount).firstOrNull { adapter.getItem(it) === game } ?: return
        adapter.notifyItemChanged(index)
    }

    private fun openGame(game: BaseGame) {
        val category = categoryOf() ?: return
        when (game) {
            // A lobby shows its games over the home page (NavHomeFragment's selectFirmCodeFlow).
            is ThirdGameOutput.GameFirm ->
                homeMenuViewModel.openThirdGameSecondMenu(category, game.firmCode.orEmpty())

            is ThirdGameOutput.ThirdDict ->
                gameViewModel.openThirdGame(requireContext(), game.firmType, game.firmCode, game.gameCode)

            is NavGameInfoOutput.Game -> {
                // The lottery page opens on the last game code.
                GameConfigManager.setLastGameCode(game.code ?: GameConfigManager.getGameCodeByGameId(game.gameId))
                requireContext().navigateTo(NavPage.Main.LotteryGame())
            }
        }
    }

    private companion object {
        const val COLUMNS = 3
    }
}
