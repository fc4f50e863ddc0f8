/*
 * Checks the member level screen for a member the backend seeds. The member signs in through
 * AccountRepository.login, and the token and user id are written to the preferences the app reads.
 * The expected level name, growth line, progress, hints, task text and name color are the values
 * that seeded member gets. The progress of 43 is 860 out of 2000, which is 43 percent.
 */
package com.bravavan.farmer100k.me

import android.widget.ProgressBar
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.account.data.AccountRepository
import common.base.util.Preference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelTest {
    @Before
    fun signInAsASeededMember() {
        TestBackend.start()
        val session = runBlocking { AccountRepository().login("13800000002", 2, "", "123456", "", "") }.params
        Preference("jwt_key", "").value = session.token
        Preference("user_id", "").value = session.user_id
    }

    @Test
    fun memberLevelShowsGrowthPrivilegesAndTask() {
        val level = SettingsUi.meTab().open(R.id.vipLevel)
        fun text(id: Int) = level.findViewById<TextView>(id).text.toString()
        // Task status and growth value are filled separately, so each is waited on before the
        // checks.
        Ui.idleUntil("task status") { text(R.id.taskState).isNotEmpty() }
        Ui.idleUntil("levels") { text(R.id.growthValue).isNotEmpty() }
        assertEquals("银牌会员", text(R.id.levelName))
        assertEquals("成长值860.0/2000", text(R.id.growthValue))
        assertEquals(43, level.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals("购物享9.5折", text(R.id.updateHint))
        assertEquals("购物享9折、专属客服", text(R.id.nextLevelHint))
        assertEquals("0/800距离完成任务还差800元", text(R.id.taskHint))
        assertEquals("未完成", text(R.id.taskState))
        assertEquals(level.getColor(R.color.xl_level_silver_text), level.findViewById<TextView>(R.id.levelName).currentTextColor)
    }
}
