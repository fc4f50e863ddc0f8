/*
 * Helpers that StoreTest uses to launch screens as the system would and to find and tap views by
 * their text. They also seed data through the real API client, blocking until each call answers.
 * start and next check that the intent names the expected activity before launching it. The tap
 * and find helpers walk view trees and fail the test with the texts on screen when nothing
 * matches.
 */
package com.bravavan.farmer100k.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import backend.FarmBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.common.http.api.ServiceFactory
import com.bravavan.farmer100k.common.http.data.BaseResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Store screens driven as a user would, and data made through the server's API as other screens make it. */
object StoreUi {
    /**
     * A getter, so every use reads ServiceFactory.apiService at that moment.
     */
    val api get() = ServiceFactory.apiService

    /**
     * Runs the suspend call blocking, fails the test with the server's message unless the code is
     * 200, and returns params.
     */
    fun <T> ok(call: suspend () -> BaseResponse<T>): T = runBlocking { call().also { assertEquals(it.msg, 200, it.code) }.params }

    /**
     * Adds an address, then returns the id of the first listed address with this name; if none
     * matches, first throws.
     */
    fun address(s: FarmBackend.Session, name: String, isDefault: String = "1"): Int {
        ok { api.addAddressInfo(s.userId, s.token, name, "13912345678", "510000", "510100", "510107", "天府大道1号", isDefault) }
        return ok { api.getMyAddressList(s.userId, s.token) }.first { it.name == name }.id
    }

    /**
     * Builds the place-order JSON; the productId is the SKU text before its first '-', so
     * "104-5-L" gives 104.
     */
    fun goods(vararg items: Pair<String, Int>) =
        items.joinToString(",", "[", "]") { (sku, n) -> """{"productId":${sku.substringBefore('-')},"systemSku":"$sku","productNum":$n}""" }

    /** The screen a starter opens from another screen, launched as the system would. */
    fun <T : Activity> start(cls: Class<T>, starter: (Context) -> Unit): T {
        // A plain Activity serves as the host, so the starter's intent can be read back with
        // nextStarted.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        starter(host)
        return next(host, cls)
    }

    /** The screen [from] started last, launched. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T = launch(cls, Ui.nextStarted(from))

    private fun <T : Activity> launch(cls: Class<T>, intent: Intent?): T {
        // A null intent or another target class fails here, naming the expected class.
        assertEquals(cls.name, intent?.component?.className)
        return Ui.launch(cls, intent)
    }

    /** Taps [view], or the nearest view holding it that takes taps (a row, a tab). */
    fun tap(view: View) {
        var v = view
        // Climbs parents until one has a click listener; reaching a parent that is not a View
        // fails the test.
        while (!v.hasOnClickListeners()) v = v.parent as? View ?: return fail("nothing takes the tap")
        Ui.click(v)
    }

    fun tap(root: View, text: String) {
        tap(Ui.viewWithText(root, text) ?: return fail("no \"$text\" shown in ${Ui.texts(root)}"))
    }

    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /**
     * The most recent dialog's window; a dialog without a window throws.
     */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    fun <T : View> find(root: View, cls: Class<T>): T? {
        if (cls.isInstance(root)) return cls.cast(root)
        // Depth-first search in child order that returns the first match, the root included.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), cls)?.let { return it }
        return null
    }

    fun list(root: View): RecyclerView = find(root, RecyclerView::class.java)!!

    /** The shown row of [list] holding [text]. */
    fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { Ui.viewWithText(it, text) != null }
            ?: throw AssertionError("no row \"$text\" in ${Ui.texts(list)}")

    /**
     * The HTML last passed to loadDataWithBaseURL on the first WebView, or null if there is no
     * WebView or nothing was loaded.
     */
    fun html(root: View): String? = find(root, WebView::class.java)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
}
