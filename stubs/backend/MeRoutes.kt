// Backend replacement (test scope, not part of the app): profile, shop orders, wallet, bills,
// beans, withdrawals, bank card, passwords, certification, team, promotion and app settings.
package backend

import java.math.BigDecimal
import java.math.RoundingMode

private val ID_CARD = Regex("^\\d{17}[\\dXx]$")
private val BANK_NO = Regex("^\\d{12,19}$")
private val PAY_PASSWORD = Regex("^\\d{6}$")

private fun BackendState.storeOrderRow(o: Order): Map<String, Any?> = linkedMapOf(
    "created_at" to time(o.createdAt), "get_integral" to o.silver.toString(), "gold_point" to o.gold.toString(),
    "goods" to goods(o), "id" to o.id, "is_pay" to o.isPay, "logistics" to o.logistics, "logistics_num" to o.logisticsNum,
    "order_id" to o.id, "order_status" to o.status, "pay_at" to time(o.payAt), "pay_price" to BackendState.money(o.total),
    "pay_type" to o.payType.toString(), "postage" to BackendState.money(BigDecimal(o.postage)),
    "receive_address" to o.address?.let { addressJson(it)["all_address"] }, "receive_at" to time(o.receiveAt),
    "receive_mobile" to o.address?.mobile, "receive_name" to o.address?.name, "send_at" to time(o.sendAt),
    "spend_type" to "1", "store_name" to o.lines[0].product.json.s("store_name"), "title" to o.lines[0].product.title,
    "updated_at" to time(o.payAt ?: o.createdAt), "user_id" to o.user.id.toString()
)

private fun goods(o: Order) = o.lines.map {
    linkedMapOf(
        "first_image" to it.product.firstImage, "goods_num" to it.num.toString(), "image" to it.product.images.joinToString(","),
        "sale_price" to BackendState.money(it.sku.price), "title" to it.product.title
    )
}

private fun BackendState.billRow(b: Bill): Map<String, Any?> = linkedMapOf(
    "title" to b.title, "created_at" to time(b.createdAt), "pay_at" to time(b.createdAt),
    "goods_info" to b.order?.let { if (it.lines.isEmpty()) null else goods(it) }, "id" to b.id.toString(),
    "is_pay" to (b.order?.isPay ?: 1).toString(), "order_id" to (b.order?.id ?: b.withdrawal?.let { "W${it.id}" } ?: ""),
    "order_status" to (b.order?.status ?: b.withdrawal?.status ?: 3), "pay_price" to BackendState.money(b.amount),
    "spend_type" to b.spendType, "pay_type" to b.payType
)

private fun BackendState.cardRow(user: User, c: BankCard): Map<String, Any?> = linkedMapOf(
    "bank_name" to c.bankName, "bank_no" to c.bankNo, "bank_type" to "储蓄卡", "created_at" to time(c.createdAt),
    "id" to c.id, "updated_at" to time(c.updatedAt), "user_id" to user.id, "bank_sub_branch" to c.subBranch
)

private fun BackendState.bankName(no: String) =
    seed.getAsJsonObject("bank_bins").entrySet().firstOrNull { no.startsWith(it.key) }?.value?.asString ?: "银行卡"

private fun BackendState.card(user: User, r: Req): BankCard {
    val card = user.card
    if (card == null || card.id.toString() != r.str("bank_id")) throw Fail("银行卡不存在")
    return card
}

private fun checkCard(r: Req) {
    if (!BANK_NO.matches(r.str("bank_no"))) throw Fail("银行卡号格式不正确")
    if (r.str("bank_sub_branch").isEmpty()) throw Fail("请填写开户支行")
}

private fun BackendState.shopOrder(r: Req) = order(auth(r), r.opt("order_id"), Kind.RETAIL)

/** Issued object-storage credentials: access key id to (security token, expiry). */
internal class OssKey(val secret: String, val token: String, val expires: java.time.Instant)

internal fun BackendState.meRoutes(ossKeys: MutableMap<String, OssKey>): Map<String, Route> = mapOf(
    "getUserData" to { r ->
        val u = auth(r)
        val level = level(u)
        val next = seed.arr("member_levels").firstOrNull { it.i("min_point") > level.i("min_point") } ?: level
        linkedMapOf(
            "amonut" to u.balance.toDouble(), "autograph" to u.autograph,
            "card" to if (u.idCard.isEmpty()) "" else u.idCard.take(3) + "***********" + u.idCard.takeLast(4),
            "card_back" to "", "card_straight" to "", "gold_point" to u.gold.toDouble(), "head" to u.head,
            "invite_code" to u.inviteCode, "invite_num" to users.count { it.inviter === u },
            "is_vip" to if (level.i("level") > 1) 1 else 0, "level_discount" to level.s("level_discount"),
            "level_name" to level.s("level_name"), "level" to level.s("level"), "level_privileges" to level.s("level_privileges"),
            "mobile" to u.mobile, "name" to u.realName, "netx_level_privileges" to next.s("level_privileges"),
            "nickname" to u.nickname, "profit" to totalBonus(u).toDouble(),
            // what is still to spend for the level's task (MyLevelActivity shows spent/target and this)
            "rebate_condition" to BigDecimal(level.i("rebate_condition")).subtract(u.spent).max(BigDecimal.ZERO).toInt()
        )
    },
    // order_status: 1 all, 2 to pay, 3 to ship, 4 to receive, 5 received
    "getStoreOrderList" to { r ->
        val user = auth(r)
        val filter: (Order) -> Boolean = when (r.str("order_status")) {
            "2" -> { o -> o.status == 1 && o.isPay == 2 }
            "3" -> { o -> o.status == 1 && o.isPay == 1 }
            "4" -> { o -> o.status == 2 }
            "5" -> { o -> o.status == 3 }
            else -> { _ -> true }
        }
        val list = orders.values.filter { it.user === user && it.kind == Kind.RETAIL && !it.deleted && filter(it) }.reversed()
        page(list, r.page()) { storeOrderRow(it) }
    },
    "cancelOrder" to { r -> cancel(shopOrder(r)); null },
    "deleteOrder" to { r ->
        val o = shopOrder(r)
        if (o.status != 4 && o.status != 5) throw Fail("只能删除已取消或已过期的订单")
        o.deleted = true
        null
    },
    "sureOrder" to { r ->
        val o = shopOrder(r)
        if (o.status != 2) throw Fail("订单还未发货")
        o.status = 3
        o.receiveAt = now().toInstant()
        null
    },
    "getPromotionArticlesType" to { r -> auth(r); seed.arr("article_types") },
    "getPromotionArticlesList" to { r -> auth(r); articles.filter { it.s("type_id") == r.str("type_id") } },
    "getPromotionPosterList" to { r -> auth(r); seed.arr("posters") },
    "getPromotionArticlesDetails" to { r ->
        auth(r)
        val article = articles.firstOrNull { it.s("id") == r.str("article_id") } ?: throw Fail("文章不存在")
        article.addProperty("click_num", article.i("click_num") + 1)
        article.deepCopy().apply { addProperty("is_delete", 0) }
    },
    "getMyWallet" to { r ->
        val u = auth(r)
        linkedMapOf("amount" to BackendState.money(u.balance), "gold_point" to BackendState.beans(u.gold), "silver_point" to BackendState.beans(u.silver))
    },
    // a top-up order, paid through the third-party billing only
    "getRechargeOrder" to { r ->
        val user = auth(r)
        val money = r.int("money") ?: 0
        if (money !in 1..50000) throw Fail("充值金额需在1-50000元之间")
        val order = Order(newOrderId(Kind.RECHARGE), Kind.RECHARGE, user, emptyList(), 0, BigDecimal(money).setScale(2), null, now().toInstant())
        orders[order.id] = order
        linkedMapOf("order_id" to order.id)
    },
    // type 1: with the old password, 2: with the SMS code of type 3
    "changeLoginPwd" to { r ->
        val user = auth(r)
        val password = r.str("new_passwd")
        if (password.length !in 6..20) throw Fail("密码长度为6-20位")
        if (password != r.str("confirm_passwd")) throw Fail("两次输入的密码不一致")
        when (r.int("type")) {
            1 -> {
                val old = user.password ?: throw Fail("未设置登录密码，请使用验证码修改")
                if (BackendState.hash(r.str("passwd")) != old) throw Fail("原密码错误")
            }
            2 -> checkSms(user.mobile, 3, r.str("code"))
            else -> throw Fail("修改方式错误")
        }
        user.password = BackendState.hash(password)
        null
    },
    "certification" to { r ->
        val user = auth(r)
        if (user.realName.isNotEmpty()) throw Fail("您已完成实名认证")
        val password = user.password ?: throw Fail("请先设置登录密码")
        if (r.str("name").isEmpty()) throw Fail("请填写真实姓名")
        if (!ID_CARD.matches(r.str("card"))) throw Fail("身份证号格式不正确")
        if (!BANK_NO.matches(r.str("bank"))) throw Fail("银行卡号格式不正确")
        if (BackendState.hash(r.str("passwd")) != password) throw Fail("登录密码错误")
        user.realName = r.str("name")
        user.idCard = r.str("card").uppercase()
        null
    },
    "changePayPwd" to { r ->
        val user = auth(r)
        val password = r.str("passwd")
        if (!PAY_PASSWORD.matches(password)) throw Fail("支付密码为6位数字")
        if (password != r.str("confirm_passwd")) throw Fail("两次输入的密码不一致")
        checkSms(user.mobile, 4, r.str("code"))
        user.payPassword = BackendState.hash(password)
        null
    },
    "isCertification" to { r -> auth(r); linkedMapOf("is_pay" to seed.i("certification_pay")) },
    "addBankCard" to { r ->
        val user = auth(r)
        if (user.realName.isEmpty()) throw Fail("请先完成实名认证")
        if (user.card != null) throw Fail("您已绑定银行卡")
        checkCard(r)
        user.card = BankCard(id(), r.str("bank_no"), r.str("bank_sub_branch"), bankName(r.str("bank_no")), now().toInstant())
        null
    },
    // no card yet: success without params
    "getBankCardInfo" to { r -> val user = auth(r); user.card?.let { cardRow(user, it) } },
    "updateBankCardInfo" to { r ->
        val user = auth(r)
        val card = card(user, r)
        checkCard(r)
        card.bankNo = r.str("bank_no")
        card.subBranch = r.str("bank_sub_branch")
        card.bankName = bankName(card.bankNo)
        card.updatedAt = now().toInstant()
        null
    },
    "deleteBankCardInfo" to { r -> val user = auth(r); card(user, r); user.card = null; null },
    "getAgreement" to { _ -> seed.getAsJsonObject("agreement") },
    "versionUpdate" to { _ ->
        val v = seed.getAsJsonObject("app_version")
        linkedMapOf(
            "version" to v.i("version"), "is_update" to v.i("is_update"), "href" to "{host}/download/" + v.s("file"),
            "updateInformation" to v.s("information")
        )
    },
    // amount is what leaves the wallet, the fee included (the app sends amount × (1 + rate));
    // the card receives amount / (1 + rate)
    "userWithdraw" to { r ->
        val user = auth(r)
        checkPayPassword(user, r.opt("pay_passwd"))
        val card = card(user, r)
        val amount = r.str("amount").toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)
        if (amount == null || amount.signum() <= 0) throw Fail("提现金额错误")
        if (amount > user.balance) throw Fail("余额不足")
        val net = amount.divide(BigDecimal.ONE.add(feeRate), 2, RoundingMode.HALF_UP)
        val withdrawal = Withdrawal(id(), net, amount.subtract(net), card.bankNo, now().toInstant())
        user.withdrawals += withdrawal
        bill(user, "提现到${card.bankName}(${card.bankNo.takeLast(4)})", 5, amount.negate(), withdrawal = withdrawal)
        null
    },
    "getWalletDetailsList" to { r -> val user = auth(r); page(user.bills.reversed(), r.page()) { billRow(it) } },
    "getBillDetails" to { r ->
        val user = auth(r)
        billRow(user.bills.firstOrNull { it.id.toString() == r.str("id") } ?: throw Fail("账单不存在"))
    },
    // type 1 gold beans, 2 silver beans
    "getBeanList" to { r ->
        val user = auth(r)
        val type = r.int("type") ?: 1
        page(user.beans.filter { it.type == type }.reversed(), r.page()) {
            linkedMapOf(
                "head" to user.head, "created_at" to time(it.createdAt), "point" to BackendState.beans(it.point),
                "user_id" to user.id.toString(), "title" to it.title, "point_type" to it.type.toString()
            )
        }
    },
    "getCommonProblemList" to { r -> auth(r); seed.arr("faq") },
    "setNickName" to { r ->
        val user = auth(r)
        val nickname = r.str("nickname")
        if (nickname.isEmpty()) throw Fail("昵称不能为空")
        if (nickname.length > 16) throw Fail("昵称不能超过16个字")
        if (r.str("autograph").length > 50) throw Fail("签名不能超过50个字")
        user.nickname = nickname
        user.autograph = r.str("autograph")
        null
    },
    "getPromotionDetailsList" to { r ->
        val user = auth(r)
        page(users.filter { it.inviter === user }.reversed(), r.page()) {
            linkedMapOf(
                "card" to if (it.realName.isEmpty()) "未实名" else "已实名", "created_at" to time(it.createdAt),
                "head" to it.head, "mobile" to BackendState.mask(it.mobile), "nickname" to it.nickname
            )
        }
    },
    "getLevelList" to { _ -> seed.arr("member_levels") },
    "businessWork" to { r ->
        val user = auth(r)
        if (r.str("nickname").isEmpty() || r.str("autograph").isEmpty() || r.str("idea").isEmpty()) throw Fail("请填写完整的合作信息")
        businessForms += user to "${r.str("nickname")} ${r.str("autograph")} ${r.str("idea")}"
        null
    },
    // short-lived upload credentials for the object storage that this replacement also serves
    "getAliOssConfig" to { r ->
        auth(r)
        val oss = seed.getAsJsonObject("oss")
        val keyId = "STS." + newToken().take(16)
        val key = OssKey(newToken(), newToken(), now().plusSeconds(oss.i("expire_seconds").toLong()).toInstant())
        ossKeys[keyId] = key
        linkedMapOf(
            "AccessKeyId" to keyId, "AccessKeySecret" to key.secret, "Bucket" to oss.s("bucket"), "Endpoint" to "{host}",
            "Expiration" to oss.i("expire_seconds"), "Region" to oss.s("region"), "SecurityToken" to key.token,
            "StatusCode" to 200, "dir" to oss.s("dir"), "host" to "{host}/" + oss.s("bucket")
        )
    },
    "uploadUserHead" to { r ->
        val user = auth(r)
        if (r.str("head").isEmpty()) throw Fail("头像地址为空")
        user.head = r.str("head")
        null
    },
    "getWithdrawalRecordList" to { r ->
        val user = auth(r)
        page(user.withdrawals.reversed(), r.page()) {
            linkedMapOf(
                "created_at" to time(it.createdAt), "id" to it.id.toString(), "is_pay" to 1, "order_status" to it.status,
                "pay_at" to time(it.createdAt), "pay_price" to BackendState.money(it.amount),
                "title" to "提现(手续费${BackendState.money(it.fee)}元)"
            )
        }
    },
    // the task of a level: spend its rebate_condition in total
    "getTaskStatus" to { r ->
        val user = auth(r)
        linkedMapOf("is_finish" to if (user.spent >= BigDecimal(level(user).i("rebate_condition"))) 1 else 0, "total_money" to user.spent.toInt())
    }
)
