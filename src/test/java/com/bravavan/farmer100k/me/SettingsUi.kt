package com.bravavan.farmer100k.me

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.me.ui.MeFragment
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf

/** The me tab and the screens it opens, for the tests of issue 10. */
object SettingsUi {
    class MeTab(val main: MainActivity, val fragment: MeFragment) {
        val view: View get() = fragment.requireView()

        /** Taps [id] on the tab and opens the screen it starts. */
        fun open(id: Int): Activity = SettingsUi.open(main, view.findViewById(id))
    }

    /** The app's start with the signed-in user's profile shown on the me tab. */
    fun meTab(): MeTab {
        val main = Ui.launch(MainActivity::class.java)
        Ui.click(main.findViewById(R.id.menu_me))
        val me = main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single()
        Ui.idleUntil("profile") { me.meVM.userData.value != null }
        return MeTab(main, me)
    }

    /** Taps [view] (or the row holding it) on [from] and opens the activity it starts, as the system would. */
    fun open(from: Activity, view: View): Activity {
        clickHolder(view)
        val intent = Ui.nextStarted(from)
        assertNotNull("nothing started", intent)
        @Suppress("UNCHECKED_CAST")
        return Ui.launch(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
    }

    /** Taps [view], or the nearest view holding it that takes taps (a tab, a thumbnail, a row). */
    fun clickHolder(view: View) {
        var v: View = view
        while (!v.hasOnClickListeners()) v = v.parent as? View ?: throw AssertionError("nothing takes the tap on $view")
        Ui.click(v)
    }

    /** What the image loader was last asked to show in [view] (the url of a served picture). */
    fun imageModel(view: ImageView): Any? {
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) ?: return null
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    /** The html last loaded into the web view under [root] (the X5 view runs on the system one here). */
    fun html(root: View): String? {
        if (root is WebView) return shadowOf(root).lastLoadDataWithBaseURL?.data
        if (root is ViewGroup) for (i in 0 until root.childCount) html(root.getChildAt(i))?.let { return it }
        return null
    }
}
