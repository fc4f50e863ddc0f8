/*
 * Shows a full-width bottom sheet where the user picks one value per attribute of a retail good
 * and a quantity, then confirms. show() stores the goods detail and SKU data, fills the header and
 * builds one row per attribute, each with its own wrapping list of values. Tapping a value flips
 * the isSelect flags on the shared SubValue objects, redraws that row and reruns displayGoodInfo,
 * which rebuilds the spec key and looks it up in skuStockList to pick the product id, system sku,
 * image, stock and price. The confirm button checks that state and passes it to the listener.
 */
package com.bravavan.farmer100k.store.dialog

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.QuickAdapter
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog
import com.bravavan.farmer100k.store.data.RetailGoodsDetail
import com.bravavan.farmer100k.store.data.SKUDetailResult
import com.bravavan.farmer100k.view.QuantityLayout
import common.base.ext.Toasts
import common.base.util.LogUtil
import org.json.JSONArray

class BuyGoodDialog(context: Context) : BaseAttributeDialog(context) {
    private lateinit var detail: RetailGoodsDetail
    private lateinit var sku: SKUDetailResult
    /**
     * Zero counts as "no product": the confirm button refuses it, whether it came from detail.id
     * or from a matched skuStock entry.
     */
    private var selectProductId: Int = 0
    private var selectSystemSku : String? = null

    /**
     * Never read here except to be passed back unchanged to the listener on confirm.
     */
    private var isShopCart = false

    private var skuAdapter: QuickAdapter<SKUDetailResult.ProductAttributeValue>? = null

    /**
     * Receives the product id and system sku of the matched stock entry, the chosen quantity and
     * the isShopCart flag from the last show() call.
     */
    private var buyGoodListener: ((productId: Int, systemSku: String, newNum: Int, isShopCart : Boolean) -> Unit)? = null

    fun setBuyGoodListener(listener: (productId: Int, systemSku: String, newNum: Int, isShopCart : Boolean) -> Unit) {
        buyGoodListener = listener
    }

    override fun getLayoutId() = R.layout.dialog_buy_good

    override fun initView() {
        initRecyclerView()
    }

    /**
     * Only sets up the outer attribute list; its adapter is attached later by showSKUList.
     */
    private fun initRecyclerView() {
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.skuList).layoutManager = manager
        findViewById<RecyclerView>(R.id.skuList).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.skuList).setHasFixedSize(true)
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.btnSure).setOnClickListener {
            if (selectProductId == 0) {
                Toasts.toast(context, "获取商品信息失败")
                return@setOnClickListener
            }
            // selectSystemSku is set only while every attribute has a selection that matches a
            // skuStock entry.
            if (selectSystemSku == null) {
                Toasts.toast(context, "请选择商品规格")
                return@setOnClickListener
            }
            // Only an exact zero is rejected here; the quantity widget's own bounds are not
            // checked again.
            if (findViewById<QuantityLayout>(R.id.goodNum).quantity == 0) {
                Toasts.toast(context, "数量不得小于1")
                return@setOnClickListener
            }
            buyGoodListener?.invoke(selectProductId, selectSystemSku!!, findViewById<QuantityLayout>(R.id.goodNum).quantity, isShopCart)
        }
    }

    override fun initAttribute() {
        super.initAttribute()
        // Pins the dialog to the bottom edge at full screen width.
        mGravity = Gravity.BOTTOM
        mWindowAnim = R.style.dialogWindowAnim2
        showWidth = 1f
    }

    /**
     * The fields must be assigned before displayGoodInfo and showSKUList run, because both read
     * the lateinit detail and sku.
     */
    fun show(detail : RetailGoodsDetail, sku: SKUDetailResult, isShopCart: Boolean = false) {
        show()
        this.detail = detail
        this.sku = sku
        this.selectProductId = detail.id
        this.isShopCart = isShopCart
        displayGoodInfo()
        showSKUList(sku.productAttributeValueList)
        LogUtil.e("GXL_DIALOG" , "size = ${sku.productAttributeValueList.size}")
    }

    /**
     * Derives the header from the current isSelect flags. For example, with Color set to "Red"
     * (spec_value_id 3) and Size set to "L" (id 7), the label becomes "已选: Red;L" and the key
     * "3#7" is matched against product_spec. If Size has nothing selected, the label instead lists
     * the missing title, as in "请选择 Size ".
     */
    private fun displayGoodInfo() {
        var goodPrice = "${detail.min_price}-${detail.max_price}"
        // Backslashes are stripped from the URL before it is handed to Glide.
        var goodImg = fetchImageUrl(detail.first_image, detail.image ?: "").replace("\\", "")
        var goodStock = detail.remain_stock
        val default = StringBuilder().append("请选择 ")
        val selected = StringBuilder().append("已选: ")
        val productSpec = StringBuilder()
        // Kept only while the current choice matches a stock entry (set again below).
        selectProductId = detail.id
        selectSystemSku = null

        var count = 0
        sku.productAttributeValueList.forEachIndexed { _, attribute ->
            val selectedValue = attribute.sub_value.find {
                it.isSelect
            }

            if (null != selectedValue) {
                ++count

                selected.append(selectedValue.value).append(";")
                productSpec.append(selectedValue.spec_value_id).append("#")
            } else {
                default.append(attribute.title).append(" ")
            }
        }

        // An empty attribute list also passes this test (0 == 0). In that case the trailing space
        // of "已选: " is removed and the empty key leads to the "-1" toast.
        if (count == sku.productAttributeValueList.size) {
            selected.deleteCharAt(selected.length - 1)
            findViewById<TextView>(R.id.goodType).text = selected.toString()
            if (productSpec.isNotEmpty()) {
                productSpec.deleteCharAt(productSpec.length - 1)

                LogUtil.e("GXL_DIALOG" , "productSpec = $productSpec")
                val skuStock = sku.skuStockList.find {
                    it.product_spec == productSpec.toString()
                }
                // When a stock entry matches, it overrides the product-level values. A null pic or
                // price keeps the product-level image or price range.
                if (skuStock != null) {
                    selectProductId = skuStock.product_id
                    selectSystemSku = skuStock.system_sku
                    goodImg = skuStock.pic ?: goodImg
                    goodStock = skuStock.stock
                    goodPrice = skuStock.price ?: goodPrice
                }else {
                    Toasts.toast(context, "参数错误(-2)")
                }
            }else {
                Toasts.toast(context, "参数错误(-1)")
            }
        } else {
            findViewById<TextView>(R.id.goodType).text = default.toString()
        }

        Glide.with(context).load(goodImg).placeholder(R.drawable.xl_place_holder_square_shape).error(R.drawable.xl_place_holder_square_shape).into(findViewById<ImageView>(R.id.goodImg))

        findViewById<TextView>(R.id.goodPrice).text = goodPrice
        findViewById<TextView>(R.id.goodStock).text = "剩余 $goodStock ${detail.stock_unit}"
    }

    /**
     * The adapter is created once per dialog; later show() calls only swap its data.
     */
    private fun showSKUList(list: List<SKUDetailResult.ProductAttributeValue>) {
        if (null == skuAdapter) {
            skuAdapter = object : QuickAdapter<SKUDetailResult.ProductAttributeValue>(list) {
                override fun convert(holder: VH, data: SKUDetailResult.ProductAttributeValue, position: Int) {
                    val name = holder.getView<TextView>(R.id.typeName)
                    val skuType = holder.getView<RecyclerView>(R.id.skuType)
                    name.text = data.title

                    // Each bind builds a new layout manager and adapter for that row's value list.
                    setSkuTypeList(skuType, data.sub_value)
                }

                override fun getLayoutId(viewType: Int): Int {
                    return R.layout.item_sku_list
                }
            }

            findViewById<RecyclerView>(R.id.skuList).adapter = skuAdapter
        } else {
            skuAdapter?.updateAllData(list)
        }
    }

    private fun setSkuTypeList(recyclerView: RecyclerView, list: List<SKUDetailResult.SubValue>) {
        // 给流式布局管理器设置一些参数值
        val manager = FlexboxLayoutManager(context)
        manager.flexDirection = FlexDirection.ROW // 设置主轴排列方式
        manager.flexWrap = FlexWrap.WRAP // 设置是否换行
        manager.justifyContent = JustifyContent.FLEX_START // 设置主轴对齐方式
        recyclerView.layoutManager = manager // 设置布局管理器
        val adapter = object : QuickAdapter<SKUDetailResult.SubValue>(list) {
            override fun getLayoutId(viewType: Int): Int {
                return R.layout.item_sku_type
            }

            override fun convert(holder: VH, data: SKUDetailResult.SubValue, position: Int) {
                val textView = holder.getView<TextView>(R.id.name)
                textView.text = data.value
                textView.isSelected = data.isSelect
            }
        }

        // The list here is the same SubValue list held inside sku, so the flags changed by
        // selectPosition are the ones displayGoodInfo reads right after.
        adapter.setOnItemClickListener { _, position ->
            selectPosition(list, position)
            adapter.notifyDataSetChanged()
            displayGoodInfo()
        }

        recyclerView.adapter = adapter
        adapter.updateAllData(list)
    }

    /**
     * Leaves exactly one selected value in this attribute: the tapped one is set and all others
     * are cleared.
     */
    private fun selectPosition(list: List<SKUDetailResult.SubValue>, index: Int) {
        if (index > list.size) {
            return
        }

        list.forEachIndexed { i, _ ->
            list[i].isSelect = i == index
        }
    }

    /**
     * Uses first_image when it is not blank; otherwise it parses image as a JSON array and takes
     * its first element. For example, a null first_image with image ["a.jpg","b.jpg"] gives
     * "a.jpg". A parse error or an empty array yields "".
     */
    private fun fetchImageUrl(first_image: String?, image: String): String {
        return try {
            (first_image ?: "").ifBlank {
                JSONArray(image).getString(0).apply {
                    LogUtil.e("fetchImageUrl", "fetchImageUrl=" + this)
                }
            }
        } catch (e: Exception) {
            ""
        }
    }
}
