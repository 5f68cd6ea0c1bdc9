package app.account

import androidx.lifecycle.viewModelScope
import app.api.GarreLinApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GarreLinData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GarreLinStatus

/**
 * The free spins page: the user's free spins grouped by status (one list per tab). The result
 * keeps its last value, so a tab tap reads it back.
 */
class GarreLinViewModel(private val api: GarreLinApi) : BaseViewModel() {

    private val garreLinResult =
        MutableStateFlow<RepoApiResult<Map<GarreLinStatus, List<GarreLinData>>>>(RepoApiResult.Loading)

    fun getGarreLinResult(): StateFlow<RepoApiResult<Map<GarreLinStatus, List<GarreLinData>>>> = garreLinResult

    /** Loads the free spins and groups them by status; every status has a list, empty or not. */
    fun loadFreeSpins() {
        garreLinResult.value = RepoApiResult.Loading
        viewModelScope.launch(Dispatchers.IO) {
            garreLinResult.value = try {
                val reply = api.getGarreLinList(emptyMap())
                if (reply.success == false) RepoApiResult.Error(reply.errorOutput)
                else {
                    val spins = reply.t.orEmpty()
                    RepoApiResult.Success(GarreLinStatus.entries.associateWith { status ->
                        spins.filter { GarreLinStatus.fromStatusCode(it.status) == status }
                    })
                }
            } catch (e: Exception) {
                RepoApiResult.Error(e.toErrorOutput())
            }
        }
    }

    private val useResult = MutableStateFlow<RepoApiResult<String>?>(null)

    /** The last use of a free spin: Success carries the game id it was used on. */
    fun useGarreLinResult(): StateFlow<RepoApiResult<String>?> = useResult

    /** Uses free spin [id] on game [gameId], then reloads the list. */
    fun useGarreLin(id: String?, gameId: String) {
        useResult.value = RepoApiResult.Loading
        viewModelScope.launch(Dispatchers.IO) {
            useResult.value = try {
                val reply = api.useGarreLin(mapOf("id" to id.orEmpty(), "gameId" to gameId))
                if (reply.isSuccess) RepoApiResult.Success(gameId)
                else RepoApiResult.Error(ErrorOutput(reply.msg, reply.code))
            } catch (e: Exception) {
                RepoApiResult.Error(e.toErrorOutput())
            }
            loadFreeSpins()
        }
    }
}
