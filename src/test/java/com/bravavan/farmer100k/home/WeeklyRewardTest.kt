/*
 * Tests the weekly reward screen's totals and its three ranking tabs against a server whose clock
 * is fixed and whose data is reset before and after each test. ranking reads the rows laid out in
 * the shown RecyclerView under contentBox as "name amount" strings, and tab clicks the pager title
 * whose text matches. Eleven fresh users sign in first, so the bean ranking spans more than one
 * page. The h2400dp qualifier makes the screen 2400dp tall, so all rows of a page are laid out as
 * children.
 */
package com.bravavan.farmer100k.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.data.HomeRepository
import kotlinx.coroutines.runBlocking
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class WeeklyRewardTest {
    @Before
    fun setUp() {
        // a Wednesday, so the seeded bonuses of 0-2 days ago fall in this week
        TestBackend.start().clock = Clock.fixed(Instant.parse("2026-03-04T04:00:00Z"), ZoneOffset.UTC)
        TestBackend.server.reset()
    }

    @After
    fun tearDown() {
        TestBackend.server.clock = Clock.systemDefaultZone()
        TestBackend.server.reset()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun ranking(a: Activity): List<String> {
        // Returns an empty list when no RecyclerView is shown yet, so the waits keep failing
        // instead of throwing.
        val list = HomeUi.find(a.findViewById<View>(R.id.contentBox), RecyclerView::class.java) { it.isShown } ?: return emptyList()
        // Only attached child rows are read, so the size is the number of rows laid out, not the
        // adapter count. Rows without a userName, such as the load-more row, are skipped.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.userName) != null }
            .map { "${it.findViewById<TextView>(R.id.userName).text} ${it.findViewById<TextView>(R.id.bonus).text}" }
    }

    private fun tab(a: Activity, title: String) =
        Ui.click(HomeUi.find(a.window.decorView, ClipPagerTitleView::class.java) { it.text == title }!!)

    @Test
    fun rankingsShowTheTotalsAndThreeListsPagedOnTap() {
        // Eleven new users each sign in once, earning 0.5 beans apiece. The final check counts
        // exactly 11 rows ending in " 0.5".
        val beans = (1..11).map { TestBackend.server.createUser(TestBackend.newMobile()) }
        runBlocking { beans.forEach { HomeRepository().signInAction(it.userId, it.token) } }

        val screen = HomeUi.open(R.id.weeklyReward)
        // The first total appearing means the summary has loaded, and the other two totals are
        // asserted after it.
        Ui.idleUntil("totals") { text(screen, R.id.totalGold) == "3285.5" }
        assertEquals("515.50", text(screen, R.id.totalBack))
        assertEquals("65.50", text(screen, R.id.weeklyBack))
        Ui.idleUntil("week") { ranking(screen) == listOf("菜园李哥 45.00", "果园新农人 12.50", "桃乡小赵 8.00") }

        tab(screen, "总分红榜")
        Ui.idleUntil("all") { ranking(screen) == listOf("桃乡小赵 308.00", "菜园李哥 165.00", "果园新农人 42.50") }

        tab(screen, "金豆榜")
        // The bean list pages by 10. The first page shows 10 rows plus the load-more text, the
        // second tap brings it to 14, and the third tap adds none.
        Ui.idleUntil("beans") { ranking(screen).size == 10 && Ui.shows(screen, "点击加载更多") }
        assertEquals(listOf("桃乡小赵 2300", "菜园李哥 860", "果园新农人 120"), ranking(screen).take(3))
        HomeUi.tap(screen, "点击加载更多")
        Ui.idleUntil("page 2") { ranking(screen).size == 14 }
        assertEquals(11, ranking(screen).count { it.endsWith(" 0.5") })
        HomeUi.tap(screen, "点击加载更多")
        Ui.idleUntil("no more") { Ui.shows(screen, "没有更多了") }
        assertEquals(14, ranking(screen).size)
    }
}
