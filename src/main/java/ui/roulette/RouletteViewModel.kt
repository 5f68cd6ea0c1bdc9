package ui.roulette

import androidx.lifecycle.viewModelScope
import app.account.BaseViewModel
import fx.IoDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.RouletteRepository

/**
 * The roulette activity: refreshRoulette() reloads the user's roulette (spins left, status, winners)
 * into PromotionManager, where the home's popups and floating button read it, and publishes it on
 * [rouletteFlow] (null until loaded or when the request fails).
 */
class RouletteViewModel(
    private val rouletteRepository: RouletteRepository,
) : BaseViewModel() {

    private val _rouletteFlow = MutableStateFlow<RouletteOutput.Data?>(null)
    val rouletteFlow: StateFlow<RouletteOutput.Data?> = _rouletteFlow.asStateFlow()

    fun refreshRoulette() {
        viewModelScope.launch(IoDispatcher) {
            val output = runCatching {
                if (LoginManager.isUserLogin()) rouletteRepository.getRoulette() else rouletteRepository.getRouletteGuest()
            }.getOrNull() ?: return@launch
            if (output.success == false) return@launch
            PromotionManager.setRouletteData(output.t)
            PromotionManager.setDrawTimes(output.t?.playTimes)
            _rouletteFlow.value = output.t
        }
    }
}
