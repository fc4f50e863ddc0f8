/*
 * Shows messages as toasts using an inflated custom layout. When the app's notifications are
 * disabled, it falls back to a reflection path. show(context, ...) switches to the application
 * context and prints any exception, then showHook builds the toast and picks the path. The
 * fallback swaps Toast's static sService for a proxy of the notification service that rewrites the
 * package argument of enqueue calls, and it installs that proxy once. getToastStyle instead
 * restyles the platform's default toast view, and callers then show it through show(context,
 * toast).
 */
package common.base.util

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.makeText
import androidx.core.app.NotificationManagerCompat
import common.base.R
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object ToastUtil {
    /**
     * Holds the real notification service after the first fallback; a non-null value means the
     * proxy is already installed in sService.
     */
    private var iNotificationManagerObj: Any? = null

    fun show(context: Context, str: String, duration: Int = Toast.LENGTH_SHORT) {
        try {
            showHook(context.applicationContext, str, duration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun show(context: Context, strResID: Int, duration: Int = Toast.LENGTH_SHORT) {
        show(context, context.getString(strResID), duration)
    }


    private fun showHook(context: Context, message: String, duration: Int) {
        // Empty messages show nothing. The toast text itself stays blank because the message goes
        // into the custom layout's message view.
        if (TextUtils.isEmpty(message)) return
        val toast = makeText(
            context, "",
            duration
        )
        // Places the toast 60 dp above the bottom; at densityDpi 320 that is 60 × 2 = 120 px.
        toast.setGravity(
            Gravity.BOTTOM, 0, Px2Dpi.convertDpToPixel(context, 60f).toInt()
        )
        //自定义toast样式
        val layout: View =
            LayoutInflater.from(context).inflate(R.layout.toast_layout, null)
        toast.view = layout
        val text = layout.findViewById<TextView>(R.id.message)
        text.text = message
        if (isNotificationEnabled(context)) {
            toast.show()
        } else {
            showSystemToast(toast)
        }
    }


    fun getToastStyle(context: Context, message: String, duration: Int): Toast {
        // Starts from the platform's default view, so the background, padding and text colour are
        // applied only when toast.view is non-null.
        val toast = makeText(context, null, duration)
        val toastView = toast.view
        if (toastView != null) {
            toastView.setBackgroundResource(R.drawable.toast_bg_shape)
            toastView.setPadding(
                Px2Dpi.convertDpToPixel(context, 7f).toInt(), Px2Dpi.convertDpToPixel(
                    context, 1f
                ).toInt(), Px2Dpi.convertDpToPixel(context, 7f).toInt(), Px2Dpi.convertDpToPixel(
                    context, 1f
                ).toInt()
            )
            // This lookup is guarded so that a missing message view does not stop the toast from
            // being returned.
            try {
                val textView: TextView = toastView.findViewById(android.R.id.message)
                textView.setTextColor(Color.WHITE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        toast.setGravity(
            Gravity.BOTTOM, 0, Px2Dpi.convertDpToPixel(context, 40f).toInt()
        )
        toast.setText(message)
        return toast
    }

    fun show(context: Context, toast: Toast) {
        if (isNotificationEnabled(context)) {
            toast.show()
        } else {
            showSystemToast(toast)
        }
    }

    private fun showSystemToast(toast: Toast) {
        try {
            // getService is static, so it is invoked with a null receiver. It is looked up on
            // every call but invoked only on the first.
            val getService = Toast::class.java.getDeclaredMethod("getService")
            getService.setAccessible(true)
            if (iNotificationManagerObj == null) {
                iNotificationManagerObj = getService.invoke(null)
                val iNotificationManagerCls =
                    Class.forName("android.app.INotificationManager")
                val iNotificationManagerProxy = Proxy.newProxyInstance(
                    toast.javaClass.getClassLoader(),
                    arrayOf<Class<*>>(iNotificationManagerCls), InvocationHandler { proxy, method, args ->
                        if ("enqueueToast" == method.name || "enqueueToastEx" == method.name) {
                            args[0] = "android" // 这里我们把包名改为android
                        }
                        method.invoke(iNotificationManagerObj, *args)
                    })

                // Replacing the static sService field routes every later Toast.show in the process
                // through the proxy, including toasts on the normal path.
                val sService = Toast::class.java.getDeclaredField("sService")
                sService.setAccessible(true)
                sService.set(null, iNotificationManagerProxy)
            }
            // If any reflection step throws, the error is printed and the toast is not shown.
            toast.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 是否打开通知
     */
    private fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
