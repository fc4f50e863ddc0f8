// Backend replacement (test scope, not part of the app): catalogue, cart, addresses, orders and
// payment. Paying from the wallet (type 1, with the pay password) is real; any other payment type
// is the third-party billing, whose stand-in never completes, so those orders stay unpaid.
package backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.time.Instant

private val gson = Gson()

private fun BackendState.region(id: String) = seed.getAsJsonObject("regions").get(id)?.asString ?: id

internal fun BackendState.addressJson(a: Address): Map<String, Any?> = linkedMapOf(
    "address" to a.address,
    "all_address" to listOf(region(a.province), region(a.city), region(a.area)).distinct().joinToString("") + a.address,
    "area" to a.area, "area_name" to region(a.area), "city" to a.city, "city_name" to region(a.city),
    "created_at" to time(a.createdAt), "id" to a.id, "is_default" to a.isDefault, "mobile" to a.mobile,
    "name" to a.name, "province" to a.province, "province_name" to region(a.province),
    "updated_at" to time(a.updatedAt), "user_id" to a.userId, "zip_code" to ""
)

internal fun Product.listRow(): Map<String, Any?> = linkedMapOf(
    "product_id" to id, "title" to title, "is_hot" to isHot, "max_price" to BackendState.money(maxPrice),
    "min_price" to BackendState.money(minPrice), "image" to images.joinToString(","), "first_image" to firstImage,
    "send_gold" to sendGold, "send_integral" to sendIntegral.toString(), "sale_num" to saleNum.toString(),
    "start_at" to json.s("start_at"), "end_at" to json.s("end_at"), "send_money" to sendMoney, "farm_id" to farmId
)

private fun BackendState.detail(p: Product): Map<String, Any?> = linkedMapOf(
    "id" to p.id, "title" to p.title, "sub_title" to p.json.s("sub_title"), "image" to gson.toJson(p.images),
    "first_image" to p.firstImage, "min_price" to BackendState.money(p.minPrice), "max_price" to BackendState.money(p.maxPrice),
    "send_gold" to p.sendGold, "send_integral" to p.sendIntegral.toString(), "sale_num" to p.saleNum,
    "remain_stock" to p.remainStock, "stock_unit" to p.json.s("stock_unit"), "postage" to BackendState.money(BigDecimal(p.postage)),
    "content" to p.json.s("content"), "cycle" to p.cycle.toString(),
    "start_time" to (p.json.s("start_at").takeIf { it.isNotEmpty() }
        ?.let { java.time.LocalDateTime.parse(it, BackendState.TIME).atZone(zone).toEpochSecond() } ?: 0L),
    "farm_id" to p.farmId, "contract" to p.json.s("contract")
)

private fun BackendState.orderProduct(line: OrderLine): Map<String, Any?> {
    val p = line.product
    return linkedMapOf(
        "image" to p.images.joinToString(","), "first_image" to p.firstImage, "title" to p.title,
        "cost_price" to line.sku.costPrice, "market_price" to line.sku.marketPrice, "stock" to line.sku.stock,
        "sale_stock" to p.saleNum, "postage" to BackendState.money(BigDecimal(p.postage)), "is_enable" to 1, "status" to 1,
        "product_spec_cn" to p.specCn(line.sku), "product_id" to p.id, "system_sku" to line.sku.systemSku,
        "store_name" to p.json.s("store_name"), "send_integral" to p.sendIntegral, "send_gold" to p.sendGold,
        "goods_num" to line.num, "price" to BackendState.money(line.sku.price)
    )
}

/** The goods of a goods_info JSON array of {productId, systemSku, productNum}, stock checked. */
private fun BackendState.lines(goodsInfo: String?, type: Int): List<OrderLine> {
    val items = try {
        JsonParser.parseString(goodsInfo ?: "").asJsonArray.map { it.asJsonObject }
    } catch (e: Exception) {
        throw Fail("商品信息错误")
    }
    if (items.isEmpty()) throw Fail("商品信息为空")
    val lines = items.map {
        val product = product(it.s("productId"), type)
        val sku = product.skus.firstOrNull { s -> s.systemSku == it.s("systemSku") } ?: throw Fail("商品规格不存在")
        val num = runCatching { it.get("productNum").asInt }.getOrDefault(0)
        if (num < 1) throw Fail("购买数量错误")
        OrderLine(product, sku, num)
    }
    lines.groupBy { it.sku }.forEach { (sku, same) ->
        if (same.sumOf { it.num } > sku.stock) throw Fail("${same[0].product.title}库存不足")
    }
    return lines
}

private fun postage(lines: List<OrderLine>) = lines.maxOf { it.product.postage }

private fun BackendState.preview(r: Req, type: Int): Any {
    val user = auth(r)
    val lines = lines(r.opt("goods_info"), type)
    val address = user.addresses.firstOrNull { it.isDefault == 1 } ?: user.addresses.firstOrNull()
    return linkedMapOf(
        "address_info" to address?.let { addressJson(it) }, "order_product" to lines.map { orderProduct(it) },
        "postage" to postage(lines)
    )
}

private fun BackendState.create(r: Req, kind: Kind, type: Int): Order {
    val user = auth(r)
    val lines = lines(r.opt("goods_info"), type)
    val address = user.addresses.firstOrNull { it.id.toString() == r.str("address_id") } ?: throw Fail("收货地址不存在")
    val postage = postage(lines)
    val total = lines.fold(BigDecimal(postage)) { a, l -> a.add(l.amount) }.setScale(2)
    val snapshot = Address(address.id, user.id, address.createdAt).apply {
        name = address.name; mobile = address.mobile; province = address.province; city = address.city
        area = address.area; this.address = address.address
    }
    val order = Order(newOrderId(kind), kind, user, lines, postage, total, snapshot, now().toInstant())
    lines.forEach { it.sku.stock -= it.num }
    orders[order.id] = order
    return order
}

internal fun BackendState.newOrderId(kind: Kind) = kind.prefix + now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id()

private fun BackendState.pay(r: Req, vararg kinds: Kind): Any? {
    val user = auth(r)
    val order = orders[r.str("order_id")]?.takeIf { it.user === user && it.kind in kinds && !it.deleted } ?: throw Fail("订单不存在")
    if (order.status == 5) throw Fail("订单已过期")
    if (order.status != 1 || order.isPay != 2) throw Fail("订单当前状态不能支付")
    if (order.kind == Kind.RECHARGE && r.int("type") == 1) throw Fail("充值订单不能使用余额支付")
    if (r.int("type") != 1) throw Fail("支付未完成")
    checkPayPassword(user, r.opt("pay_psd"))
    if (user.balance < order.total) throw Fail("余额不足")
    val adopted = order.kind == Kind.ADOPTED
    bill(user, order.lines[0].product.title + if (order.lines.size > 1) "等${order.lines.size}件商品" else "",
        if (adopted) 2 else 1, order.total.negate(), order)
    val now = now()
    order.isPay = 1
    order.payType = 2
    order.payAt = now.toInstant()
    order.lines.forEach { it.product.saleNum += it.num }
    user.spent = user.spent.add(order.total)
    if (adopted) {
        order.status = 2
        order.startAt = now.toInstant()
        order.endAt = now.plusDays(order.lines.maxOf { it.product.cycle }.toLong()).toInstant()
    } else {
        beans(user, 1, BigDecimal(order.gold), "购物奖励")
        beans(user, 2, BigDecimal(order.silver), "购物奖励")
    }
    return null
}

private fun BackendState.address(user: User, r: Req, existing: Address?): Any? {
    val a = existing ?: Address(id(), user.id, now().toInstant())
    val name = r.str("name")
    val mobile = r.str("mobile")
    if (name.isEmpty()) throw Fail("请填写收货人")
    checkMobile(mobile)
    if (r.str("province").isEmpty() || r.str("city").isEmpty() || r.str("area").isEmpty()) throw Fail("请选择所在地区")
    if (r.str("address").isEmpty()) throw Fail("请填写详细地址")
    a.name = name; a.mobile = mobile; a.province = r.str("province"); a.city = r.str("city"); a.area = r.str("area")
    a.address = r.str("address")
    a.updatedAt = now().toInstant()
    if (existing == null) user.addresses += a
    if (r.str("is_default") == "1" || user.addresses.size == 1) {
        user.addresses.forEach { it.isDefault = 2 }
        a.isDefault = 1
    } else {
        a.isDefault = 2
    }
    return null
}

private fun User.address(id: String) = addresses.firstOrNull { it.id.toString() == id } ?: throw Fail("收货地址不存在")

private fun BackendState.cartRow(c: CartItem): Map<String, Any?> = linkedMapOf(
    "product_id" to c.product.id, "created_at" to time(c.createdAt), "goods_id" to c.product.id.toString(), "id" to c.id,
    "image" to c.product.images.joinToString(","), "first_image" to c.product.firstImage,
    "price" to BackendState.money(c.sku.price), "title" to c.product.title, "product_num" to c.num, "status" to 1,
    "product_spec_cn" to c.product.specCn(c.sku), "system_sku" to c.sku.systemSku
)

internal fun BackendState.storeRoutes(): Map<String, Route> = mapOf(
    "getStoreSort" to { r ->
        categories.filter { r.str("product_type").isEmpty() || it.s("product_type") == r.str("product_type") }.map {
            linkedMapOf(
                "created_at" to "", "id" to it.s("id"), "image" to "{host}/static/category/${it.s("id")}.png",
                "name" to it.s("name"), "product_type" to it.s("product_type"), "sort" to it.s("sort"), "updated_at" to ""
            )
        }
    },
    // type_id "0" is the first tab: every retail product
    "getGoodsDetailsList" to { r ->
        val typeId = r.str("type_id")
        page(products.filter { it.type == 1 && (typeId == "0" || it.typeId.toString() == typeId) }, r.page()) { it.listRow() }
    },
    // type_id "0" is the "精选" tab: the hot adoption products
    "getAdoptGoodsDetailsList" to { r ->
        val typeId = r.str("type_id")
        page(products.filter { it.type == 2 && (if (typeId == "0") it.isHot == 1 else it.typeId.toString() == typeId) }, r.page()) { it.listRow() }
    },
    "getRetailGoodsDetail" to { r -> detail(product(r.opt("productId"), 1)) },
    "getAdoptedGoodsDetail" to { r -> detail(product(r.opt("productId"), 2)) },
    "getSkuSpecs" to { r ->
        val p = products.firstOrNull { it.id.toString() == r.str("productId") } ?: throw Fail("商品不存在")
        linkedMapOf(
            "productAttributeValueList" to p.specs.map { s ->
                linkedMapOf("spec_key_id" to s.id, "title" to s.title, "sub_value" to s.values.map {
                    linkedMapOf("spec_key_id" to s.id, "spec_value_id" to it.id, "title" to s.title, "value" to it.value)
                })
            },
            "skuStockList" to p.skus.map { sku ->
                linkedMapOf(
                    "id" to sku.id, "pic" to p.firstImage, "price" to BackendState.money(sku.price), "product_id" to p.id,
                    "product_spec" to sku.specIds.joinToString("#"), "product_spec_cn" to p.specCn(sku),
                    "product_spec_title" to p.specs.joinToString("#") { it.id.toString() },
                    "product_spec_title_cn" to p.specs.joinToString(";") { it.title }, "sku_code" to sku.systemSku,
                    "spData" to gson.toJson(p.specs.zip(p.specValues(sku)).map { (s, v) -> mapOf("key" to s.title, "value" to v.value) }),
                    "stock" to sku.stock, "system_sku" to sku.systemSku
                )
            }
        )
    },
    "placeOrder" to { r -> preview(r, 1) },
    "adoptedPlaceOrder" to { r -> preview(r, 2) },
    // is_cart 1: the order comes from the cart, whose entries for these goods are removed
    "createOrder" to { r ->
        val order = create(r, Kind.RETAIL, 1)
        if (r.int("is_cart") == 1) order.user.cart.removeAll { c -> order.lines.any { it.sku === c.sku } }
        linkedMapOf("order_id" to order.id)
    },
    "adoptedCreateOrder" to { r -> linkedMapOf("order_id" to create(r, Kind.ADOPTED, 2).id) },
    // is_set 2: set, 1: not set; type 2 asks about the pay password, 1 about the login password
    "isSetPwd" to { r ->
        val user = auth(r)
        val set = if (r.int("type") == 1) user.password != null else user.payPassword != null
        linkedMapOf("is_set" to if (set) 2 else 1)
    },
    "payOrder" to { r -> pay(r, Kind.RETAIL, Kind.RECHARGE) },
    "adoptedPayOrder" to { r -> pay(r, Kind.ADOPTED) },
    "queryWechatOrder" to { r ->
        val user = auth(r)
        val order = orders[r.str("order_id")]?.takeIf { it.user === user } ?: throw Fail("订单不存在")
        linkedMapOf("is_pay" to order.isPay)
    },
    "getMyAddressList" to { r ->
        val user = auth(r)
        user.addresses.sortedWith(compareBy<Address> { it.isDefault }.thenByDescending { it.id }).map { addressJson(it) }
    },
    "addAddressInfo" to { r -> auth(r).let { address(it, r, null) } },
    "updateAddressInfo" to { r -> auth(r).let { address(it, r, it.address(r.str("address_id"))) } },
    "deleteAddressInfo" to { r ->
        val user = auth(r)
        val a = user.address(r.str("address_id"))
        user.addresses.remove(a)
        if (a.isDefault == 1) user.addresses.maxByOrNull { it.id }?.isDefault = 1
        null
    },
    "getShopCartList" to { r -> auth(r).cart.reversed().map { cartRow(it) } },
    "addGood2ShopCart" to { r ->
        val user = auth(r)
        val product = product(r.opt("productId"), 1)
        val sku = product.skus.firstOrNull { it.systemSku == r.str("systemSku") } ?: throw Fail("商品规格不存在")
        val num = r.int("productNum") ?: 0
        if (num < 1) throw Fail("购买数量错误")
        val entry = user.cart.firstOrNull { it.sku === sku }
        if ((entry?.num ?: 0) + num > sku.stock) throw Fail("${product.title}库存不足")
        if (entry != null) entry.num += num else user.cart += CartItem(id(), product, sku, num, Instant.now(clock()))
        null
    },
    // cart_id is a JSON array of cart entry ids
    "deleteGood2ShopCart" to { r ->
        val user = auth(r)
        val ids = try {
            JsonParser.parseString(r.str("cart_id")).asJsonArray.map { it.asInt }
        } catch (e: Exception) {
            throw Fail("购物车参数错误")
        }
        if (!user.cart.removeAll { it.id in ids }) throw Fail("购物车商品不存在")
        null
    }
)
