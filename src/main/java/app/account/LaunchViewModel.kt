package app.account

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckAppUpdateForAndroidOnlyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ServerTimeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.IndexRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.UpdateRepository

/**
 * The splash's start checks: the server time of the host the settings name (the local host), the
 * host list it gives and the first of those hosts with a config (the remote host), the config's
 * dependent data (HostViewModel's flows, maintenance among them), then on request the app update.
 */
class LaunchViewModel(
    updateRepository: UpdateRepository,
    indexRepository: IndexRepository,
) : HostViewModel(updateRepository, indexRepository) {

    sealed class HostState {
        /** Nothing checked yet: the splash shows its loading view and calls syncServerTime(). */
        data object Idle : HostState()

        /** The host of the settings did not answer its time. */
        data class LocalHostError(val error: Throwable) : HostState()

        /** No host of the list gave a config. */
        data class RemoteHostError(val error: Throwable) : HostState()

        data class Success(val config: ConfigOutput) : HostState()
    }

    private val launchHostState = MutableStateFlow<HostState>(HostState.Idle)

    /** One event per maintenance notice: the splash opens the maintenance page. */
    private val events = MutableSharedFlow<String>(replay = 1)

    private val updateState = MutableSharedFlow<RepoApiResult<CheckAppUpdateForAndroidOnlyOutput?>>(replay = 1)

    private var syncJob: Job? = null

    fun getHostStateFlow(): StateFlow<HostState> = launchHostState

    fun getEventFlow(): SharedFlow<String> = events.asSharedFlow()

    fun getUpdateStateFlow(): SharedFlow<RepoApiResult<CheckAppUpdateForAndroidOnlyOutput?>> = updateState.asSharedFlow()

    /** The host of the settings, trimmed; fails the flow when it is blank. */
    private fun localHosts(): Flow<String> =
        NonBlankFlow(TrimSlashFlow(HostUrlFlow())).onEmpty { DefaultDomainLookup().invoke(this) }

    /**
     * Runs the host check (again, when the splash retries). A check already running is not started twice.
     */
    fun syncServerTime() {
        if (syncJob?.isActive == true) return
        syncJob = viewModelScope.launch {
            val time = runCatching {
                flow<ServerTimeOutput> { ServerTimeFlow(localHosts(), this@LaunchViewModel)(this) }.firstOrNull()
            }.getOrNull()
            if (time == null) {
                launchHostState.value = HostState.LocalHostError(Exception("No server time"))
                return@launch
            }
            time.t?.let { UserDataManager.diffTime = System.currentTimeMillis() - it }

            val picked = runCatching {
                val remoteHosts = HostListFlow(localHosts(), this@LaunchViewModel)
                    .flatMapConcat { HostRowsMapper().mapRows(it) }
                HostConfigPipeline(NonBlankFlow(TrimSlashFlow(remoteHosts)), this@LaunchViewModel)
                    .onEmpty { AvailableConfigLookup().invoke(this) }
                    .first()
            }
            val (host, config) = picked.getOrElse {
                launchHostState.value = HostState.RemoteHostError(it)
                return@launch
            }
            GameConfigManager.host = host
            AppConfigManager.setAppConfig(config.t)
            // A token kept from an earlier run: its session's login data again; a token the backend refuses
            // (or a failed check) ends the kept login, as LogoutFlow clears it.
            flow {
                flow<LoginOutput?> { TokenCheckFlow()(this) }.firstOrNull()?.let { LoginDataSaver().invokeWithLoginOutput(it) }
                emit(config)
            }.catch { LogoutFlow(config)(this, it) }.first()

            // Waits for the config's dependent data; hostState then holds Success.
            CombinedHostFlow(configFlows(), this@LaunchViewModel, config).first()
            val maintain = maintainState.value?.t
            if (maintain?.maintain == true) {
                events.emit(maintain.content.orEmpty())
            } else {
                launchHostState.value = HostState.Success(config)
            }
        }
    }

    /**
     * Asks the picked host for the newest app version; the answer comes through getUpdateStateFlow(),
     * which is also returned (the version page collects it: Loading, then the answer).
     */
    fun checkAppUpdate(): SharedFlow<RepoApiResult<CheckAppUpdateForAndroidOnlyOutput?>> {
        updateState.resetReplayCache()
        viewModelScope.launch {
            updateState.emit(RepoApiResult.Loading)
            val result = runCatching { checkUpdate().firstOrNull() }
            updateState.emit(
                result.fold(
                    onSuccess = { output ->
                        if (output != null) RepoApiResult.Success(output)
                        else RepoApiResult.Error(ErrorOutput(msg = "Check Update Failed"))
                    },
                    onFailure = { RepoApiResult.Error(it.toErrorOutput()) },
                )
            )
        }
        return getUpdateStateFlow()
    }

    /** Loads the config of the host in use again (the download links the version page offers). */
    fun requestConfig() {
        viewModelScope.launch {
            val host = GameConfigManager.host ?: runCatching { localHosts().first() }.getOrNull() ?: return@launch
            runCatching { hostRepository.getHostConfig(host) }.getOrNull()?.t?.let { AppConfigManager.setAppConfig(it) }
        }
    }
}
