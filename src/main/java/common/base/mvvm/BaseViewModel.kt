package common.base.mvvm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import common.base.bean.KResponse
import common.base.bean.SharedData
import common.base.bean.SharedType
import common.base.common.Clazz
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * View model of one screen: owns its repository (the first type argument of the direct
 * superclass) and runs requests on the main thread, routing their outcome to a CommonLiveData.
 * Toasts and the loading view reach the bound screen through [sharedData].
 */
open class BaseViewModel<T>(application: Application) : AndroidViewModel(application) {

    val repository: T by lazy { Clazz.getClass<T>(this).newInstance() }

    val sharedData by lazy { MutableLiveData<SharedData>() }

    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            LogUtil.e("BaseViewModel", "launchUI: $e")
        }
    }

    /** Runs the request: success sets the value, failure the message, a throw the exception. */
    fun <R> superLaunchRequest(liveData: CommonLiveData<R>, block: suspend CoroutineScope.() -> KResponse<R>) =
        viewModelScope.launch { request(liveData, block) }

    /** As superLaunchRequest, with the loading view shown until any outcome. */
    fun <R> superLaunchLoading(
        liveData: CommonLiveData<R>,
        tip: String? = null,
        block: suspend CoroutineScope.() -> KResponse<R>
    ) = viewModelScope.launch {
        if (tip == null) showLoading() else showLoading(tip)
        try {
            request(liveData, block)
        } finally {
            hideLoading()
        }
    }

    private suspend fun <R> CoroutineScope.request(liveData: CommonLiveData<R>, block: suspend CoroutineScope.() -> KResponse<R>) {
        try {
            val response = block()
            if (response.isSuccess()) liveData.value = response.getKData()
            else liveData.failureMessage = response.getKMessage()?.ifBlank { null }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            LogUtil.e("BaseViewModel", "request: $e")
            liveData.exception = e
        }
    }

    /** The caller's onSuccess/onFailure/onException replace the default posting to [liveData]. */
    fun <R> superLaunch(liveData: CommonLiveData<R>, block: VMActuator<R>.() -> Unit) {
        val actuator = VMActuator<R>().apply(block)
        actuator.success ?: actuator.onSuccess { liveData.value = it }
        actuator.failure ?: actuator.onFailure { liveData.failureMessage = it }
        actuator.exception ?: actuator.onException { liveData.exception = it }
        run(actuator)
    }

    fun <R> quickLaunch(block: VMActuator<R>.() -> Unit) = run(VMActuator<R>().apply(block))

    private fun <R> run(actuator: VMActuator<R>) = viewModelScope.launch {
        actuator.start?.invoke()
        val request = actuator.request ?: return@launch
        try {
            val response = request()
            if (response.isSuccess()) actuator.success?.invoke(response.getKData())
            else actuator.failure?.invoke(response.getKMessage()?.ifBlank { null })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            LogUtil.e("BaseViewModel", "request: $e")
            actuator.exception?.invoke(e)
        }
    }

    fun showToast(msg: String) {
        sharedData.value = SharedData(msg = msg, type = SharedType.TOAST)
    }

    fun showLoading(msg: String = "") {
        sharedData.value = SharedData(msg = msg, type = SharedType.SHOW_LOADING)
    }

    fun hideLoading() {
        sharedData.value = SharedData(type = SharedType.HIDE_LOADING)
    }
}

/** The request DSL of superLaunch and quickLaunch. */
class VMActuator<R> {
    internal var start: (() -> Unit)? = null
    internal var request: (suspend () -> KResponse<R>)? = null
    internal var success: ((R?) -> Unit)? = null
    internal var failure: ((String?) -> Unit)? = null
    internal var exception: ((Throwable?) -> Unit)? = null

    fun onStart(block: () -> Unit) {
        start = block
    }

    fun request(block: suspend () -> KResponse<R>) {
        request = block
    }

    fun onSuccess(block: (R?) -> Unit) {
        success = block
    }

    fun onFailure(block: (String?) -> Unit) {
        failure = block
    }

    fun onException(block: (Throwable?) -> Unit) {
        exception = block
    }
}
