/*
 * Drives the invite-friends screens through Robolectric against the test backend and checks them
 * against what that backend serves for the user signed in before each test. Each test opens the
 * invite screen from the me tab, then finds fragments through the fragment managers and views by
 * id or shown text. The helpers share the session set in signIn: inviteLink builds the expected
 * invite address from the user data MeRepository returns for that session, and qrText decodes a QR
 * bitmap with ZXing so the two can be compared.
 */
package com.bravavan.farmer100k.me

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.account.data.AccountRepository
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.ui.InviteFriendsActivity
import com.bravavan.farmer100k.me.ui.PromotionArticlesActivity
import com.bravavan.farmer100k.me.ui.PromotionArticlesFragment
import com.bravavan.farmer100k.me.ui.PromotionArticlesListFragment
import com.bravavan.farmer100k.me.ui.PromotionPosterFragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import common.base.util.Preference
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    /**
     * Set by signIn before every test; inviteLink and the team test use its userId and token to
     * fetch the same user data the app shows.
     */
    private lateinit var session: backend.FarmBackend.Session

    @Before
    fun signIn() {
        session = TestBackend.signIn()
    }

    /**
     * The cast fails the test if the inviteFriends row starts any other activity.
     */
    private fun inviteFriends(): InviteFriendsActivity =
        SettingsUi.meTab().open(R.id.inviteFriends) as InviteFriendsActivity

    /**
     * Finds the tab title text in the window and taps the nearest clickable view holding it; the
     * !! makes a missing title fail here.
     */
    private fun tab(invite: InviteFriendsActivity, title: String) =
        SettingsUi.clickHolder(Ui.viewWithText(invite.window.decorView, title)!!)

    /**
     * Expected payload of every invite QR code: the fixed register address with this session's
     * invite code appended, fetched fresh on each call.
     */
    private fun inviteLink() = "https://farm.example/register?inviteCode=" +
        runBlocking { MeRepository().getUserData(session.userId, session.token) }.params.invite_code

    private fun qrText(view: ImageView): String {
        // Uses the bitmap the image loader was last given for the view rather than its drawable;
        // the cast fails if the model is a URL or anything else.
        val qr = SettingsUi.imageModel(view) as Bitmap
        // Copies the pixels row by row with stride equal to the width; a 300x300 code gives 90000
        // ints, the layout RGBLuminanceSource expects.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // decode throws when no QR code is found, which fails the calling test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
    }

    /**
     * Walks the subtree depth first and keeps ImageViews with the posterImg id in tree order, so
     * index i is the i-th thumbnail. Starting from the indicator keeps the search out of
     * posterScreenshot, whose preview also uses the posterImg id.
     */
    private fun thumbnails(poster: PromotionPosterFragment): List<ImageView> {
        val found = ArrayList<ImageView>()
        fun collect(v: View) {
            if (v is ImageView && v.id == R.id.posterImg) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(poster.requireView().findViewById(R.id.magicIndicator))
        return found
    }

    @Test
    fun articlesAreListedByCategoryAndOpenWithTheirText() {
        val invite = inviteFriends()
        // single() fails if the invite screen holds no articles fragment or more than one.
        val articles = invite.supportFragmentManager.fragments.filterIsInstance<PromotionArticlesFragment>().single()
        Ui.idleUntil("categories") { Ui.shows(invite, "推广技巧") }
        // Read once after the categories show; index 0 and 1 are used as the first and second
        // category pages.
        val pages = articles.childFragmentManager.fragments.filterIsInstance<PromotionArticlesListFragment>()
        Ui.idleUntil("first category") { Ui.texts(pages[0].requireView()).containsAll(listOf("龙泉山的桃花开了", "高原上的菜园", "#农场故事")) }
        tab(invite, "推广技巧")
        val second = pages[1].requireView()
        Ui.idleUntil("second category") { Ui.texts(second).containsAll(listOf("三步邀请好友", "朋友圈文案怎么写", "#推广技巧")) }
        // The second page must show its own category, not a copy of the first page's list.
        assertFalse(Ui.texts(second).contains("龙泉山的桃花开了"))

        val detail = SettingsUi.open(invite, Ui.viewWithText(second, "三步邀请好友")!!) as PromotionArticlesActivity
        Ui.idleUntil("article") { detail.findViewById<TextView>(R.id.articlesTitle).text == "三步邀请好友" }
        // The article body is checked through the HTML last loaded into a web view found anywhere
        // in the detail window.
        assertTrue(SettingsUi.html(detail.window.decorView)!!.contains("<p>分享海报，好友扫码注册。</p>"))
        Ui.idleUntil("QR code") { detail.findViewById<ImageView>(R.id.qrCoderImg).drawable is BitmapDrawable }
        // The article's QR code must carry the same invite link as the posters.
        assertEquals(inviteLink(), qrText(detail.findViewById(R.id.qrCoderImg)))
        assertTrue(Ui.shows(detail, "分享"))
        Ui.click(detail.findViewById(R.id.right_img))
        // Tapping share must not raise the empty-article toast, so the detail data reached the
        // share action.
        assertFalse(Ui.lastToast() == "文章详情为空")
    }

    @Test
    fun posterPreviewFollowsTheTappedPosterAndIsSavedToTheGallery() {
        // Mounted external storage lets the save write the poster file under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val invite = inviteFriends()
        tab(invite, "推广海报")
        val poster = invite.supportFragmentManager.fragments.filterIsInstance<PromotionPosterFragment>().single()
        val root = poster.requireView()
        val preview = root.findViewById<ViewGroup>(R.id.posterScreenshot).findViewById<ImageView>(R.id.posterImg)
        // Waits for the view model's poster list and keeps it as the reference for what the screen
        // must show.
        val served = poster.inviteFriendsVM.let { vm -> Ui.idleUntil("posters") { vm.promotionPosterList.value != null }; vm.promotionPosterList.value!! }
        assertEquals(3, served.size)
        // A poster counts as shown only if the preview's requested model is its image and a bitmap
        // is set, so a pending load does not pass.
        fun shows(i: Int) = SettingsUi.imageModel(preview) == served[i].image && preview.drawable is BitmapDrawable
        Ui.idleUntil("first poster") { shows(0) }
        val thumbs = thumbnails(poster)
        assertEquals(served.map { it.image }, thumbs.map { SettingsUi.imageModel(it) })
        SettingsUi.clickHolder(thumbs[2])
        Ui.idleUntil("tapped poster") { shows(2) }

        Ui.click(root.findViewById(R.id.btnSure))
        Ui.idleUntil("saved") { Ui.lastToast() == "保存成功" }
        // single() fails if the save wrote no farmer_poster_ file or more than one.
        val saved = File(Environment.getExternalStorageDirectory(), "Farmer100K").listFiles()!!.single { it.name.startsWith("farmer_poster_") }
        assertTrue(saved.length() > 0)

        tab(invite, "推广视频")
        Ui.idleUntil("video tab") { Ui.shows(invite, "推广视频敬请期待") }
    }

    @Test
    fun theFirstPosterCarriesTheInviteLinkWithMyCode() {
        val invite = inviteFriends()
        // the QR code is made slowly (every Default thread is busy) while the poster list answers at once
        val busy = CountDownLatch(1)
        // Parks at least two Default dispatcher coroutines, one per processor, on the latch, so QR
        // generation on Default waits while the poster list arrives.
        repeat(maxOf(2, Runtime.getRuntime().availableProcessors())) { GlobalScope.launch(Dispatchers.Default) { busy.await() } }
        try {
            tab(invite, "推广海报")
            Ui.settle(500)
        } finally {
            busy.countDown()
        }
        val poster = invite.supportFragmentManager.fragments.filterIsInstance<PromotionPosterFragment>().single()
        val qr = poster.requireView().findViewById<ImageView>(R.id.userQRCODE)
        // Once released, the late QR code must still reach userQRCODE with all three thumbnails
        // present.
        Ui.idleUntil("first poster with its QR code") { thumbnails(poster).size == 3 && SettingsUi.imageModel(qr) is Bitmap }
        assertEquals(inviteLink(), qrText(qr))
    }

    @Test
    fun myTeamListsTheUsersWhoRegisteredWithMyCode() {
        // The new accounts register with this user's invite code.
        val code = runBlocking { MeRepository().getUserData(session.userId, session.token) }.params.invite_code!!
        val invited = listOf(TestBackend.newMobile(), TestBackend.newMobile())
        runBlocking {
            invited.forEach {
                // Requests an SMS code of type 1 so the backend has one to read back for
                // registration.
                AccountRepository().getSmsCode(it, 1, "", "", "")
                assertTrue(AccountRepository().register(it, TestBackend.server.lastSmsCode(it, 1)!!, code).isSuccess())
            }
        }
        // the app keeps the token its last answer carried: this user signs in again
        Preference("jwt_key", "").value = session.token
        val me = SettingsUi.meTab()
        assertEquals("2", me.view.findViewById<TextView>(R.id.myTeam).text.toString())
        val team = me.open(R.id.myTeamBox)
        // Each member is expected as a nickname from the last four digits and the number masked to
        // its first three and last four; 13812345678 gives 农友5678 and 138****5678.
        val rows = invited.flatMap { listOf("农友" + it.takeLast(4), it.take(3) + "****" + it.takeLast(4)) }
        Ui.idleUntil("team") { Ui.texts(team).containsAll(rows) }
        // Both new users are unverified, so exactly two rows carry that label.
        assertEquals(2, Ui.texts(team).count { it == "未实名" })
    }
}
