package com.bravavan.farmer100k

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Small helpers for driving the app's screens under Robolectric, as a user would. */
object Ui {
    /** Runs the main looper until [done] holds (requests answer on OkHttp threads). */
    fun idleUntil(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Lets pending requests finish and their answers reach the screen. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        closeEarlierTests()
        val controller = (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup()
        launched += controller
        return controller.get()
    }

    /** The controller of a screen that [launch] opened, to move it on through its lifecycle (covered, closed). */
    fun controller(activity: Activity) = launched.first { it.get() === activity }

    private val launched = ArrayList<org.robolectric.android.controller.ActivityController<out Activity>>()
    private var launchedIn: android.app.Application? = null

    /**
     * Robolectric leaves each test's screens resumed; those of earlier tests are closed as the system
     * would, so that they stop observing the app's process-wide LiveData (the tab jumps, for one).
     */
    private fun closeEarlierTests() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        if (launchedIn === app) return
        launched.forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
        launched.clear()
        launchedIn = app
    }

    /** The texts of every shown TextView under [root]. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun shows(activity: Activity, text: String) = texts(activity).any { it.contains(text) }

    /** The first shown view under [root] whose text is [text]. */
    fun viewWithText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * Answers the shown captcha dialog (account/dialog/TencentCodeDialog) as its page would: a ticket
     * and a random string to jsBridge.getData, from the page's own thread.
     */
    fun passCaptcha() {
        fun web(v: View): android.webkit.WebView? = v as? android.webkit.WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }
        val page = org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && web(it.window!!.decorView) != null }
            ?: return fail("no captcha dialog shown")
        val bridge = shadowOf(web(page.window!!.decorView)).getJavascriptInterface("jsBridge")
        val answer = "{\"ticket\":\"t03${System.nanoTime()}\",\"randstr\":\"@x${System.nanoTime() % 1000}\"}"
        Thread { bridge.javaClass.getMethod("getData", String::class.java).invoke(bridge, answer) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of the latest toast (the app's toasts carry it in a custom view). */
    fun lastToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        return (toast.view?.findViewById<TextView>(common.base.R.id.message))?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()
    }
}
