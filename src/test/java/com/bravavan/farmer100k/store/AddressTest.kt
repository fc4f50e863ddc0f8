/*
 * Robolectric test of adding, editing and deleting receive addresses through
 * MyReceiveAddressActivity and AddAddressActivity against TestBackend. The list screen starts the
 * add or edit screen, and the test launches that screen from the recorded intent. After a save or
 * delete, the test hands the result code back to the list with receiveResult, and then waits for
 * the list to show the change. The region is chosen in a picker dialog whose three columns are
 * ListViews found by walking the dialog's views.
 */
package com.bravavan.farmer100k.store

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.store.ui.AddAddressActivity
import com.bravavan.farmer100k.store.ui.MyReceiveAddressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    /**
     * Collects every ListView under v depth-first in child order. The picker's columns come back
     * in that order, so index 0 is province, 1 city and 2 district.
     */
    private fun lists(v: View): List<ListView> =
        if (v is ListView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } }.orEmpty()

    /** Picks province, city and district in the region picker, then confirms. */
    private fun pickRegion(add: Activity, vararg names: String) {
        Ui.click(add.findViewById(R.id.addressRegion))
        val picker = StoreUi.dialog()
        names.forEachIndexed { column, name ->
            val list = lists(picker)[column]
            // first throws if the name is missing from the column. performItemClick with a null
            // view selects by position, and the columns are picked left to right.
            val at = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
            list.performItemClick(null, at, at.toLong())
        }
        StoreUi.tap(picker, "确定")
    }

    private fun save(list: MyReceiveAddressActivity, request: Intent, screen: AddAddressActivity) {
        Ui.click(screen.findViewById(R.id.saveBtn))
        Ui.idleUntil("saved") { Ui.lastToast() == "保存地址成功" && screen.isFinishing }
        // The finished screen's result code is passed to the list by hand, with no data intent.
        // Robolectric does not deliver results between activities it launched separately.
        shadowOf(list).receiveResult(request, shadowOf(screen).resultCode, null)
    }

    private fun edit(list: MyReceiveAddressActivity, name: String): Pair<Intent, AddAddressActivity> {
        Ui.click(StoreUi.row(StoreUi.list(list.window.decorView), name).findViewById(R.id.addressEdit))
        val request = Ui.nextStarted(list)!!
        return request to Ui.launch(AddAddressActivity::class.java, request)
    }

    @Test
    fun addressesAreAddedEditedAndDeletedWithTheRegionPicker() {
        val s = TestBackend.signIn()
        StoreUi.address(s, "李四")
        val list = StoreUi.start(MyReceiveAddressActivity::class.java) { MyReceiveAddressActivity.starter(it, 2) }
        Ui.idleUntil("list") { Ui.shows(list, "李四") }
        Ui.click(list.findViewById(R.id.addAddressBtn))
        val request = Ui.nextStarted(list)!!
        val add = Ui.launch(AddAddressActivity::class.java, request)
        // The toasts show the validation order: receiver name first, then region, then phone
        // format. Only the phone refusal is waited for, since its toast does not come at once.
        Ui.click(add.findViewById(R.id.saveBtn))
        assertEquals("收货人不能为空", Ui.lastToast())
        add.findViewById<EditText>(R.id.userName).setText("王五")
        add.findViewById<EditText>(R.id.userPhone).setText("1398765")
        add.findViewById<EditText>(R.id.detailAddress).setText("科华北路6号")
        Ui.click(add.findViewById(R.id.saveBtn))
        assertEquals("地区不能为空", Ui.lastToast())
        pickRegion(add, "四川省", "成都市", "武侯区")
        Ui.click(add.findViewById(R.id.saveBtn))
        Ui.idleUntil("refused") { Ui.lastToast() == "手机号格式不正确" }
        add.findViewById<EditText>(R.id.userPhone).setText("13987654321")
        // The picker field joins the three names with " / ", while the list shows them run
        // together in front of the detail address.
        assertEquals("四川省 / 成都市 / 武侯区", add.findViewById<TextView>(R.id.addressRegion).text.toString())
        save(list, request, add)
        Ui.idleUntil("added") { Ui.shows(list, "四川省成都市武侯区科华北路6号") && Ui.shows(list, "李四") }

        val (editRequest, edit) = edit(list, "王五")
        assertTrue(Ui.shows(edit, "编辑收货地址"))
        assertEquals("13987654321", edit.findViewById<EditText>(R.id.userPhone).text.toString())
        edit.findViewById<EditText>(R.id.userName).setText("王五一")
        pickRegion(edit, "北京市", "北京市", "海淀区")
        save(list, editRequest, edit)
        Ui.idleUntil("edited") { Ui.shows(list, "王五一") && Ui.shows(list, "北京市海淀区科华北路6号") }

        // Deleting is done from 李四's edit screen, and its result is handed back to the list the
        // same way as a save.
        val (deleteRequest, delete) = edit(list, "李四")
        StoreUi.tap(delete, "删除")
        Ui.idleUntil("deleted") { Ui.lastToast() == "删除地址成功" && delete.isFinishing }
        shadowOf(list).receiveResult(deleteRequest, shadowOf(delete).resultCode, null)
        Ui.idleUntil("one left") { !Ui.shows(list, "李四") }
        // The final check asks the server directly. It also proves the rename to 王五一 changed the
        // existing address instead of adding a second one.
        assertEquals(listOf("王五一"), StoreUi.ok { StoreUi.api.getMyAddressList(s.userId, s.token) }.map { it.name })
    }
}
