/*
 * Checks the home tab inside MainActivity against the feed TestBackend serves. The banner and the
 * news switcher must each start WebActivity with the matching title and url. After two items are
 * switched off with setHot, a pull-to-refresh must replace the hot goods and farm adoption lists.
 * The After step resets the server so the setHot changes do not carry over to other tests.
 */
package com.bravavan.farmer100k.home

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.HomeUi.NEWS_1
import com.bravavan.farmer100k.home.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    @After
    fun restore() {
        TestBackend.server.reset()
    }

    @Test
    fun homeTabOpensWhatItShowsAndARefreshBringsTheNewLists() {
        val main = Ui.launch(MainActivity::class.java)
        Ui.idleUntil("home feed") { listOf("有机小白菜", "认养一分高原菜地", NEWS_1).all { Ui.shows(main, it) } }

        Ui.click(main.findViewById<View>(R.id.banner_view).findViewById(R.id.bannerImg))
        HomeUi.assertWeb(Ui.nextStarted(main), "春季认养季", "/news/1")
        Ui.click(main.findViewById(R.id.switcherView))
        HomeUi.assertWeb(Ui.nextStarted(main), NEWS_1, "/news/1")

        // Marking items 101 and 203 as not hot is what makes the two titles checked below drop out
        // after the refresh.
        TestBackend.server.setHot(101, false)
        TestBackend.server.setHot(203, false)
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipe)
        HomeUi.pull(swipe)
        // isRefreshing must also be false, so the check passes only once the refresh has finished
        // and not just started.
        Ui.idleUntil("refreshed feed") { !swipe.isRefreshing && !Ui.shows(main, "有机小白菜") }
        assertFalse(Ui.shows(main, "认养一分高原菜地"))
        HomeUi.tap(main.findViewById<View>(R.id.hotGoodsList), "龙泉水蜜桃")
        // Hot goods rows pass their id as the productId extra, while farm adoption rows pass it as
        // goodsId.
        assertEquals("104", Ui.nextStarted(main)!!.getStringExtra("productId"))
        HomeUi.tap(main.findViewById<View>(R.id.farmAdoptionList), "认养一棵平谷桃树")
        assertEquals("205", Ui.nextStarted(main)!!.getStringExtra("goodsId"))
    }
}
