package com.bravavan.farmer100k.home

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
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
        val hot = TestBackend.server.toString()
        Ui.idleUntil("home feed") { Ui.texts(main).size > 20 }
        println(Ui.texts(main))
    }
}
