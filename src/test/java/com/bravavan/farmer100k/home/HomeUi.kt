package com.bravavan.farmer100k.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue

/** Steps the home tests share: opening a screen from the home tab, taps, pulls and lists. */
internal object HomeUi {
    const val NEWS_1 = "春季认养季开启，认养果树享收益"

    /** Taps the home tab's entry [button] and launches the screen it starts. */
    @Suppress("UNCHECKED_CAST")
    fun open(button: Int): Activity {
        val main = Ui.launch(MainActivity::class.java)
        Ui.click(main.findViewById(button))
        val intent = Ui.nextStarted(main)!!
        return Ui.launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun <T : View> find(root: View, cls: Class<T>, match: (T) -> Boolean = { true }): T? {
        if (cls.isInstance(root) && match(cls.cast(root)!!)) return cls.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), cls, match)?.let { return it }
        return null
    }

    /** Taps the text as a finger would: the click lands on the nearest view (it or a parent) that takes it. */
    fun tap(root: View, text: String) {
        var view: View = Ui.viewWithText(root, text) ?: throw AssertionError("\"$text\" not shown")
        while (!view.hasOnClickListeners()) view = view.parent as View
        Ui.click(view)
    }

    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** A pull-to-refresh gesture on [swipe] (its listener fires as at the end of the pull). */
    fun pull(swipe: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The shown list under [root], scrolled to its end. */
    fun scrollToEnd(root: View): RecyclerView {
        val list = find(root, RecyclerView::class.java) { it.isShown }!!
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Ui.settle(50)
        return list
    }

    fun assertWeb(intent: Intent?, title: String, urlEnd: String) {
        assertNotNull(intent)
        assertEquals("com.bravavan.farmer100k.common.base.ui.WebActivity", intent!!.component!!.className)
        assertEquals(title, intent.getStringExtra("title"))
        assertTrue(intent.getStringExtra("url")!!.endsWith(urlEnd))
    }

    fun farmOpened(intent: Intent?): String? {
        assertEquals("com.bravavan.farmer100k.home.ui.FarmerDetailsActivity", intent!!.component!!.className)
        assertEquals(1, intent.getIntExtra("detailType", 0))
        return intent.getStringExtra("farmsId")
    }

}
