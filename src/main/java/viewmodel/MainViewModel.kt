package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The main screen's shared state, scoped to the activity: the loading spinner, the home drawer,
 * refresh requests, whether the home tab is visible, and messages to show.
 */
class MainViewModel : ViewModel() {

    private val _loadingFlow = MutableStateFlow(false)
    val loadingFlow: StateFlow<Boolean> = _loadingFlow.asStateFlow()

    fun setLoading(loading: Boolean) {
        _loadingFlow.value = loading
    }

    private val _toggleDrawerFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Each emission opens the home drawer when it is closed, and closes it when it is open. */
    fun toggleDrawerFlow(): SharedFlow<Unit> = _toggleDrawerFlow.asSharedFlow()

    fun triggerDismiss() {
        _toggleDrawerFlow.tryEmit(Unit)
    }

    private val _refreshFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** A refresh of the main screen's user data was asked for (after login, a deposit …). */
    fun refreshFlow(): SharedFlow<Unit> = _refreshFlow.asSharedFlow()

    fun refresh() {
        _refreshFlow.tryEmit(Unit)
    }

    private val _visibleFlow = MutableStateFlow(true)

    /** Whether the home tab is the one shown. */
    val visibleFlow: StateFlow<Boolean> = _visibleFlow.asStateFlow()

    fun setHomeVisible(visible: Boolean) {
        _visibleFlow.value = visible
    }

    private val _messageFlow = MutableSharedFlow<String>()
    val messageFlow: SharedFlow<String> = _messageFlow.asSharedFlow()

    fun showMessage(message: String) {
        viewModelScope.launch { _messageFlow.emit(message) }
    }
}
