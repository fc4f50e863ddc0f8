/*
 * Holds a product's attribute groups with their values plus a list of stock entries, as mutable
 * data classes whose fields all have defaults.
 */
package com.bravavan.farmer100k.store.data

/**
 * Both lists default to empty rather than null.
 */
data class SKUDetailResult(
    var productAttributeValueList: MutableList<ProductAttributeValue> = ArrayList(),
    var skuStockList: MutableList<SkuStock> = ArrayList(),
) {
    data class ProductAttributeValue(
        var spec_key_id: Int = 0,
        var sub_value: MutableList<SubValue> = ArrayList(),
        var title: String? = "",
    )

    /**
     * isSelect starts false and is a var, so selection can change in place.
     */
    data class SubValue(
        var spec_key_id: Int = 0,
        var spec_value_id: Int = 0,
        var title: String? = "",
        var value: String? = "",
        var isSelect: Boolean = false
    )

    /**
     * price is a nullable String, while stock is an Int defaulting to zero.
     */
    data class SkuStock(
        var id: Int = 0,
        var pic: String? = "",
        var price: String? = "",
        var product_id: Int = 0,
        var product_spec: String? = "",
        var product_spec_cn: String? = "",
        var product_spec_title: String? = "",
        var product_spec_title_cn: String? = "",
        var sku_code: String? = "",
        var spData: String? = "",
        var stock: Int = 0,
        var system_sku: String? = ""
    )

}
