/*
 * Hosts the app's four bottom-tab screens in one activity, swapping fragments in the contentBox
 * container by hiding the shown one and showing the chosen one. Every tab change, whether from a
 * tap, a long press or a view-model event, goes through the navigation listener. The listener
 * calls switchFragment with the index stored in lastFragment, then updates that index. On start
 * the activity requests storage, location and network permissions, checks for an app update and,
 * for a logged-in user, loads user data. The privacy dialog shows when privacyData emits false,
 * and declining it finishes every activity.
 */
package com.bravavan.farmer100k.home.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.ui.RegisterActivity
import com.bravavan.farmer100k.common.base.ui.BaseActivity
import com.bravavan.farmer100k.farmer.ui.FarmerFragment
import com.bravavan.farmer100k.home.dialog.PrivacyProtectDialog
import com.bravavan.farmer100k.home.vm.IndexVM
import com.bravavan.farmer100k.me.ui.MeFragment
import com.bravavan.farmer100k.me.vm.AboutUsVM
import com.bravavan.farmer100k.me.vm.MeVM
import com.bravavan.farmer100k.store.ui.StoreFragment
import com.bravavan.farmer100k.utils.UpDateAppUtil
import common.base.annotation.BindViewModel
import common.base.common.ActivityManager
import common.base.util.LogUtil
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

//首页
class MainActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Created once in initFragment and reused for the life of the activity.
     */
    private lateinit var indexFragment: IndexFragment
    private lateinit var storeFragment: StoreFragment
    private lateinit var farmerFragment: FarmerFragment
    private lateinit var meFragment: MeFragment
    /**
     * The position in this list must match the indices in changeFragment: menu_index is 0,
     * menu_store 1, menu_order 2 and menu_me 3.
     */
    private var fragmentList: MutableList<Fragment> = mutableListOf()
    /**
     * Index of the fragment now shown, which switchFragment hides before showing the new one.
     */
    private var lastFragment = 0 //用于记录上个选择的Fragment

    @BindViewModel
    lateinit var aboutUsVM: AboutUsVM

    @BindViewModel
    lateinit var meVM: MeVM

    /**
     * Lazy, so the dialog is built on first use, which is when initListener sets its listener.
     */
    private val privacyDialog: PrivacyProtectDialog by lazy { PrivacyProtectDialog(this) }

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        super.initView()
        // The permission result comes back through onRequestPermissionsResult, after the tabs have
        // already been set up.
        getStoragePermissions()
        initBottomNavigationView()
        initFragment()
    }

    override fun initListener() {
        super.initListener()
        // Both taps and selectedItemId changes made by selectMenu land in changeFragment.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener(changeFragment)

        // The answer is written to privacyTag, and refusing closes every activity through
        // ActivityManager.
        privacyDialog.setOnSelectClickListener { isAgree: Boolean ->
            aboutUsVM.privacyTag.value = isAgree
            if (!isAgree) ActivityManager.finishAll()
        }
    }

    //初始化底部导航栏
    private fun initBottomNavigationView() {

        // A null tint keeps the icons' own colors instead of the bar's default tint.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).itemIconTintList = null
        clearBottomNavigationViewToast()
    }

    //去掉系统导航栏的Toast，即导航上长按item时,会出现的信息。
    private fun clearBottomNavigationViewToast() {
        // Child 0 holds the item views, which are looked up there by their menu ids.
        val navigationBarView = findViewById<BottomNavigationView>(R.id.bottomNavigationView).getChildAt(0)
        // adb shell输入"uiautomator dump"可以获取window_dump.xml，直接查看id
        // 获取要长按的view
        val indexV = navigationBarView.findViewById<View>(R.id.menu_index)
        val storeV = navigationBarView.findViewById<View>(R.id.menu_store)
        val orderV = navigationBarView.findViewById<View>(R.id.menu_order)
        val meV = navigationBarView.findViewById<View>(R.id.menu_me)

        // 设置该view的长按事件
        indexV.setOnLongClickListener {
            // Returning true consumes the long press, so the label tooltip is not shown; the item
            // is selected as a tap would select it.
            selectMenu(R.id.menu_index);true
        }
        storeV.setOnLongClickListener {
            selectMenu(R.id.menu_store);true
        }
        orderV.setOnLongClickListener {
            selectMenu(R.id.menu_order);true
        }
        meV.setOnLongClickListener {
            // Long-pressing the me tab also opens RegisterActivity after switching to that tab.
            selectMenu(R.id.menu_me)
            RegisterActivity.starter(this)
            true }
    }

    private fun initFragment() {
        // 创建四个Fragment
        indexFragment = IndexFragment()
        storeFragment = StoreFragment()
        farmerFragment = FarmerFragment()
        meFragment = MeFragment()
        fragmentList.add(indexFragment)
        fragmentList.add(storeFragment)
        fragmentList.add(farmerFragment)
        fragmentList.add(meFragment)
        //默认界面
        lastFragment = 0
        // replace puts only the first fragment in contentBox; switchFragment adds the others the
        // first time each is chosen.
        fragmentList[0].userVisibleHint = true
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentBox, fragmentList[0])
            .show(fragmentList[0])
            .commit()
    }

    //切换 Fragment
    private fun switchFragment(lastFragment: Int, index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments are only hidden, not removed, so each keeps its state while another tab is
        // shown.
        fragmentList[lastFragment].userVisibleHint = false
        transaction.hide(fragmentList[lastFragment])
        // The isAdded check stops a double add. For example, the first switch from 0 to 2 adds
        // farmerFragment, and a later switch from 1 to 2 only shows it.
        if (!fragmentList[index].isAdded) transaction.add(R.id.contentBox, fragmentList[index])
        //不setUserVisibleHint(true)Fragment不会可见
        fragmentList[index].userVisibleHint = true
        // commitAllowingStateLoss lets the switch go through even after state is saved, for
        // example when a view-model event arrives while the activity is in the background.
        transaction.show(fragmentList[index]).commitAllowingStateLoss()
    }

    override fun initData() {
        super.initData()
        // The result arrives on updateData, which is observed in dataObserver.
        aboutUsVM.checkVersionUpdate()

        // Me data is loaded only when checkLogin reports a login.
        if (meVM.checkLogin()) meVM.getMeData()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(aboutUsVM.updateData) {
            onSuccess { updateRsp ->
                updateRsp?.let {
                    // A prompt shows only when the server version differs from the local
                    // versionCode and is_update is 1. For example, server 5 with local 4 and
                    // is_update 0 shows nothing.
                    if (it.version != aboutUsVM.versionCode && it.is_update == 1) {//版本比较
                        LogUtil.e("GXL_TEST","更新呢"+it)
                        // The version is passed both as a number and as a string, and a missing
                        // updateInformation falls back to the default text.
                        val updateResult = UpDateAppUtil.UpDataResult(
                            it.version,
                            it.version.toString(),
                            it.href,
                            it.updateInformation ?: "发现新版本,请及时更新", 1)
                        UpDateAppUtil
                            .getInstance(this@MainActivity).upApp(updateResult)
                    }
                }
            }
            onFailure {
                LogUtil.e("GXL_TEST","updateData --->检测失败 onFailure")
            }
            onException {
                LogUtil.e("GXL_TEST","updateData --->检测失败 onException e=$it")
            }
        }
        aboutUsVM.privacyData.observe(this) {
            // The dialog appears only for false; true leaves it hidden.
            if (!it) privacyDialog.show()
        }

        //跳转农场数据
        MeVM.entryFarmsList.observe(this) {
            // MeVM and IndexVM hold these LiveData at class level. Switching through selectMenu
            // keeps lastFragment in step with the bar.
            selectMenu(R.id.menu_order)
        }
        //跳转仓储数据--
        IndexVM.entryStoreFragment.observe(this) {
            selectMenu(R.id.menu_store)
        }
    }

    //底部导航栏切换监听
    private val changeFragment: BottomNavigationView.OnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menu_index -> {
                    // Choosing the tab already shown does nothing, but the listener still returns
                    // true so the tab stays selected.
                    if (lastFragment != 0) {
                        switchFragment(lastFragment, 0)
                        lastFragment = 0
                    }
                    true
                }
                R.id.menu_store -> {
                    if (lastFragment != 1) {
                        switchFragment(lastFragment, 1)
                        lastFragment = 1
                    }
                    true
                }
                R.id.menu_order -> {
                    if (lastFragment != 2) {
                        switchFragment(lastFragment, 2)
                        lastFragment = 2
                    }
                    true
                }
                R.id.menu_me -> {
                    if (lastFragment != 3) {
                        switchFragment(lastFragment, 3)
                        lastFragment = 3
                    }
                    true
                }
                else -> {
                    // Returning false for an unknown id leaves the selection unchanged.
                    false
                }
            }
        }

    private fun selectMenu(id: Int) {
        // Setting selectedItemId fires the selection listener, which does the actual switch.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = id
    }

    /**
     * 存储权限
     */
    private val perms = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, //存储
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, //定位
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
        Manifest.permission.CHANGE_WIFI_STATE, //网络状态
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE
    )

    /**
     * 存储权限
     */
    private val PERMISSION_STORAGE_CODE = 100
    //权限未通过，有可能是拒绝了，弹出框警告
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // If any permission is permanently denied, the dialog sends the user to the app settings;
        // otherwise only a toast is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //跳转设置
            AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.xl_file_upload))
                .setRationale(getString(R.string.xl_need_storage_hint_text))
                .build()
                .show()

        } else {
            // This covers a plain denial, which can be asked again on the next start.
            showToast(getString(R.string.xl_get_storage_fail_hint_text))
        }
    }
    //权限通过
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //把接过传递给我
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * A request is made only when at least one entry of perms is missing, so a device with all of
     * them granted sees no prompt.
     */
    private fun getStoragePermissions() {
        //检查权限
        if (!hasPermissions()) {
            LogUtil.e(TAG, "!hasPermissions")
            applyStoragePermissions()
        }
    }

    /**
     * 检查是否已授权
     * @return
     */
    private fun hasPermissions(): Boolean {
        // This is true only when all eight entries of perms are granted.
        return EasyPermissions.hasPermissions(this, *perms)
    }

    private fun applyStoragePermissions() {
        // The request asks for the whole array, and PERMISSION_STORAGE_CODE returns as requestCode
        // in the callbacks, where it is not read.
        EasyPermissions.requestPermissions(
            this@MainActivity,
            getString(R.string.xl_get_storage_permission_hint_text),
            PERMISSION_STORAGE_CODE,
            *perms
        )
    }

    companion object {
        private const val TAG = "MainActivity"
        fun starter(ctx: Context) {
            // Starts MainActivity with a plain intent that carries no extras or flags.
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }


}
