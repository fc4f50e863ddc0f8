/*
 * Checks the basic settings screen reached from the me tab: avatar upload, nickname and signature
 * editing, and the address entry. Each result is judged by what the screens show, the last toast,
 * and what MeRepository reads back from the backend for the same session. openBasicSettings signs
 * in and opens the me tab and the settings screen before every test, filling the fields the
 * helpers share; submit fills both nickname fields and taps commit.
 */
package com.bravavan.farmer100k.me

import android.widget.Button
import android.widget.EditText
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.ui.BasicSettingActivity
import com.bravavan.farmer100k.me.ui.NickNameActivity
import com.bravavan.farmer100k.store.ui.MyReceiveAddressActivity
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * served uses this session to read the profile straight from the backend, to compare with what
     * the screens show.
     */
    private lateinit var session: backend.FarmBackend.Session
    private lateinit var me: SettingsUi.MeTab
    private lateinit var settings: BasicSettingActivity

    @Before
    fun openBasicSettings() {
        session = TestBackend.signIn()
        me = SettingsUi.meTab()
        settings = me.open(R.id.basicSetting) as BasicSettingActivity
    }

    private fun served() = runBlocking { MeRepository().getUserData(session.userId, session.token) }.params

    private fun nickname(): NickNameActivity = SettingsUi.open(settings, settings.findViewById(R.id.nicknameBox)) as NickNameActivity

    private fun NickNameActivity.submit(name: String, signature: String) {
        findViewById<EditText>(R.id.inputNickName).setText(name)
        findViewById<EditText>(R.id.inputAutograph).setText(signature)
        Ui.click(findViewById<Button>(R.id.btnCommit))
    }

    @Test
    fun avatarPickedFromTheGalleryIsUploadedAndShownOnTheProfile() {
        // Waits for the storage config in the view model before tapping the avatar.
        Ui.idleUntil("storage config") { settings.meVM.aliOssData.value != null }
        Ui.click(settings.findViewById(R.id.userHeadSet))
        assertEquals(PictureSelectorActivity::class.java.name, Ui.nextStarted(settings)?.component?.className)
        // A 2048-byte file with a known pattern, byte i being i*7 cut to a byte (byte 40 is 280 -
        // 256 = 24), so the upload can be compared byte for byte.
        val picked = File(settings.cacheDir, "crop.jpg").apply { writeBytes(ByteArray(2048) { (it * 7).toByte() }) }
        // Calls the picker's result listener directly with a cropped item whose cutPath is that
        // file, as if the user had picked and cropped it.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { cutPath = picked.path; isCut = true }))

        Ui.idleUntil("profile avatar") { me.fragment.meVM.userData.value?.head?.isNotEmpty() == true }
        val head = me.fragment.meVM.userData.value!!.head!!
        assertEquals(head, served().head)
        // The stored head address must serve exactly the picked bytes.
        assertArrayEquals(picked.readBytes(), URL(head).readBytes())
        assertEquals("头像设置成功", Ui.lastToast())

        assertEquals(MyReceiveAddressActivity::class.java.name,
            SettingsUi.open(settings, settings.findViewById(R.id.addressBox)).javaClass.name)
    }

    @Test
    fun nicknameAndSignatureAreSavedAndShownOnTheProfile() {
        val screen = nickname()
        // Two spaces count as an empty nickname and are refused locally.
        screen.submit("  ", "种桃的人")
        assertEquals("昵称不能为空", Ui.lastToast())
        screen.submit("桃园阿明", "种桃的人")
        Ui.idleUntil("saved") { screen.isFinishing }
        Ui.idleUntil("profile") { Ui.texts(me.view).containsAll(listOf("桃园阿明", "种桃的人")) }
        assertEquals("桃园阿明", served().nickname)
    }

    @Test
    fun nicknameRefusalsKeepTheScreenAndTheProfile() {
        val screen = nickname()
        val before = served().nickname
        screen.submit("桃园阿明", " ")
        assertEquals("签名不能为空", Ui.lastToast())
        // Seventeen characters pass the local checks, but the server refuses them.
        screen.submit("一二三四五六七八九十一二三四五六七", "种桃的人")
        Ui.idleUntil("server refusal") { Ui.lastToast() == "昵称不能超过16个字" }
        // After the refusal the screen stays open, and the server and the me tab both keep the
        // earlier nickname.
        assertFalse(screen.isFinishing)
        assertEquals(before, served().nickname)
        assertTrue(Ui.texts(me.view).contains(before))
    }
}
