/*
 * Robolectric tests of the common.base framework through the app's own classes. They cover how
 * CommonLiveData.quickObserve routes each request outcome, how screens receive their view models
 * and are tracked by ActivityManager, and how Preference values persist between holders and
 * delegates. Every test starts the test backend, although the first builds its responses locally.
 */
package com.bravavan.farmer100k.common

import android.content.Intent
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.common.http.data.BaseResponse
import com.bravavan.farmer100k.home.ui.BonusListFragment
import com.bravavan.farmer100k.home.ui.WeeklyRewardActivity
import com.bravavan.farmer100k.me.ui.ContactUsActivity
import com.bravavan.farmer100k.me.vm.MeVM
import com.bravavan.farmer100k.store.ui.PayOrderActivity
import common.base.common.ActivityManager
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The common.base framework's rules, through the app's own screens and view models. */
@RunWith(RobolectricTestRunner::class)
class FrameworkTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    @Test
    fun requestOutcomesReachTheMatchingCallbackThenComplete() {
        val screen = Ui.launch(ContactUsActivity::class.java)
        val vm = MeVM(RuntimeEnvironment.getApplication())
        val data = CommonLiveData<String>()
        val seen = ArrayList<String>()
        // Each callback appends a tag, so the order in seen shows which callbacks ran and when.
        screen.apply {
            data.quickObserve {
                onSuccess { seen.add("success $it") }
                onFailure { seen.add("failure $it") }
                onException { seen.add("exception ${it?.message}") }
                onComplete { seen.add("complete") }
            }
        }
        // Code 200 counts as success and delivers the params; each outcome is followed by
        // complete, which is why the waits step by two.
        vm.superLaunchRequest(data) { BaseResponse("ok", 200, "") }
        Ui.idleUntil { seen.size == 2 }
        // Code 400 goes to onFailure with the message "refused", not the params; the loading
        // variant reports outcomes in the same way.
        vm.superLaunchLoading(data, "loading") { BaseResponse("ignored", 400, "refused") }
        Ui.idleUntil { seen.size == 4 }
        // A thrown exception reaches onException with the exception itself.
        vm.superLaunchRequest(data) { throw IllegalStateException("broken") }
        Ui.idleUntil { seen.size == 6 }
        assertEquals(listOf("success ok", "complete", "failure refused", "complete", "exception broken", "complete"), seen)
        // The failure and the exception did not replace the value set by the success.
        assertEquals("ok", data.value)
    }

    @Test
    fun screensAreInjectedBeforeTheirInitStepsAndTrackedUntilDestroyed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PayOrderActivity::class.java)
            .putExtra("orderId", "S1").putExtra("orderPrice", "12.50")
        // The screen is built directly rather than through Ui.launch, so its controller can be
        // destroyed below.
        val pay = Robolectric.buildActivity(PayOrderActivity::class.java, intent).setup()
        // initBefore stored the extras in the injected view model; initView read them from it
        assertEquals("￥12.50", pay.get().findViewById<TextView>(R.id.orderPrice).text.toString())

        val weekly = Ui.launch(WeeklyRewardActivity::class.java)
        val page = weekly.supportFragmentManager.fragments.filterIsInstance<BonusListFragment>().single()
        assertTrue(page.view != null)
        // The fragment gets its own WeeklyRewardVM instance, separate from the activity's.
        assertNotSame(weekly.weeklyRewardVM, page.weeklyRewardVM)

        // finishAll only marks both screens finishing; destroying pay removes it from tracking,
        // which leaves weekly as the last activity.
        ActivityManager.finishAll()
        assertTrue(pay.get().isFinishing && weekly.isFinishing)
        pay.destroy()
        assertTrue(ActivityManager.getLastActivity() === weekly)
    }

    @Test
    fun preferencesPersistAcrossHoldersAndDelegates() {
        Preference("user_nickname", "").value = "阿农"
        // A delegate on an anonymous object reads and writes the same key as a standalone holder.
        val delegate = object { var nickname by Preference("user_nickname", "") }
        assertEquals("阿农", delegate.nickname)
        delegate.nickname = "老农"
        assertEquals("老农", Preference("user_nickname", "").value)
        // A Boolean default routes the read and the write through getBoolean and putBoolean.
        assertEquals(false, Preference("privacy_protect", false).value)
        Preference("privacy_protect", false).value = true
        assertEquals(true, Preference("privacy_protect", false).value)
    }
}
