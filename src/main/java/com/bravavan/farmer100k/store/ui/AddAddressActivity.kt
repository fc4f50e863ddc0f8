/*
 * Collects a recipient name, phone, detail address, default flag and a province/city/district
 * choice, then adds or updates a delivery address through MyAddressVM. When started with an
 * existing MyAddressRsp, it prefills the form, retitles the screen and offers a delete action. The
 * region names and ids live in the view model: either showAddressInfo or the picker's onSelected
 * callback writes them, and saveAddress and the picker's preselection read them. initData has to
 * store addressInfoData before a save, because that field alone chooses update over add. The
 * observers in dataObserver handle success by setting RESULT_OK and finishing, so the launching
 * activity gets a result for ADDRESS_REQUEST_CODE.
 */
package com.bravavan.farmer100k.store.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.vm.MyAddressVM
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citypickerview.CityPickerView
import common.base.annotation.BindViewModel
import common.base.ext.Toasts
import common.base.util.LogUtil

class AddAddressActivity : BaseUIActivity() {

    companion object {
        const val TAG = "AddAddressActivity"
        const val ADDRESS_INFO = "address_info"
        const val ADDRESS_REQUEST_CODE = 200

        /**
         * Without addressInfo no extra is put, so initData reads null and the screen runs in add
         * mode. With it, the screen runs in edit mode. The result reaches act's onActivityResult
         * with request code 200.
         */
        fun starterForResult(act: Activity, addressInfo: MyAddressRsp? = null) {
            val intent = Intent(act, AddAddressActivity::class.java)
            addressInfo?.let {
                intent.putExtra(ADDRESS_INFO, it)
            }
            act.startActivityForResult(intent, ADDRESS_REQUEST_CODE)
        }
    }

    @BindViewModel
    lateinit var myAddressVM: MyAddressVM

    override fun getTitleId() = R.string.xl_add_address

    override fun getContentViewId(): Int = R.layout.activity_add_address

    override fun initView() {
        super.initView()
        // The picker is bound to this activity here, before any tap on the region field can call
        // showCityPicker.
        mPicker.init(this);
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            saveAddress()
        }
        mPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            // Names are stored for display and for preselecting the wheels next time. Ids are
            // stored because saveAddress checks them for null before sending.
            override fun onSelected(province: ProvinceBean, city: CityBean, district: DistrictBean) {
                findViewById<TextView>(R.id.addressRegion).text =
                    "${province.name} / ${city.name} / ${district.name}"
                this@AddAddressActivity.myAddressVM.apply {
                    provinceName = province.name
                    cityName = city.name
                    areaName = district.name
                    this.province = province.id
                    this.city = city.id
                    area = district.id
                }
                LogUtil.e("GXL_CITY", "province.name=${province.name}")
                LogUtil.e("GXL_CITY", "province.id=${province.id}")
                LogUtil.e("GXL_CITY", "city.name=${city.name}")
                LogUtil.e("GXL_CITY", "city.id=${city.id}")
                LogUtil.e("GXL_CITY", "district.name=${district.name}")
                LogUtil.e("GXL_CITY", "district.id=${district.id}")
                LogUtil.e("GXL_CITY", "myAddressVM.province=${this@AddAddressActivity.myAddressVM.province}")
                LogUtil.e("GXL_CITY", "myAddressVM.city=${this@AddAddressActivity.myAddressVM.city}")
                LogUtil.e("GXL_CITY", "myAddressVM.area=${this@AddAddressActivity.myAddressVM.area}")
            }

            override fun onCancel() {

            }

        })
        // Passing the current names makes the picker open on the last chosen region. On a first
        // add they are all null.
        findViewById<TextView>(R.id.addressRegion).setOnClickListener {
            showCityPicker(
                provinceName = myAddressVM.provinceName,
                cityName = myAddressVM.cityName,
                areaName = myAddressVM.areaName
            )
        }
    }

    /**
     * One picker instance is reused, and each showCityPicker call replaces its config.
     */
    private val mPicker: CityPickerView = CityPickerView()
    private fun showCityPicker(
        provinceName: String? = null,
        cityName: String? = null,
        areaName: String? = null
    ) {
        // The config is rebuilt on every open so the preselected province, city and district
        // follow the latest view-model names. PRO_CITY_DIS shows three wheels, matching the three
        // beans that onSelected receives.
        val cityConfig = CityConfig.Builder()
            .title("选择地区")
            .titleBackgroundColor("#F0F1F5")
            .confirTextColor("#FF8C2F")
            .showBackground(true)
            .visibleItemsCount(5)
            .province(provinceName)
            .city(cityName)
            .district(areaName)
            .provinceCyclic(false)
            .cityCyclic(false)
            .districtCyclic(false)
            .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
            .setCustomItemLayout(R.layout.item_city)
            .setCustomItemTextViewId(R.id.item_city_name_tv)
            .setLineColor("#EEEEEE")
            .setLineHeigh(3)
            .setShowGAT(true)
            .build()
        mPicker.setConfig(cityConfig)
        mPicker.showCityPicker()
    }

    private fun saveAddress() {
        val userName = findViewById<EditText>(R.id.userName).text.toString()
        val userPhone = findViewById<EditText>(R.id.userPhone).text.toString()
        val address = findViewById<EditText>(R.id.detailAddress).text.toString()
        // The default flag is sent as the string "1" when on and "2" when off. showAddressInfo
        // reads it back as on only when is_default equals 1.
        val isDefault =
            if (findViewById<Switch>(R.id.defaultSwitch).isChecked) "1" else "2"
        // Checks run in the order name, phone, detail address, region, and the first failure shows
        // a toast and stops, so only one message appears. isBlank also rejects whitespace-only
        // input such as "  ", but accepted text is sent untrimmed.
        if (userName.isBlank()) {
            Toasts.toast(this@AddAddressActivity, "收货人不能为空")
            return
        }
        if (userPhone.isBlank()) {
            Toasts.toast(this@AddAddressActivity, "手机号不能为空")
            return
        }
        if (address.isBlank()) {
            Toasts.toast(this@AddAddressActivity, "详细地址不能为空")
            return
        }
        LogUtil.e("GXL_CITY", "myAddressVM.province=${myAddressVM.province}")
        LogUtil.e("GXL_CITY", "myAddressVM.city=${myAddressVM.city}")
        LogUtil.e("GXL_CITY", "myAddressVM.area=${myAddressVM.area}")
        // The region check looks at the ids, not the names. In edit mode the ids were seeded from
        // the loaded address, so saving works without reopening the picker.
        if (myAddressVM.province == null || myAddressVM.city == null || myAddressVM.area == null) {
            Toasts.toast(this@AddAddressActivity, "地区不能为空")
            return
        }
        // Update or add is decided only by whether initData found an address extra. Region ids are
        // not passed here and stay in view-model state.
        if (myAddressVM.addressInfoData != null) {
            myAddressVM.updateAddress(
                tip = "更新地址中...",
                name = userName,
                mobile = userPhone,
                address = address,
                is_default = isDefault
            )
        } else {
            myAddressVM.addAddress(
                tip = "添加地址中...",
                name = userName,
                mobile = userPhone,
                address = address,
                is_default = isDefault
            )
        }
    }

    //region 接收我的收货地址
    override fun initData() {
        super.initData()
        // getParcelableExtra returns null when the extra is absent, which leaves the screen in add
        // mode.
        myAddressVM.addressInfoData = intent.getParcelableExtra(ADDRESS_INFO)
        showAddressInfo(myAddressVM.addressInfoData)
    }
    //endregion

    //region 地址保存与删除结果
    override fun dataObserver() {
        super.dataObserver()
        // Save and delete both finish with RESULT_OK, so the caller cannot tell them apart from
        // the result code alone.
        myAddressVM.addressRspData.quickObserve {
            onSuccess {
                Toasts.toast(this@AddAddressActivity, "保存地址成功")
                setResult(Activity.RESULT_OK)
                this@AddAddressActivity.finish()
            }
            // A null failure message falls back to the generic save-failed text.
            onFailure { msg ->
                Toasts.toast(this@AddAddressActivity, msg ?: "保存地址失败")
            }
            onException {
                Toasts.toast(this@AddAddressActivity, "保存地址异常")
            }
        }
        myAddressVM.deleteAddressData.quickObserve {
            onSuccess {
                Toasts.toast(this@AddAddressActivity, "删除地址成功")
                setResult(Activity.RESULT_OK)
                this@AddAddressActivity.finish()
            }
            onFailure { msg ->
                Toasts.toast(this@AddAddressActivity, msg ?: "删除地址失败")
            }
            onException {
                Toasts.toast(this@AddAddressActivity, "删除地址异常")
            }
        }
    }
    //endregion

    private fun showAddressInfo(myAddressRsp: MyAddressRsp?) {
        // For a null address nothing runs, so add mode keeps the default title and gets no delete
        // action.
        myAddressRsp?.let {
            // 修改地址title
            setUITitle("编辑收货地址")
            // 名字
            findViewById<EditText>(R.id.userName).setText(it.name)
            // 手机号
            findViewById<EditText>(R.id.userPhone).setText(it.mobile)
            // 地址
            findViewById<TextView>(R.id.addressRegion).text =
                "${it.province_name} / ${it.city_name} / ${it.area_name}"
            // 详细地址
            findViewById<EditText>(R.id.detailAddress).setText(it.address)
            // 是否默认
            findViewById<Switch>(R.id.defaultSwitch).apply {
                isChecked = (it.is_default == 1)
            }
            // 保存省市区
            myAddressVM.apply {
                provinceName = it.province_name
                cityName = it.city_name
                areaName = it.area_name
                province = it.province
                city = it.city
                area = it.area
            }
            // 右上角删除
            setRightText("删除") {
                // The delete action exists only in edit mode. deleteAddress receives just the
                // loading tip, so the address to delete must come from view-model state.
                myAddressVM.deleteAddress(
                    tip = "删除地址中..."
                )
            }
        }
    }
}
