package app.googleauth

import app.account.BaseViewModel
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.sytavik.wbpalmstar.uex11818.base.model.repository.GoogleBindRepository

class GoogleBindViewModel(private val repository: GoogleBindRepository) : BaseViewModel() {
    /**
     * Each request has its own state starting at null, so bind, unbind and code-loading results
     * never overwrite one another.
     */
    private val codeState = MutableStateFlow<String?>(null)
    val codeFlow = codeState.asStateFlow()
    private val bindState = MutableStateFlow<String?>(null)
    val bindFlow = bindState.asStateFlow()
    private val unbindState = MutableStateFlow<String?>(null)
    val unbindFlow = unbindState.asStateFlow()
    fun bindGoogleCode(code: String, password: String) {
        collectApiResult(state = bindState) {
            repository.bindGoogleCode(code, password)
        }
    }

    fun loadGoogleCode() {
        collectApiResult(state = codeState) {
            repository.getGoogleCode()
        }
    }

    /**
     * Takes the same inputs as binding but reports only through unbindState.
     */
    fun unbindGoogleCode(code: String, password: String) {
        collectApiResult(state = unbindState) {
            repository.unBindGoogleCode(code, password)
        }
    }
}
