package common.base

import android.app.Application
import common.base.mvvm.ScreenLifecycle

/**
 * The framework's entry: keeps the application context (for Preference and toasts), the log
 * switch, and starts the screen lifecycle (view models, content view, init steps).
 */
object KtArmor {
    lateinit var context: Application
        private set

    var printLog = false
        private set

    fun init(application: Application) {
        context = application
        application.registerActivityLifecycleCallbacks(ScreenLifecycle)
    }

    fun setPrintLog(flag: Boolean) {
        printLog = flag
    }
}
