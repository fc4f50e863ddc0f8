/*
 * Covers what MainActivity does on start and when other screens jump into it. This includes tab
 * switching and jumps into a tab, the privacy dialog, the permission request and version download,
 * and loading the profile when a session exists. Expected content is fetched straight from the
 * repositories with runBlocking against the same TestBackend, so the checks follow whatever the
 * server serves. The helpers read the selected bottom navigation item, the store pager's page, the
 * dialogs still showing, and HTML loaded into any WebView under a view.
 */
package com.bravavan.farmer100k.home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bravavan.farmer100k.MyApplication
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.home.dialog.PrivacyProtectDialog
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.ui.PrivacyPolicyActivity
import com.bravavan.farmer100k.me.ui.UserAgreementActivity
import com.bravavan.farmer100k.store.data.StoreRepository
import com.bravavan.farmer100k.store.ui.PayCompleteActivity
import com.bravavan.farmer100k.store.ui.StoreFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import common.base.util.Preference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @Before
    fun setUp() {
        TestBackend.start()
    }

    /**
     * The selected bottom navigation item id tells which tab is open.
     */
    private fun MainActivity.tab() = findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId

    /**
     * single() fails unless exactly one StoreFragment is attached. The wait for more than one
     * pager page comes first, so currentItem is read only after the served categories have filled
     * the adapter.
     */
    private fun MainActivity.storePage(): Int {
        val store = supportFragmentManager.fragments.filterIsInstance<StoreFragment>().single()
        val pager = store.requireView().findViewById<ViewPager>(R.id.viewpager)
        Ui.idleUntil("store pages") { (pager.adapter?.count ?: 0) > 1 }
        return pager.currentItem
    }

    /**
     * Robolectric's shown-dialog list also keeps dialogs that were later dismissed, so only the
     * ones still showing are returned.
     */
    private fun shown(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * Searches depth-first. A WebView gives the data of its last loadDataWithBaseURL, a ViewGroup
     * gives the first non-null result among its children, and any other view gives null.
     */
    private fun html(v: View): String? = (v as? WebView)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { html(g.getChildAt(it)) } }

    @Test
    fun tabsSwitchJumpsOpenTheirTabAndALaterStartOpensHome() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val main = Ui.launch(MainActivity::class.java)
        // Store categories come from sort "1" and farm categories from sort "2". Their names are
        // the texts each tab is expected to show.
        val stores = runBlocking { StoreRepository().getStoreSort("1") }.params.map { it.name }
        val farms = runBlocking { StoreRepository().getStoreSort("2") }.params.map { it.name }
        Ui.click(main.findViewById(R.id.menu_store))
        Ui.idleUntil("store categories") { stores.all { Ui.shows(main, it) } }
        Ui.click(main.findViewById(R.id.menu_order))
        Ui.idleUntil("farm categories") { farms.all { Ui.shows(main, it) } }
        // The farm tab replaces the store content, so the first store category name must no longer
        // be shown.
        assertFalse(Ui.shows(main, stores[0]))
        Ui.click(main.findViewById(R.id.menu_me))
        assertTrue(Ui.shows(main, "未登录,请先登录"))

        Ui.click(main.findViewById(R.id.menu_index))
        // farmsLookMore jumps to the store tab on the page just after the store categories. With n
        // store categories, the pager's currentItem is n.
        Ui.click(main.findViewById(R.id.farmsLookMore))
        assertEquals(R.id.menu_store, main.tab())
        assertEquals(stores.size, main.storePage())

        // The first MainActivity is paused and stopped before the payment result screen is
        // launched on top.
        Ui.controller(main).pause().stop()
        // With orderType 2, lookOrderList leads to a MainActivity on the farm tab, as the
        // menu_order check below expects.
        val paid = Intent(main, PayCompleteActivity::class.java).putExtra("orderPrice", "88.00").putExtra("orderType", 2)
        val result = Ui.launch(PayCompleteActivity::class.java, paid)
        Ui.click(result.findViewById(R.id.lookOrderList))
        val farmTab = Ui.launch(MainActivity::class.java, Ui.nextStarted(result))
        assertEquals(R.id.menu_order, farmTab.tab())

        // A plain launch without extras must open on the home tab, with the store pager back on
        // its first page, so the earlier jump leaves no state behind.
        val later = Ui.launch(MainActivity::class.java)
        assertEquals(R.id.menu_index, later.tab())
        Ui.click(later.findViewById(R.id.menu_store))
        assertEquals(0, later.storePage())
    }

    @Test
    fun privacyDialogLinksAgreeOnceAndDisagreeClosesTheApp() {
        val main = Ui.launch(MainActivity::class.java)
        // single() requires exactly one PrivacyProtectDialog to be showing after this first start.
        val dialog = shown().filterIsInstance<PrivacyProtectDialog>().single()
        val hint = dialog.findViewById<TextView>(R.id.hintText)
        // The clickable spans are sorted by where they start in the text, so links[0] is the first
        // link and links[1] the second. The test expects them to open the privacy policy and the
        // user agreement.
        val links = (hint.text as Spanned).let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).sortedBy { t.getSpanStart(it) } }
        val served = runBlocking { MeRepository().getAgreement() }.params
        links[0].onClick(hint)
        val policy = Ui.launch(PrivacyPolicyActivity::class.java, Ui.nextStarted(main))
        // Passes once some WebView on the policy screen has loaded HTML containing the served
        // privacy_policy text.
        Ui.idleUntil("privacy policy") { html(policy.window.decorView)?.contains(served.privacy_policy!!) == true }
        links[1].onClick(hint)
        val terms = Ui.launch(UserAgreementActivity::class.java, Ui.nextStarted(main))
        Ui.idleUntil("user agreement") { html(terms.window.decorView)?.contains(served.user_agreement!!) == true }

        // Agreeing must hide the dialog and store privacy_protect as true, and the next
        // MainActivity must then show no privacy dialog.
        Ui.click(dialog.findViewById(R.id.sureBtn))
        assertFalse(dialog.isShowing)
        assertTrue(Preference("privacy_protect", false).value)
        Ui.launch(MainActivity::class.java)
        assertTrue(shown().none { it is PrivacyProtectDialog })

        // Resetting the preference brings the dialog back on the next start. The login screen is
        // opened first so that cancelling can be checked against other activities too.
        Preference("privacy_protect", false).value = false
        val login = Ui.launch(LoginActivity::class.java)
        val fresh = Ui.launch(MainActivity::class.java)
        Ui.click(shown().filterIsInstance<PrivacyProtectDialog>().single().findViewById(R.id.cancelBtn))
        // Disagreeing finishes the login screen, both MainActivity instances and the agreement
        // screen, not only the activity that shows the dialog, and leaves the preference false.
        assertTrue(login.isFinishing && fresh.isFinishing && main.isFinishing && terms.isFinishing)
        assertFalse(Preference("privacy_protect", false).value)
    }

    /**
     * A dialog counts as owner's version dialog when its context's base context is that activity
     * and its layout has tv_version. The newest such dialog still showing is returned.
     */
    private fun versionDialog(owner: Activity) = shown().lastOrNull { (it.context as ContextWrapper).baseContext === owner && it.findViewById<View>(R.id.tv_version) != null }

    @Test
    fun startAsksForPermissionsAndANewerServedVersionIsDownloaded() = try {
        TestBackend.server.publishVersion(2)
        val served = runBlocking { MeRepository().versionUpdate() }.params
        Ui.launch(MainActivity::class.java).finish()
        val main = Ui.launch(MainActivity::class.java)
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.toList().containsAll(perms.toList()))

        Ui.idleUntil("version dialog") { versionDialog(main) != null }
        val dialog = versionDialog(main)!!
        assertEquals(served.version.toString(), dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals(served.updateInformation, dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.close_btn).visibility)
        assertNull("the button's own green shows, untinted", dialog.findViewById<View>(R.id.versionchecklib_version_dialog_commit).backgroundTintList)
        Ui.click(dialog.findViewById(R.id.versionchecklib_version_dialog_commit))
        var install: Intent? = null
        Ui.idleUntil("installer") {
            // Drains nextStarted until an ACTION_VIEW intent appears. A match from an earlier poll
            // is kept, so a later empty poll does not clear it.
            install = generateSequence { Ui.nextStarted(main) }.firstOrNull { it.action == Intent.ACTION_VIEW } ?: install
            install != null
        }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The download is expected in the app's external files directory, named after the last
        // path segment of href.
        val apk = File(main.getExternalFilesDir(null), served.href.substringAfterLast('/'))
        assertEquals("placeholder package ${apk.name}\n", apk.readText())

        // The requested permissions are granted and the installed versionCode is set to the served
        // version. The next start should then have nothing to ask for and no update to offer.
        shadowOf(main.application).grantPermissions(*shadowOf(main).lastRequestedPermission.requestedPermissions)
        shadowOf(main.packageManager).getInternalMutablePackageInfo(main.packageName).versionCode = served.version
        val current = Ui.launch(MainActivity::class.java)
        // A value in updateData means the version check has answered. settle then lets any dialog
        // it would open appear before the null check.
        Ui.idleUntil("version check") { current.aboutUsVM.updateData.value != null }
        Ui.settle()
        assertNull(versionDialog(current))
        assertNull(shadowOf(current).lastRequestedPermission)
    } finally {
        TestBackend.server.publishVersion(1)
    }

    @Test
    fun theProfileIsLoadedAtStartWhenLoggedIn() {
        val session = TestBackend.signIn()
        val profile = runBlocking { MeRepository().getUserData(session.userId, session.token) }.params
        val main = Ui.launch(MainActivity::class.java)
        // The wait is on the stored phone number, and once it matches the served mobile, nickname
        // and invite code must already be stored as well.
        Ui.idleUntil("profile") { Preference("phone_number", "").value == profile.mobile }
        assertEquals(profile.nickname, Preference("user_nickname", "").value)
        assertEquals(profile.invite_code, Preference("user_invite_code", "").value)
        assertEquals(R.id.menu_index, main.tab())
    }
}
