/*
 * Base fragment that forwards loading-indicator calls to the hosting BaseActivity and wraps
 * LiveData observation so that a not-logged-in failure sends the user to login. The loading calls
 * do nothing when the fragment has no context. The login helpers need an attached activity.
 */
package com.bravavan.farmer100k.common.base.ui

import androidx.fragment.app.Fragment
import com.bravavan.farmer100k.account.ui.LoginActivity
import common.base.common.ActivityManager
import common.base.mvvm.IMvmFragment
import common.base.mvvm.actuator.ActivityActuator
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil

abstract class BaseFragment : Fragment(), IMvmFragment {

    override fun showLoading() {
        super.showLoading()
        LogUtil.e("GXL_TEST", "showLoading")
        showLoadingView()
    }

    override fun showLoading(msg: String) {
        super.showLoading(msg)
        LogUtil.e("GXL_TEST", "msg=$msg")
        showLoadingView(tip = msg)
    }

    /**
     * 显示全页面加载
     */
    fun showLoadingView(flag: Boolean = true, tip: String? = null) {
        // With no context (detached) nothing is shown; a host that is not a BaseActivity throws
        // ClassCastException, which is caught and printed.
        context?.let {
            try {
                (it as BaseActivity).showLoadingView(flag, tip)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        LogUtil.e("GXL_TEST", "hideLoading")
        dismissLoadingView()
    }

    /**
     * 隐藏全页面加载
     */
    fun dismissLoadingView() {
        // Same guards as showLoadingView: with no context, or a host that is not a BaseActivity,
        // the view is left as it is.
        context?.let {
            try {
                (it as BaseActivity).dismissLoadingView()
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun checkLogin() : Boolean {
        // requireActivity throws when the fragment is not attached, and the cast here is not
        // wrapped in try/catch as the loading helpers are.
        return (requireActivity() as BaseActivity).checkLogin()
    }

    fun cleanJWT() {
        (requireActivity() as BaseActivity).cleanJWT()
    }

    /**
     * accountLiveData.quickObserve {
            onSuccess {
            // 请求成功
            }
            onFailure {
            // 请求失败
            }
            onException {
            // 请求异常
            }
            onComplete {
            // 请求完成
            }
            }
     */
    override fun <R : Any?> CommonLiveData<R>.quickObserve(block: ActivityActuator<R>.() -> Unit) {
        // (The framework's default, observing while the view lives, written out: a super call can't
        // reach a member extension.)
        observeActuator(viewLifecycleOwnerLiveData.value ?: this@BaseFragment, block)
        // This is a second observer on the same LiveData, so each emission reaches both the
        // caller's block and this handler.
        observeActuator(viewLifecycleOwnerLiveData.value ?: this@BaseFragment, fun ActivityActuator<R>.() {
            // The token is cleared only for this exact not-logged-in message and only while
            // checkLogin is true; after that LoginActivity is started and
            // ActivityManager.finishAll is called, in that order.
            onFailure { message ->
                if (message == "您还没有登录，请登录" && checkLogin()) {
                    cleanJWT()
                    LoginActivity.starter(requireContext())
                    ActivityManager.finishAll()
                }
            }
            onSuccess {
                // 请求成功
            }
            onException {
                // 请求异常
            }
            onComplete {
                // 请求完成
            }
        })
    }

}
