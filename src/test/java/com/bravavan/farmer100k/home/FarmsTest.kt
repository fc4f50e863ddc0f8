/*
 * Robolectric tests of the farm screens on an h1200dp display, each opened from the home screen
 * through HomeUi. They cover the 100K farm plan screen with its summary and rights tabs and its
 * apply button, the farm live lists, and farm details with video playback. Every check waits for
 * text served by the test backend before asserting, and HomeUi.farmOpened reads which farm a
 * started intent targets.
 */
package com.bravavan.farmer100k.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.home.ui.FarmerDetailsActivity
import com.bravavan.farmer100k.home.ui.Farms100KActivity
import com.bravavan.farmer100k.home.ui.FarmsInterestFragment
import com.bravavan.farmer100k.home.ui.FarmsLiveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class FarmsTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    /**
     * More than one applyBtn can exist, so only the one currently shown is used; the !! fails the
     * test if none is shown.
     */
    private fun applyButton(a: Activity) = HomeUi.find(a.window.decorView, View::class.java) { it.id == R.id.applyBtn && it.isShown }!!

    private fun open100K(): Activity {
        val screen = HomeUi.open(R.id.farms100K)
        // The manager's name appearing marks the farm info as loaded.
        Ui.idleUntil("farm info") { Ui.shows(screen, "赵经理") }
        return screen
    }

    @Test
    fun farms100KShowsSummaryAndRightsAndApplyingNeedsALogin() {
        val screen = open100K()
        listOf("十万农场计划是百K农庄的农场主招募计划", "400-800-1000", "十万农场计划：联合全国农场").forEach { assertTrue(it, Ui.shows(screen, it)) }
        // While logged out, apply starts LoginActivity instead of sending a request.
        Ui.click(applyButton(screen))
        assertEquals(LoginActivity::class.java.name, Ui.nextStarted(screen)!!.component!!.className)

        HomeUi.tap(screen, "农场主权益")
        Ui.settle()
        // The rights tab hides the summary and shows a web view whose content comes through
        // loadDataWithBaseURL.
        assertTrue(!Ui.shows(screen, "赵经理") && screen.findViewById<View>(R.id.webview).isShown)
        val page = HomeUi.find(screen.findViewById(R.id.webview), WebView::class.java)!!
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("农场主权益：农场收益分红"))
        // The apply button on the rights tab also requires a login.
        Ui.click(applyButton(screen))
        assertEquals(LoginActivity::class.java.name, Ui.nextStarted(screen)!!.component!!.className)
    }

    @Test
    fun aSecondApplicationIsRefused() {
        TestBackend.signIn()
        val screen = open100K()
        Ui.click(applyButton(screen))
        // A signed-in first application succeeds, and a second one from the rights tab gets the
        // server's refusal.
        Ui.idleUntil("applied") { Ui.lastToast() == "申请成功,您已经成为了尊贵的农场主了" }
        HomeUi.tap(screen, "农场主权益")
        Ui.click(applyButton(screen))
        Ui.idleUntil("refused") { Ui.lastToast() == "您已提交过申请，请等待审核" }
    }

    @Test
    fun theRightsTabTappedBeforeTheInfoLoadsWaitsForIt() {
        // The screen is opened with the server down, so the farm info request fails; settling lets
        // that failure arrive before the server starts again.
        val screen = TestBackend.offline { Ui.launch(Farms100KActivity::class.java).also { Ui.settle() } }
        HomeUi.tap(screen, "农场主权益")
        // Without loaded info, tapping the rights tab adds no FarmsInterestFragment.
        assertTrue(screen.supportFragmentManager.fragments.none { it is FarmsInterestFragment })
    }

    private fun openLive(): FarmsLiveActivity {
        val live = HomeUi.open(R.id.farmsLive) as FarmsLiveActivity
        // The first tab must list all four lives and none of the short videos.
        Ui.idleUntil("lives") { listOf("龙泉山桃园直播", "滇池菜地直播", "平谷鸡舍直播", "龙泉山养鸡场直播").all { Ui.shows(live, it) } }
        assertFalse(Ui.shows(live, "平谷土鸡蛋短视频"))
        return live
    }

    @Test
    fun farmLiveTabsListTheLivesAndHeaderOrRowOpensTheFarm() {
        val live = openLive()
        Ui.click(live.findViewById(R.id.mostBox))
        // The mostBox header opens farm "1", and a row title opens its own farm, "2".
        assertEquals("1", HomeUi.farmOpened(Ui.nextStarted(live)))
        HomeUi.tap(live, "滇池菜地直播")
        assertEquals("2", HomeUi.farmOpened(Ui.nextStarted(live)))

        HomeUi.tap(live, "产品短视频")
        // Tapping the tab title moves the pager to index 1.
        assertEquals(1, live.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val second = live.supportFragmentManager.fragments[1].requireView()
        Ui.idleUntil("second tab") { Ui.viewWithText(second, "平谷土鸡蛋短视频") != null }
        // The second tab lists the short video but not the lives.
        assertTrue(Ui.viewWithText(second, "平谷鸡舍直播") == null)
        HomeUi.tap(second, "平谷土鸡蛋短视频")
        assertEquals("3", HomeUi.farmOpened(Ui.nextStarted(live)))
    }

    @Test
    fun farmDetailsShowTheFarmAndPlayItsFilm() {
        val live = openLive()
        HomeUi.tap(live, "滇池菜地直播")
        val details = Ui.launch(FarmerDetailsActivity::class.java, Ui.nextStarted(live))
        val facts = listOf("滇池高原蔬菜基地", "云南省昆明市晋宁区", "800亩", "2015年", "高原蔬菜、玫瑰", "绿色食品认证")
        Ui.idleUntil("farm") { facts.all { Ui.shows(details, it) } }
        Ui.click(details.findViewById(R.id.playVideo))
        val play = Ui.nextStarted(details)!!
        assertEquals(Intent.ACTION_VIEW, play.action)
        // For a farm opened from the list, play starts an ACTION_VIEW intent with type video/mp4
        // that ends in that farm's film path.
        assertTrue(play.dataString!!.endsWith("/static/video/farm-2.mp4"))
        assertEquals("video/mp4", play.type)

        // Opening the same farm by its live shows the same facts, but play then points at the live
        // stream file.
        FarmerDetailsActivity.starter(live, 2, "2")
        val liveDetails = Ui.launch(FarmerDetailsActivity::class.java, Ui.nextStarted(live))
        Ui.idleUntil("farm by its live") { facts.all { Ui.shows(liveDetails, it) } }
        Ui.click(liveDetails.findViewById(R.id.playVideo))
        assertTrue(Ui.nextStarted(liveDetails)!!.dataString!!.endsWith("/static/live/2.mp4"))
    }

    @Test
    fun anUnknownFarmShowsTheRefusalAndNothingToPlay() {
        val live = openLive()
        // Farm id "99" is unknown, so the server's refusal toast appears; with no page data, play
        // only toasts the empty-page message.
        FarmerDetailsActivity.starter(live, 1, "99")
        val details = Ui.launch(FarmerDetailsActivity::class.java, Ui.nextStarted(live))
        Ui.idleUntil("refusal") { Ui.lastToast() == "基地不存在" }
        Ui.click(details.findViewById(R.id.playVideo))
        assertEquals("页面数据为空", Ui.lastToast())
    }
}
