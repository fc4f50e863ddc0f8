// Backend replacement (test scope, not part of the app): the in-memory state of FarmBackend,
// seeded from stubs/backend/seed.json, with the rules every route shares (sessions, money,
// bills, beans, order expiry and adoption settlement, paging).
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Random
import java.util.UUID

/** A refused request: answered with [code] and this message, never with a 200. */
internal class Fail(val code: Int, msg: String) : Exception(msg) {
    constructor(msg: String) : this(FAILED, msg)

    companion object {
        const val FAILED = 400
        const val NOT_LOGGED_IN = 401
        const val LOGIN_MESSAGE = "您还没有登录，请登录"
    }
}

/** The fields of one API call (query and form merged). */
internal class Req(private val fields: Map<String, String>) {
    fun opt(name: String): String? = fields[name]
    fun str(name: String): String = fields[name]?.trim() ?: ""
    fun int(name: String): Int? = fields[name]?.trim()?.toIntOrNull()
    fun page(): Int = (int("current_page") ?: 1).coerceAtLeast(1)
}

internal class SpecValue(val id: Int, val value: String)
internal class Spec(val id: Int, val title: String, val values: List<SpecValue>)
internal class Sku(
    val id: Int, val systemSku: String, val specIds: List<Int>, val price: BigDecimal,
    val marketPrice: String, val costPrice: String, var stock: Int
)

internal class Product(val json: JsonObject, val images: List<String>, val specs: List<Spec>, val skus: List<Sku>) {
    val id = json.i("id")
    val type = json.i("product_type")
    val typeId = json.i("type_id")
    val farmId = json.i("farm_id")
    val title = json.s("title")
    var isHot = json.i("is_hot")
    val postage = json.i("postage")
    val sendGold = json.i("send_gold")
    val sendIntegral = json.i("send_integral")
    val sendMoney = json.i("send_money")
    val cycle = json.i("cycle")
    var saleNum = json.i("sale_num")
    val firstImage get() = images.firstOrNull() ?: ""
    val minPrice get() = skus.minOf { it.price }
    val maxPrice get() = skus.maxOf { it.price }
    val remainStock get() = skus.sumOf { it.stock }

    fun specValues(sku: Sku) = sku.specIds.map { id -> specs.flatMap { it.values }.first { it.id == id } }
    fun specCn(sku: Sku) = specValues(sku).joinToString(";") { it.value }
}

internal enum class Kind(val prefix: String) { RETAIL("S"), ADOPTED("A"), RECHARGE("R") }

internal class OrderLine(val product: Product, val sku: Sku, val num: Int) {
    val amount: BigDecimal get() = sku.price.multiply(BigDecimal(num))
}

internal class Address(val id: Int, val userId: Int, val createdAt: Instant) {
    var name = ""; var mobile = ""; var province = ""; var city = ""; var area = ""; var address = ""
    var isDefault = 2
    var updatedAt: Instant = createdAt
}

internal class Order(
    val id: String, val kind: Kind, val user: User, val lines: List<OrderLine>, val postage: Int,
    val total: BigDecimal, val address: Address?, val createdAt: Instant
) {
    var status = 1
    var isPay = 2
    var payType = 0
    var payAt: Instant? = null
    var sendAt: Instant? = null
    var receiveAt: Instant? = null
    var logistics = ""
    var logisticsNum = ""
    var startAt: Instant? = null
    var endAt: Instant? = null
    var deleted = false
    val gold get() = lines.sumOf { it.product.sendGold * it.num }
    val silver get() = lines.sumOf { it.product.sendIntegral * it.num }
    val money get() = lines.sumOf { it.product.sendMoney * it.num }
}

internal class CartItem(val id: Int, val product: Product, val sku: Sku, var num: Int, val createdAt: Instant)
internal class BankCard(val id: Int, var bankNo: String, var subBranch: String, var bankName: String, val createdAt: Instant) {
    var updatedAt = createdAt
}

internal class Withdrawal(val id: Int, val amount: BigDecimal, val fee: BigDecimal, val bankNo: String, val createdAt: Instant) {
    var status = 1
}

/** One money move of a wallet. spend_type: 1 shop order, 2 adoption order, 3 top-up, 5 withdrawal, 6 income. */
internal class Bill(
    val id: Int, val title: String, val spendType: Int, val payType: Int, val amount: BigDecimal,
    val createdAt: Instant, val order: Order? = null, val withdrawal: Withdrawal? = null
)

internal class BeanBill(val type: Int, val point: BigDecimal, val title: String, val createdAt: Instant)
internal class Bonus(val amount: BigDecimal, val createdAt: Instant)

internal class User(val id: Int, val mobile: String, val inviteCode: String, val inviter: User?, val createdAt: Instant) {
    var password: String? = null
    var payPassword: String? = null
    var token: String? = null
    var nickname = "农友" + mobile.takeLast(4)
    var autograph = ""
    var head = ""
    var realName = ""
    var idCard = ""
    var balance: BigDecimal = BigDecimal.ZERO
    var gold: BigDecimal = BigDecimal.ZERO
    var silver: BigDecimal = BigDecimal.ZERO
    var spent: BigDecimal = BigDecimal.ZERO
    var farmerApplied = false
    var card: BankCard? = null
    val signDays = sortedSetOf<LocalDate>()
    val cart = mutableListOf<CartItem>()
    val addresses = mutableListOf<Address>()
    val bills = mutableListOf<Bill>()
    val beans = mutableListOf<BeanBill>()
    val bonuses = mutableListOf<Bonus>()
    val withdrawals = mutableListOf<Withdrawal>()
}

internal class SmsCode(val code: String, val expires: Instant)

internal class BackendState(val seed: JsonObject, val clock: () -> Clock) {
    val zone: ZoneId = ZoneId.of(seed.s("time_zone"))
    val pageSize = seed.i("page_size")
    val feeRate = BigDecimal(seed.s("withdraw_fee_rate"))
    private val random = Random()
    private var nextId = 1000

    val categories = seed.arr("categories")
    val farms = seed.arr("farms")
    val news = seed.arr("news")
    val articles = seed.arr("articles")
    val products: List<Product> = seed.arr("goods").map { product(it) }
    val users = mutableListOf<User>()
    val orders = linkedMapOf<String, Order>()
    val sms = mutableMapOf<String, SmsCode>()
    val farmerApplications = mutableListOf<User>()
    val businessForms = mutableListOf<Pair<User, String>>()

    init {
        for (u in seed.arr("users")) {
            val user = newUser(u.s("mobile"), null)
            user.password = hash(u.s("password"))
            if (u.has("pay_password")) user.payPassword = hash(u.s("pay_password"))
            user.nickname = u.s("nickname")
            if (u.has("autograph")) user.autograph = u.s("autograph")
            user.balance = BigDecimal(u.s("balance")).setScale(2)
            user.gold = BigDecimal(u.s("gold"))
            user.silver = BigDecimal(u.s("silver"))
            u.arr("bonuses").forEach {
                user.bonuses += Bonus(BigDecimal(it.s("bonus")), now().minusDays(it.i("days_ago").toLong()).toInstant())
            }
        }
    }

    private fun product(o: JsonObject): Product {
        val specs = o.arr("specs").map { s ->
            Spec(s.i("id"), s.s("title"), s.arr("values").map { SpecValue(it.i("id"), it.s("value")) })
        }
        val skus = o.arr("skus").map {
            Sku(it.i("id"), it.s("sku"), it.getAsJsonArray("spec").map { v -> v.asInt }, BigDecimal(it.s("price")),
                it.s("market_price"), it.s("cost_price"), it.i("stock"))
        }
        val images = o.getAsJsonArray("images").map { "{host}/static/" + it.asString }
        return Product(o, images, specs, skus)
    }

    fun id() = ++nextId
    fun now(): ZonedDateTime = ZonedDateTime.now(clock()).withZoneSameInstant(zone)
    fun today(): LocalDate = now().toLocalDate()
    fun time(i: Instant?): String = i?.atZone(zone)?.format(TIME) ?: ""

    fun newUser(mobile: String, inviter: User?): User {
        var code: String
        do {
            code = (1..6).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")
        } while (users.any { it.inviteCode == code })
        return User(id(), mobile, code, inviter, now().toInstant()).also { users += it }
    }

    fun newSmsCode() = String.format("%06d", random.nextInt(1_000_000))
    fun newToken(): String = UUID.randomUUID().toString().replace("-", "")
    fun userByMobile(mobile: String) = users.firstOrNull { it.mobile == mobile }

    /** The user that user_id and token name, or the not-logged-in failure. */
    fun auth(r: Req): User {
        val user = users.firstOrNull { it.id.toString() == r.str("user_id") }
        if (user == null || user.token == null || user.token != r.str("token")) {
            throw Fail(Fail.NOT_LOGGED_IN, Fail.LOGIN_MESSAGE)
        }
        return user
    }

    fun checkSms(mobile: String, type: Int, code: String) {
        val key = "$mobile#$type"
        val issued = sms[key]
        if (issued == null || issued.expires.isBefore(now().toInstant())) throw Fail("验证码已失效，请重新获取")
        if (issued.code != code) throw Fail("验证码错误")
        sms.remove(key)
    }

    fun checkPayPassword(user: User, password: String?) {
        if (user.payPassword == null) throw Fail("请先设置支付密码")
        if (password == null || hash(password) != user.payPassword) throw Fail("支付密码错误")
    }

    fun product(id: String?, type: Int): Product =
        products.firstOrNull { it.id.toString() == id?.trim() && it.type == type } ?: throw Fail("商品不存在")

    fun level(user: User): JsonObject {
        val levels = seed.arr("member_levels")
        return levels.lastOrNull { user.gold >= BigDecimal(it.i("min_point")) } ?: levels.first()
    }

    /** Moves [amount] (negative for spending) through the wallet and records the bill. */
    fun bill(user: User, title: String, spendType: Int, amount: BigDecimal, order: Order? = null, withdrawal: Withdrawal? = null) {
        user.balance = user.balance.add(amount).setScale(2, RoundingMode.HALF_UP)
        val payType = if (spendType == 3) 1 else 2
        user.bills += Bill(id(), title, spendType, payType, amount.abs(), now().toInstant(), order, withdrawal)
    }

    /** Adds gold (type 1) or silver (type 2) beans and records them. */
    fun beans(user: User, type: Int, point: BigDecimal, title: String) {
        if (point.signum() == 0) return
        if (type == 1) user.gold = user.gold.add(point) else user.silver = user.silver.add(point)
        user.beans += BeanBill(type, point, title, now().toInstant())
    }

    /** Expires unpaid orders (their stock goes back) and settles adoptions whose cycle has ended. */
    fun sweep() {
        val now = now().toInstant()
        val expireAfter = seed.i("order_expire_minutes").toLong() * 60
        for (order in orders.values) {
            if (order.status == 1 && order.isPay == 2 && order.createdAt.plusSeconds(expireAfter) <= now) {
                order.status = 5
                order.lines.forEach { it.sku.stock += it.num }
            }
            val end = order.endAt
            if (order.kind == Kind.ADOPTED && order.status == 2 && end != null && end <= now) {
                order.status = 3
                val money = BigDecimal(order.money).setScale(2)
                if (money.signum() > 0) {
                    bill(order.user, "认养收益 ${order.lines[0].product.title}", 6, money, order)
                    order.user.bonuses += Bonus(money, now)
                }
                beans(order.user, 1, BigDecimal(order.gold), "认养奖励 ${order.lines[0].product.title}")
            }
        }
    }

    fun order(user: User, id: String?, kind: Kind): Order {
        val order = orders[id?.trim() ?: ""]
        if (order == null || order.user !== user || order.kind != kind || order.deleted) throw Fail("订单不存在")
        return order
    }

    /** One page of [items] with the paging fields the app's list answers carry. */
    fun <T> page(items: List<T>, page: Int, row: (T) -> Any?): Map<String, Any?> {
        val start = ((page - 1) * pageSize).coerceAtMost(items.size)
        val end = (start + pageSize).coerceAtMost(items.size)
        return linkedMapOf(
            "count" to items.size, "curPage" to page, "data" to items.subList(start, end).map(row),
            "end" to end, "pageSize" to pageSize, "start" to start
        )
    }

    companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

        fun hash(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        fun money(value: BigDecimal): String = value.setScale(2, RoundingMode.HALF_UP).toPlainString()
        fun beans(value: BigDecimal): String = value.stripTrailingZeros().toPlainString()
        fun mask(mobile: String) = if (mobile.length == 11) mobile.take(3) + "****" + mobile.takeLast(4) else mobile
    }
}

internal fun JsonObject.s(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""
internal fun JsonObject.i(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
internal fun JsonObject.arr(name: String): List<JsonObject> =
    (get(name) as? JsonArray)?.map { it.asJsonObject } ?: emptyList()
