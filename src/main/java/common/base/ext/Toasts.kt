package common.base.ext

import android.content.Context
import androidx.fragment.app.Fragment
import common.base.util.ToastUtil

object Toasts {
    fun toast(context: Context, msg: String) = ToastUtil.show(context, msg)

    fun toast(fragment: Fragment, msg: String) {
        fragment.context?.let { ToastUtil.show(it, msg) }
    }

    @JvmName("contextToast")
    fun Context.toast(msg: String) = toast(this, msg)

    @JvmName("fragmentToast")
    fun Fragment.toast(msg: String) = toast(this, msg)
}
