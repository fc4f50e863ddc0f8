package common.base.mvvm

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import common.base.base.IFragment
import common.base.mvvm.actuator.ActivityActuator
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.toast

/**
 * A fragment run by the framework (see ScreenLifecycle): its view models are injected when it is
 * created, getLayoutId() is inflated, then initBefore, initView, initListener, initData and
 * dataObserver follow once its view exists.
 */
interface IMvmFragment : IFragment {
    fun dataObserver() {}

    fun showLoading() {}

    fun showLoading(msg: String) {}

    fun hideLoading() {}

    fun showToast(msg: String) = (this as Fragment).toast(msg)

    fun showToast(@StringRes strRes: Int) = (this as Fragment).toast(strRes)

    /**
     * The same as liveData.quickObserve(block), so that an override of that form applies here too.
     * (Its parameter is the supertype, which keeps the two forms apart on the JVM.)
     */
    fun <R> quickObserve(liveData: MutableLiveData<R>, block: ActivityActuator<R>.() -> Unit) {
        (liveData as CommonLiveData<R>).quickObserve(block)
    }

    /** Observes every outcome while the fragment's view lives (the fragment, before it has one). */
    fun <R> CommonLiveData<R>.quickObserve(block: ActivityActuator<R>.() -> Unit) {
        val fragment = this@IMvmFragment as Fragment
        observeActuator(fragment.viewLifecycleOwnerLiveData.value ?: fragment, block)
    }
}
