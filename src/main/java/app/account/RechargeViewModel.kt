/*
 * Carries one-off UI signals (dismiss, reload, messages) and two held states (loading, visibility)
 * from callers to collectors. Each trigger launches a coroutine in viewModelScope that emits into
 * a private mutable flow, which is exposed read-only. The event flows have no replay, so an
 * emission made while nothing collects is lost.
 */
package app.account

import androidx.lifecycle.viewModelScope
import app.api.AppConfigService
import fx.IoDispatcher
import app.network.ServiceCreator
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.model.repository.ConfigRepository

class RechargeViewModel : BaseViewModel() {

    private val _dismissEvent = MutableSharedFlow<Any>()
    val dismiss: SharedFlow<Any> = _dismissEvent.asSharedFlow()

    private val _messageEvent = MutableSharedFlow<String>()
    val message: SharedFlow<String> = _messageEvent.asSharedFlow()

    /**
     * A StateFlow keeps its latest value and skips an emit equal to the current one, so calling
     * setLoading(true) twice notifies collectors once.
     */
    private val _loadingState = MutableStateFlow(false)
    val loading: SharedFlow<Boolean> = _loadingState.asSharedFlow()

    private val _reloadRequest = MutableSharedFlow<Any>()
    val reload: SharedFlow<Any> = _reloadRequest.asSharedFlow()

    private val _errorEvent = MutableSharedFlow<Any>()
    private val error: SharedFlow<Any> = _errorEvent.asSharedFlow()

    private val _visibilityState = MutableStateFlow(true)
    val visibility: SharedFlow<Boolean> = _visibilityState.asSharedFlow()

    private val rechargeRepository = ConfigRepository(
        ServiceCreator.create(
            AppConfigService::class.java
        )
    )

    fun triggerReload() {
        viewModelScope.launch(IoDispatcher.get()) {
            // Emit suspends until the current subscribers take the value, which is why it runs in
            // a launched coroutine instead of on the caller.
            _reloadRequest.emit(Any())
        }
    }

    fun triggerDismiss() {
        viewModelScope.launch(IoDispatcher.get()) {
            _dismissEvent.emit(Any())
        }
    }

    fun setLoading(isLoading: Boolean) {
        viewModelScope.launch(IoDispatcher.get()) {
            _loadingState.emit(isLoading)
        }
    }

    fun setVisible(isVisible: Boolean) {
        // Unlike the other triggers, this uses the scope's default dispatcher instead of
        // IoDispatcher.get().
        viewModelScope.launch {
            _visibilityState.emit(isVisible)
        }
    }

    fun showMessage(message: String) {
        viewModelScope.launch(IoDispatcher.get()) {
            _messageEvent.emit(message)
        }
    }
}
