/*
 * Runs three server calls for a Google code: loading it, and binding or unbinding it with a code
 * and password. Each method passes its own nullable state to collectApiResult from the base class,
 * and the paired public flow drops nulls, so collectors see nothing until that state holds a
 * result. Separate states keep one call's result out of the other flows.
 */
package app.googleauth

import app.account.BaseViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.MutableStateFlow
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.GoogleBindRepository
import org.sytavik.wbpalmstar.uex11818.base.network.result.GoogleCodeOutput

class GoogleBindViewModel(private val repository: GoogleBindRepository) : BaseViewModel() {
    private val codeState = MutableStateFlow<RepoApiResult<GoogleCodeOutput>?>(null)
    /**
     * The starting null is filtered out, so a collector that subscribes after a result is set gets
     * that latest result first.
     */
    val codeFlow = codeState.filterNotNull()
    private val bindState = MutableStateFlow<RepoApiResult<BaseResponseData>?>(null)
    val bindFlow = bindState.filterNotNull()
    private val unbindState = MutableStateFlow<RepoApiResult<BaseResponseData>?>(null)
    val unbindFlow = unbindState.filterNotNull()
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

    fun unbindGoogleCode(code: String, password: String) {
        collectApiResult(state = unbindState) {
            repository.unBindGoogleCode(code, password)
        }
    }
}
