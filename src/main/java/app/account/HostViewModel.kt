/*
 * Runs a host's start-up checks as coroutine flows. checkUpdate asks the current host for app and
 * Cocos updates. fetchConfig waits until category info, maintenance state and a language-specific
 * style file have each produced a value, then publishes a Success into hostState. Side results go
 * into shared state: GameConfigManager.realCateInfo, maintainState, and the companion's
 * initialHostState, which every instance shares. The nested helpers turn a host list into a flow
 * of strings and then into (host, config) pairs, skipping hosts that fail.
 */
package app.account

import app.appearance.ThemeManager
import app.appearance.isChinese
import app.appearance.isEnglish
import app.api.AppConfigService
import app.common.UpdateRequester
import app.network.ServiceCreator
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.HostManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckAppUpdateForAndroidOnlyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckCocosUpdateForAndroidOnlyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MaintainOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.GetHostOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RealCateInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.ConfigRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.IndexRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.UpdateRepository

open class HostViewModel(
    private val updateRepository: UpdateRepository,
    private val indexRepository: IndexRepository,
) : BaseViewModel() {

    /**
     * Used both by f2Flow's maintenance request and by ConfigPairCollector's per-host config
     * requests.
     */
    internal val hostRepository =
        ConfigRepository(ServiceCreator.create(AppConfigService::class.java))

    /** The picked host's maintenance answer (f2Flow), null until it has been asked. */
    protected val maintainState = MutableStateFlow<MaintainOutput?>(null)

    sealed class HostState {
        data object Init : HostState()
        data class Success(val configOutput: ConfigOutput) : HostState()
        data class Error(val exception: Exception) : HostState()
    }

    /**
     * Stays null until fetchConfig's combine first fires; callers of fetchConfig never see that
     * null because of filterNotNull.
     */
    internal val hostState = MutableStateFlow<HostState?>(null)

    @OptIn(FlowPreview::class)
    fun checkUpdate(): Flow<CheckAppUpdateForAndroidOnlyOutput> {
        val curHost = GameConfigManager.host

        // A missing or empty host becomes a flow that throws when collected. That error sits
        // upstream of the inner catch, so it reaches the collector instead of being swallowed.
        return (if (curHost.isNullOrEmpty()) flow<String> { throw Exception("No Available Remote Host") } else flowOf(curHost))
            .flatMapMerge { host ->
                combine(
                    flow<CheckAppUpdateForAndroidOnlyOutput?> { emit(updateRepository.checkAppUpdate(host)) }
                        .catch { emit(null) },
                    flow<CheckCocosUpdateForAndroidOnlyOutput?> { emit(updateRepository.checkCocosUpdate(host)) }
                        .catch { emit(null) }
                ) { appUpdate, cocosUpdate ->
                    if (appUpdate == null)
                        // A failed app check, already caught to null above, throws here, but the
                        // trailing catch { } swallows it, so the flow completes without a value. A
                        // failed Cocos check alone does not stop the app result.
                        throw Exception("Check Update Failed")

                    // Runs only once both requests have finished and the app check succeeded, and
                    // before the result is emitted.
                    UpdateRequester.create(ThemeManager.context)
                        .withHost(host, cocosUpdate?.version.toString())
                        .withVersion(cocosUpdate?.version.toString())
                        .execute()

                    // The emitted result carries the host it was fetched from.
                    appUpdate.host = host

                    appUpdate
                }
                    .catch { }
            }
    }

    /**
     * Each call re-runs all three cold flows. After the first combination, flatMapLatest switches
     * to hostState, a StateFlow, so the returned flow replays the current state and does not
     * complete on its own.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun fetchConfig(configOutput: ConfigOutput): Flow<HostState> =
        // Publishes the config once every dependent resource flow has produced a value.
        combine(listOf(f1Flow, f2Flow, f3Flow)) {
            // The transform's Unit result is ignored. A later emission from any source sets an
            // equal Success, which hostState drops as unchanged.
            hostState.emit(HostState.Success(configOutput = configOutput))
        }
            .flatMapLatest {
                hostState
                    .filterNotNull()
            }

    private val f1Flow = invokeFlow<RealCateInfoOutput> { indexRepository.getRealCateInfo() }
        .onEach {

            // A duplicate realCateCode overwrites the earlier entry, so the last item wins; a null
            // t leaves the map untouched.
            it.t?.forEach { _it -> GameConfigManager.realCateInfo[_it.realCateCode] = _it.playNameMap }
        }
        .catch {

            it.printStackTrace()
            // This empty fallback still gives combine a value, so a failed request does not end
            // fetchConfig's flow.
            emit(RealCateInfoOutput())
        }

    private val f2Flow = invokeFlow<MaintainOutput> {
        // The Elvis operator falls back only on null, so an empty host string is passed as is.
        hostRepository.getMaintain(GameConfigManager.host ?: HostManager.loadHostUrl())
    }
        .onEach { maintainState.value = it }
        .catch {

            // This catch sits after onEach, so the fallback never reaches maintainState, which
            // keeps its earlier value after a failure.
            emit(MaintainOutput())
        }

    // Downloads the custom style config for the current language; emits null when none applies.
    private val f3Flow = flow<File?> {

        emit(
            when {
                // For example, an English UI picks the English key; a language that is neither
                // English nor Chinese skips the download and emits null.
                isEnglish -> "vn_origin_e"
                isChinese -> "vn_origin_c"
                else -> null
            }?.let {
                // get() blocks the collecting thread until Glide finishes the download, because no
                // dispatcher change is applied here.
                Glide.with(ThemeManager.context)
                    .downloadOnly()
                    .load(OnlineResourceManager.customStyleConfig(it))
                    .submit()
                    .get()
            }
        )
    }
        .catch { FileFallbackOnError()(this, it) }
        .onEach { initialHostState.emit(it) }

    /** The three flows fetchConfig waits for (CombinedHostFlow takes them the same way). */
    internal fun configFlows(): Array<Flow<Any?>> = arrayOf(f1Flow, f2Flow, f3Flow)

    companion object {
        // Holds one value for the whole process: every instance's f3Flow writes here and the
        // latest write wins. Because onEach follows catch, the fallback's value is published too.
        private val initialHostState = MutableStateFlow<Any?>(null)

        /** The downloaded custom style config file (f3Flow's last value; null until then). */
        fun themeConfigFile(): StateFlow<Any?> = initialHostState
    }


    /**
     * Collects the host strings one at a time and forwards each (host, config) pair, so requests
     * run sequentially in source order.
     */
    class ConfigFlowCollector(
        private val flow: Flow<String>,
        private val host: HostViewModel
    ) {
        suspend operator fun invoke(
            collector: FlowCollector<Pair<String, ConfigOutput>>
        ) {
            flow.collect(ConfigPairCollector(collector, host))
        }

        private class ConfigPairCollector(
            private val collector: FlowCollector<Pair<String, ConfigOutput>>,
            private val host: HostViewModel
        ) : FlowCollector<String> {
            override suspend fun emit(value: String) {
                // Hosts whose config cannot be loaded are skipped.
                try {
                    // A null config is dropped by ?.let just like an exception, so downstream sees
                    // only hosts that returned a config.
                    host.hostRepository.getHostConfig(value)?.let {
                        collector.emit(value to it)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    class DefaultDomainFailure {
        suspend operator fun invoke(collector: FlowCollector<Any?>) {
            // Any invocation throws before emitting, so a flow built on it fails at once.
            throw Exception("No Available Default Domain")
        }
    }

    class HostRowsMapper {
        /**
         * A null rows list becomes an empty flow that completes immediately; otherwise rows are
         * emitted in list order.
         */
        suspend fun mapRows(host: GetHostOutput): Flow<String> =
            (host.rows ?: emptyList()).asFlow()
    }
}
