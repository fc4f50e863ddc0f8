/*
 * Robolectric tests of how the app reacts when its stored token stops working or the user logs
 * out. endSession overwrites jwt_key with a token the server never issued, so the next
 * authenticated request is refused. assertSentToLogin then waits until the login is cleared and
 * the given screens are finishing, and checks that exactly one LoginActivity was started. Each
 * case in the first test is labelled with the observe form it exercises; the second test covers
 * logout and the taps that need a login.
 */
package com.bravavan.farmer100k.account

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.HomeUi
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.home.ui.Farms100KActivity
import com.bravavan.farmer100k.home.ui.FarmsSummaryFragment
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.me.ui.MeFragment
import com.bravavan.farmer100k.me.ui.MyWalletActivity
import com.bravavan.farmer100k.me.ui.PromotionDetailsActivity
import common.base.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @Before
    fun setUp() {
        TestBackend.start()
    }

    private val jwt get() = Preference("jwt_key", "")

    /** The token the app holds ends on the server (the session ended elsewhere). */
    private fun endSession() {
        // nanoTime makes every replaced token different, even across repeated calls in one test.
        jwt.value = "ended" + System.nanoTime()
    }

    private fun expiredSession() {
        // A new account is signed in first, so user_id and jwt_key are both set again before the
        // token is broken.
        TestBackend.signIn()
        endSession()
    }

    /** The screens started since the last call, by class name. */
    private fun started(from: Activity) = generateSequence { Ui.nextStarted(from) }.mapNotNull { it.component?.className }.toList()

    private fun meTab(main: MainActivity): MeFragment {
        Ui.click(main.findViewById(R.id.menu_me))
        // single() fails the test if the me tab holds no MeFragment or more than one.
        return main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single()
    }

    /** The login was cleared, one login screen opened, and every given screen was closed. */
    private fun assertSentToLogin(form: String, vararg screens: Activity) {
        // Settling after the wait gives any late duplicate LoginActivity start time to be queued
        // before the count.
        Ui.idleUntil(form) { jwt.value.isEmpty() && screens.all { it.isFinishing } }
        Ui.settle()
        // Only the LoginActivity starts recorded by the first screen are compared, so exactly one
        // must appear; other started screens are ignored, and reading them drains the queue.
        assertEquals(form, listOf(LoginActivity::class.java.name), started(screens[0]).filter { it == LoginActivity::class.java.name })
        assertEquals(form, "", Preference("user_id", "").value)
    }

    @Test
    fun anExpiredSessionOpensTheLoginOnceFromEveryObserveForm() {
        TestBackend.signIn()
        val main = Ui.launch(MainActivity::class.java)
        val me = meTab(main)
        // Waiting for the profile first makes the pulls below the requests that meet the ended
        // session.
        Ui.idleUntil("profile") { me.meVM.userData.value != null }
        endSession()
        val swipe = me.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
        // Two pulls bring two refused answers, yet only one login screen may open.
        repeat(2) { HomeUi.pull(swipe) }
        assertSentToLogin("fragment, quickObserve(liveData), two answers", main)

        expiredSession()
        val home = Ui.launch(MainActivity::class.java)
        // The wallet is built first as an argument, so it is screens[0], whose started intents are
        // checked; the home screen must finish too.
        assertSentToLogin("activity, quickObserve(liveData)", Ui.launch(MyWalletActivity::class.java), home)

        expiredSession()
        assertSentToLogin("activity, liveData.quickObserve", Ui.launch(PromotionDetailsActivity::class.java))

        expiredSession()
        val farms = Ui.launch(Farms100KActivity::class.java)
        // The apply request is sent only after the summary fragment exists, and that request is
        // the one refused.
        Ui.idleUntil("farm info") { farms.supportFragmentManager.fragments.any { it is FarmsSummaryFragment } }
        val summary = farms.supportFragmentManager.fragments.filterIsInstance<FarmsSummaryFragment>().single()
        Ui.click(summary.requireView().findViewById(R.id.applyBtn))
        assertSentToLogin("fragment, liveData.quickObserve", farms)
    }

    @Test
    fun logoutFromTheMeTabThenGuardedTapsOpenTheLogin() {
        TestBackend.signIn()
        val main = Ui.launch(MainActivity::class.java)
        val me = meTab(main).requireView()
        Ui.idleUntil("profile") { me.findViewById<TextView>(R.id.userName).text.startsWith("农友") }
        Ui.click(me.findViewById(R.id.myWallet))
        // While logged in, the wallet opens directly, with no login in between.
        assertEquals(listOf(MyWalletActivity::class.java.name), started(main))

        Ui.click(me.findViewById(R.id.logout))
        assertEquals("", jwt.value)
        assertEquals("未登录,请先登录", me.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals(View.GONE, me.findViewById<View>(R.id.logout).visibility)
        // Logout itself starts exactly one login screen.
        assertEquals(listOf(LoginActivity::class.java.name), started(main))
        val swipe = me.findViewById<SwipeRefreshLayout>(R.id.swipe).also { HomeUi.pull(it) }
        // A pull while logged out sends no request, so the spinner must already be stopped.
        assertFalse("a pull while logged out stops its spinner", swipe.isRefreshing)

        Ui.click(me.findViewById(R.id.myWallet))
        Ui.click(main.findViewById(R.id.menu_store))
        Ui.click(main.findViewById(R.id.shopCart))
        // Of the three taps, exactly two start screens, and both are LoginActivity.
        assertEquals(listOf(LoginActivity::class.java.name, LoginActivity::class.java.name), started(main))
    }
}
