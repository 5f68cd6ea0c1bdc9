package app.account

import androidx.lifecycle.viewModelScope
import app.api.FavoriteApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.FavoriteManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame

/**
 * The user's favourite games (lottery games, game firms, firm games): loads them from the backend
 * into [FavoriteManager], and adds or removes one (the backend first, then the manager). A guest
 * has none.
 */
class FavoriteViewModel(private val favoriteApi: FavoriteApi) : BaseViewModel() {

    private val _favoritesFlow = MutableStateFlow<List<BaseGame>>(emptyList())

    /** The favourites, newest first, after each load or change. */
    val favoritesFlow: StateFlow<List<BaseGame>> = _favoritesFlow.asStateFlow()

    private val favoriteState = MutableSharedFlow<Any>(extraBufferCapacity = 1)
    private val loginChange = MutableSharedFlow<Any>(extraBufferCapacity = 1)

    /** The login the favourites were last loaded for (null: none yet). */
    private var loadedForLogin: Boolean? = null

    init {
        refreshFavorite()
    }

    /** One signal per change of the favourites (a load, an add, a removal). */
    fun favoriteStateFlow(): SharedFlow<Any> = favoriteState.asSharedFlow()

    /** One signal when a load finds the user logged in or out since the last one. */
    fun loginChangeFlow(): SharedFlow<Any> = loginChange.asSharedFlow()

    fun refreshFavorite() {
        viewModelScope.launch { loadFavorites() }
    }

    suspend fun loadFavorites() {
        val login = LoginManager.isUserLogin()
        val data = if (login) {
            try {
                favoriteApi.getFavoriteList().takeIf { it.isSuccessful }?.body()?.t
            } catch (e: Exception) {
                null
            }
        } else null
        // A failed load keeps the favourites already shown.
        if (login && data == null) return
        FavoriteManager.updateFavoriteData(data) {}
        publish()
        if (loadedForLogin != null && loadedForLogin != login) loginChange.emit(Any())
        loadedForLogin = login
    }

    /**
     * Adds ([favorite] true) or removes a favourite. False when it is refused: no user, the limit
     * of favourites reached, or the backend's refusal.
     */
    suspend fun setFavorite(game: BaseGame, favorite: Boolean): Boolean {
        if (!LoginManager.isUserLogin()) return false
        if (favorite && FavoriteManager.isFavorite(game) || !favorite && !FavoriteManager.isFavorite(game)) return true
        val request = game.toFavoriteBehaviorRequest()
        val accepted = try {
            val response = if (favorite) favoriteApi.saveFavorite(request) else favoriteApi.removeFavorite(request)
            response.isSuccessful && response.body()?.isSuccess == true
        } catch (e: Exception) {
            false
        }
        if (!accepted || !FavoriteManager.toggleFavorite(game, favorite)) return false
        publish()
        return true
    }

    private suspend fun publish() {
        FavoriteManager.updateAllGameList { _favoritesFlow.value = it.toList() }
        favoriteState.emit(Any())
    }
}
