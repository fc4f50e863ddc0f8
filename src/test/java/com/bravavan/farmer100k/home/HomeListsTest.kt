/*
 * Robolectric tests for the home tab's list screens, each reached through HomeUi.open, which
 * clicks an entry on MainActivity and launches the activity that click started. Every test starts
 * TestBackend first and then checks the lists it serves: news paging, the one-product list, the
 * star list, the VR farm list, and an offline first load that recovers on a pull. Row taps are
 * checked with HomeUi.assertWeb against the intent the screen started next. The h2000dp qualifier
 * makes the screen 2000dp tall, so more rows are laid out at once.
 */
package com.bravavan.farmer100k.home

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.HomeUi.NEWS_1
import com.bravavan.farmer100k.home.ui.NewsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeListsTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    @Test
    fun newsPagesOnTapUntilNoMoreAndARowOpensItsArticle() {
        val news = HomeUi.open(R.id.moreNew) as NewsActivity
        Ui.idleUntil("first page") { Ui.shows(news, NEWS_1) }
        // scrollToEnd returns the first shown RecyclerView under the decor view, and it is kept so
        // later scrolls reuse the same list. Here the first page gives 10 rows and the second page
        // adds 3, for 13 in all.
        val list = HomeUi.scrollToEnd(news.window.decorView)
        assertEquals(10, news.adapter.count)
        HomeUi.tap(news, "点击加载更多")
        Ui.idleUntil("second page") { news.adapter.count == 13 }
        HomeUi.scrollToEnd(list)
        HomeUi.tap(news, "点击加载更多")
        // The scroll is repeated inside the condition so that the last adapter item, the end row,
        // is brought on screen each time the condition is checked.
        Ui.idleUntil("no more") { HomeUi.scrollToEnd(list); Ui.shows(news, "没有更多了") }
        assertEquals(13, news.adapter.count)
        HomeUi.tap(news, "端午礼盒预订")
        HomeUi.assertWeb(Ui.nextStarted(news), "端午礼盒预订", "/news/12")
    }

    @Test
    fun oneProductListShowsTheServedProductsAndARowOpensItsUrl() {
        val screen = HomeUi.open(R.id.oneProduct)
        Ui.idleUntil("products") { listOf("一元尝鲜小白菜", "一元土鸡蛋", "一元认养体验").all { Ui.shows(screen, it) } }
        HomeUi.tap(screen, "一元土鸡蛋")
        HomeUi.assertWeb(Ui.nextStarted(screen), "一元土鸡蛋", "/news/10")
    }

    @Test
    fun starListShowsTheServedStarsAndARowOpensItsUrl() {
        val screen = HomeUi.open(R.id.starEntry)
        Ui.idleUntil("stars") { listOf("王大姐", "李师傅", "张大哥", "滇池菜农").all { Ui.shows(screen, it) } }
        HomeUi.tap(screen, "李师傅")
        HomeUi.assertWeb(Ui.nextStarted(screen), "李师傅", "/news/4")
    }

    @Test
    fun vrFarmRowOpensItsUrl() {
        val screen = HomeUi.open(R.id.farmsVR)
        Ui.idleUntil("vr farms") { listOf("龙泉山农场VR", "滇池基地VR", "平谷农庄VR").all { Ui.shows(screen, it) } }
        // The click goes to the vrImg view that shares a parent with the title, not to the title
        // text, so HomeUi.tap's walk up to a clickable ancestor is not used here.
        Ui.click(Ui.viewWithText(screen.window.decorView, "滇池基地VR")!!.let { (it.parent as View).findViewById(R.id.vrImg) })
        HomeUi.assertWeb(Ui.nextStarted(screen), "滇池基地VR", "/news/4")
    }

    @Test
    fun aListThatFailsToLoadShowsTheErrorUntilAPullLoadsIt() {
        // Only the first load runs inside TestBackend.offline, so it must show both the in-list
        // error text and the load-failure toast. The pull that follows runs outside that block.
        val screen = TestBackend.offline {
            HomeUi.open(R.id.farmsVR).also { s ->
                Ui.idleUntil("error") {
                    Ui.shows(s, s.getString(R.string.xl_network_happen_error)) && Ui.lastToast() == s.getString(R.string.xl_load_data_fail)
                }
            }
        }
        // HomeUi.pull sets the layout to refreshing and then calls its private listener by
        // reflection, as a finished pull gesture would.
        HomeUi.pull(HomeUi.find(screen.window.decorView, SwipeRefreshLayout::class.java)!!)
        Ui.idleUntil("reloaded") { Ui.shows(screen, "平谷农庄VR") }
        assertFalse(Ui.shows(screen, screen.getString(R.string.xl_network_happen_error)))
    }
}
