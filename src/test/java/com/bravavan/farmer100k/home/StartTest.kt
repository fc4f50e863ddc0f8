/*
 * Checks that MainActivity starts on the home tab of a four-item bottom navigation and shows the
 * feed TestBackend serves. The expected titles come from HomeRepository.getIndexData, joining
 * distribution and integral goods and dropping null titles. At least three titles are required, so
 * an empty or near-empty feed cannot pass. The tab labels are then read from the navigation view's
 * texts.
 */
package com.bravavan.farmer100k.home

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bravavan.farmer100k.home.data.HomeRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    @Test
    fun mainActivityOpensOnTheHomeTabWithTheServedFeed() {
        val main = Ui.launch(MainActivity::class.java)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(4, nav.menu.size())
        assertEquals(R.id.menu_index, nav.selectedItemId)
        val served = runBlocking { HomeRepository().getIndexData() }.params
        val titles = (served.distributionGoods.map { it.title } + served.integralGoods.map { it.title }).filterNotNull()
        assertTrue(titles.size > 2)
        Ui.idleUntil("home feed") { titles.all { Ui.shows(main, it) } }
        assertTrue(Ui.texts(nav).containsAll(listOf("首页", "商城", "农场", "我的")))
    }
}
