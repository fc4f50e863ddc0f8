/*
 * Each outcome keeps at most one handler, and a later onSuccess, onFailure, onException or
 * onComplete replaces the earlier one. Each deliver call runs its handler if one is set and then
 * complete, so onComplete still runs when no handler for that outcome was registered.
 */
package common.base.mvvm.actuator

/**
 * The callbacks a screen registers in quickObserve; onComplete follows every outcome.
 */
class ActivityActuator<R> {
    private var success: ((R?) -> Unit)? = null
    private var failure: ((String?) -> Unit)? = null
    private var exception: ((Throwable?) -> Unit)? = null
    private var complete: (() -> Unit)? = null

    fun onSuccess(block: (R?) -> Unit) {
        success = block
    }

    fun onFailure(block: (String?) -> Unit) {
        failure = block
    }

    fun onException(block: (Throwable?) -> Unit) {
        exception = block
    }

    fun onComplete(block: () -> Unit) {
        complete = block
    }

    fun deliverSuccess(value: R?) {
        success?.invoke(value)
        complete?.invoke()
    }

    fun deliverFailure(message: String?) {
        failure?.invoke(message)
        complete?.invoke()
    }

    fun deliverException(throwable: Throwable?) {
        exception?.invoke(throwable)
        complete?.invoke()
    }
}
