package common.base.mvvm

import android.app.Activity
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import common.base.base.IView
import common.base.mvvm.actuator.ActivityActuator
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.toast

/**
 * An activity run by the framework (see ScreenLifecycle): its view models are injected, then
 * initWidows, the content view of getLayoutId(), initBefore, initView, initListener, initData and
 * dataObserver follow in that order.
 */
interface IMvmActivity : IView {
    fun initWidows() {}

    fun dataObserver() {}

    fun showLoading() {}

    fun showLoading(msg: String) {}

    fun hideLoading() {}

    fun showToast(msg: String) = (this as Activity).toast(msg)

    fun showToast(@StringRes strRes: Int) = (this as Activity).toast(strRes)

    /** Observes every outcome of [liveData] for as long as this activity lives. */
    fun <R> quickObserve(liveData: CommonLiveData<R>, block: ActivityActuator<R>.() -> Unit) {
        liveData.observeActuator(this as LifecycleOwner, block)
    }

    /**
     * The same as quickObserve(this, block), so that an override of that form applies here too.
     * (Its receiver is the supertype, which keeps the two forms apart on the JVM.)
     */
    fun <R> MutableLiveData<R>.quickObserve(block: ActivityActuator<R>.() -> Unit) {
        quickObserve(this as CommonLiveData<R>, block)
    }
}
