/*
 * Exercises the daily sign-in screen against TestBackend, with the default time zone set to the
 * server's zone for each test. The zone and the server clock are both restored afterwards. One
 * test signs in on another day of the month through HomeRepository, then signs in today from the
 * UI. It checks the three-digit day counter, the list of unsigned days, the reward dialog, and the
 * refusal a second screen gets. The other test opens the screen without a session and expects the
 * server's login message and a zero count.
 */
package com.bravavan.farmer100k.home

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.data.HomeRepository
import com.bravavan.farmer100k.home.ui.SignInActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SignInTest {
    private val zone = ZoneId.of("Asia/Shanghai")
    /**
     * This is captured when the test instance is built, before setUp changes the default, so
     * tearDown can put it back.
     */
    private val timeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // the app's calendar and the server's day agree
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        TestBackend.start()
    }

    @After
    fun tearDown() {
        TestBackend.server.clock = Clock.systemDefaultZone()
        TimeZone.setDefault(timeZone)
    }

    /**
     * Joins the three digit views into one string, so a count of 1 reads "001".
     */
    private fun count(a: Activity) = listOf(R.id.signDay1, R.id.signDay2, R.id.signDay3).joinToString("") { a.findViewById<TextView>(it).text }

    /**
     * Returns the texts of the calendar list, which the tests compare with the month's day numbers
     * minus the days already signed.
     */
    private fun unsignedDays(a: Activity) = Ui.texts(a.findViewById<RecyclerView>(R.id.recyclerView))

    @Test
    fun signingInOnceADayMarksTheDayAndShowsTheRewardThenRefusesAgain() {
        val session = TestBackend.signIn()
        val today = LocalDate.now(zone)
        // The earlier sign-in must fall in the same month but on a different day. On the 15th it
        // uses day 14, and on the 1st it uses day 2 instead.
        val earlier = if (today.dayOfMonth > 1) today.minusDays(1) else today.plusDays(1)
        // The server clock is pinned to noon of that day only for the repository call, and is then
        // set back to the live clock in the same zone.
        TestBackend.server.clock = Clock.fixed(earlier.atTime(12, 0).atZone(zone).toInstant(), zone)
        runBlocking { HomeRepository().signInAction(session.userId, session.token) }
        TestBackend.server.clock = Clock.system(zone)
        val days = (1..today.lengthOfMonth()).map { it.toString() }

        val screen = HomeUi.open(R.id.signIn)
        // A second screen is launched from the same intent and loads the state from before today's
        // sign-in. Its later tap therefore reaches the server's once-per-day check instead of a
        // disabled button.
        val other = Ui.launch(SignInActivity::class.java, screen.intent)
        // Both screens must show 001, the earlier day only, before anything is clicked.
        Ui.idleUntil("sign data") { count(screen) == "001" && count(other) == "001" }
        assertEquals(days - "${earlier.dayOfMonth}", unsignedDays(screen))
        val button = screen.findViewById<TextView>(R.id.signIn)
        assertTrue(button.isEnabled)

        Ui.click(button)
        Ui.idleUntil("signed") { count(screen) == "002" }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("恭喜您获得0.5金豆奖励", dialog.findViewById<TextView>(R.id.signHint).text.toString())
        assertEquals(days - "${earlier.dayOfMonth}" - "${today.dayOfMonth}", unsignedDays(screen))
        assertEquals("已签到", button.text.toString())
        assertFalse(button.isEnabled)

        Ui.click(other.findViewById(R.id.signIn))
        Ui.idleUntil("refusal") { Ui.lastToast() == "今天已经签到过了" }
        assertEquals("001", count(other))
    }

    @Test
    fun signInWithoutASessionShowsTheServersLoginMessage() {
        val screen = HomeUi.open(R.id.signIn)
        Ui.idleUntil("refusal") { Ui.lastToast() == "您还没有登录，请登录" }
        assertEquals("000", count(screen))
    }
}
