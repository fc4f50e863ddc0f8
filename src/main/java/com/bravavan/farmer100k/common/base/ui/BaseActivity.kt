/*
 * Base activity that runs coroutines on the main thread for its lifetime, shows one lazily created
 * LoadingDialog for the IMvmActivity loading callbacks, and reads login state from two stored
 * preferences. quickObserve adds a failure handler for the not-logged-in message. When credentials
 * are stored, that handler clears them, opens LoginActivity and finishes all activities.
 */
package com.bravavan.farmer100k.common.base.ui

import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.common.base.dialog.LoadingDialog
import common.base.common.ActivityManager
import common.base.mvvm.IMvmActivity
import common.base.mvvm.actuator.ActivityActuator
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil
import common.base.util.Preference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity: AppCompatActivity(), IMvmActivity,CoroutineScope by MainScope() {
    override fun initBefore() {
        super.initBefore()
    }
    override fun initWidows() {
        super.initWidows()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The assignment replaces any other system UI flags on the decor view, leaving only
            // the flag for dark status bar icons.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private val loadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * Does nothing while the dialog is already showing, so a second call changes neither the tip
     * nor the cancelable flag.
     */
    fun showLoadingView(flag: Boolean = true, tip: String? = null) {
        if (!loadingDialog.isShowing) {
            loadingDialog.showLoading(tip)
            loadingDialog.setCancelable(flag)
        }
    }
    override fun showLoading() {
        super.showLoading()
        LogUtil.e("GXL_TEST", "showLoading")
        showLoadingView()
    }

    override fun showLoading(msg: String) {
        super.showLoading(msg)
        LogUtil.e("GXL_TEST", "msg="+msg)
        showLoadingView(true,msg)
    }

    fun dismissLoadingView() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismissLoading()
        }
    }
    override fun hideLoading() {
        super.hideLoading()
        LogUtil.e("GXL_TEST", "hideLoading")
        dismissLoadingView()
    }
    override fun onDestroy() {
        // Cancels the MainScope so coroutines started from this activity stop when it is
        // destroyed.
        cancel()

        super.onDestroy()
    }

    val jwt: Preference<String> by lazy { Preference("jwt_key","") }
    val userId: Preference<String> by lazy { Preference("user_id","") }

    fun checkLogin(): Boolean {
        LogUtil.d("checkLogin",jwt.toString()+"------------->"+userId)
        // Both stored values must be non-blank; for example, jwt "abc" with userId "" counts as
        // logged out.
        return jwt.value.isNotBlank() && userId.value.isNotBlank()
    }
    fun cleanJWT() {
        jwt.value = ""
        userId.value = ""
    }

    override fun <R : Any?> quickObserve(
        liveData: CommonLiveData<R>,
        block: ActivityActuator<R>.() -> Unit
    ) {
        super.quickObserve(liveData, block)
        super.quickObserve(liveData, fun ActivityActuator<R>.() {
            onFailure {

                if (it == "您还没有登录，请登录") {
                    // This check makes the redirect run only once: cleanJWT empties both values,
                    // so later failures with the same message skip it.
                    if (checkLogin()) {
                        cleanJWT()
                        LoginActivity.starter(this@BaseActivity)
                        // 每次回到登录页面把activity堆栈关闭
                        ActivityManager.finishAll()
                    }
                }
            }
            onSuccess {
//        获得最新的<R>了
            }
            onException {
            }
            onComplete {
            }

        })
    }

}
