/*
 * Sets up process-wide services when the app starts: onCreate initialises KtArmor, sets debug
 * logging, then starts the X5 web engine and the Bugly crash reporter, in that order. The X5 setup
 * only logs its two completion callbacks. The Bugly strategy adds X5 crash details and a fixed
 * extra payload to each crash report.
 */
package com.bravavan.farmer100k

import androidx.multidex.MultiDexApplication

import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView

import common.base.KtArmor
import common.base.util.LogUtil

/**
 * 自定义的Application，用于初始化相关的工具类
 */
class MyApplication : MultiDexApplication() {
    // 控制Debug模式
    val logFlag = true

    override fun onCreate() {
        super.onCreate()

        KtArmor.init(this)
        // logFlag is a constant true, so LogUtil debug output is always on; KtArmor logging is
        // forced on separately and does not follow logFlag.
        LogUtil.DEBUG = logFlag
        KtArmor.setPrintLog(true)
        initX5()
        initBugly()
    }

    private fun initX5() {
        // x5内核初始化接口
        QbSdk.setDownloadWithoutWifi(true)
        // The call above lets the X5 core download over mobile data, not only Wi-Fi. The callback
        // here only logs the view status and core-ready events.
        QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {

            override fun onViewInitFinished(status: Boolean) {
                LogUtil.e("initX5", "onViewInitFinished--->status=${status}")
            }

            override fun onCoreInitFinished() {
                LogUtil.e("initX5", "onCoreInitFinished--->")
            }

        })
    }

    private fun initBugly() {
        val strategy = CrashReport.UserStrategy(applicationContext)
        strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {

            override fun onCrashHandleStart(
                crashType: Int,
                errorType: String?,
                errorMessage: String?,
                errorStack: String?
            ): MutableMap<String, String> {
                val map = LinkedHashMap<String, String>()
                // The X5 crash message from WebView is stored under the x5crashInfo key, so each
                // crash report carries the web engine's state.
                val x5CrashInfo = WebView.getCrashExtraMessage(applicationContext)
                map["x5crashInfo"] = x5CrashInfo
                return map
            }

            override fun onCrashHandleStart2GetExtraDatas(
                crashType: Int,
                errorType: String?,
                errorMessage: String?,
                errorStack: String?
            ): ByteArray? {
                return try {
                    "Extra data.".toByteArray()
                } catch (e: Exception) {
                    null
                }
            }
        })

        // The crash callback lives inside the strategy, so the strategy must be fully configured
        // before initCrashReport receives it.
        CrashReport.initCrashReport(applicationContext, strategy)
    }
}
