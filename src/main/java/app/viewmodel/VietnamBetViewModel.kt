/*
 * Sends a bet through the repository and reports the outcome as one-shot events. Only an HTTP
 * success carrying a body whose isSuccess is set counts as placed; everything else, exceptions
 * included, goes to error. postValue lets submitBet run off the main thread.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.BaseViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.BetRepository
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.BetAddRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.BetAddOutput

/**
 * Places the bets of the lottery page's confirm dialog (BetApi bet/add). A placed bet updates the
 * balance the app holds and comes out of submitResult; a refused one out of error.
 */
class VietnamBetViewModel(private val betRepository: BetRepository) : BaseViewModel() {

    private val _submitResult = MutableLiveData<Event<BetAddOutput>>()
    val submitResult: LiveData<Event<BetAddOutput>> = _submitResult

    private val _error = MutableLiveData<Event<ErrorOutput>>()
    val error: LiveData<Event<ErrorOutput>> = _error

    suspend fun submitBet(request: BetAddRequest, totalMoney: String) {
        try {
            val response = betRepository.addBet(request)
            val body = response.body()
            if (response.isSuccessful && body != null && body.isSuccess) {
                // The server's balance wins. Without it, the held money minus the total is used,
                // so 100.0 held and "25" gives 75.0. A total that does not parse counts as 0,
                // which leaves the balance unchanged.
                val balance = body.t?.balance ?: (UserDataManager.getMoney() - (totalMoney.toDoubleOrNull() ?: 0.0))
                UserDataManager.money = balance
                _submitResult.postValue(Event(body))
            } else {
                _error.postValue(Event(response.toErrorOutput()))
            }
        } catch (e: Exception) {
            _error.postValue(Event(e.toErrorOutput()))
        }
    }
}
