// Backend replacement (test scope, not part of the app): home feed, news, farms, sign-in,
// rankings and the adoption orders of the farm tab.
package backend

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.temporal.IsoFields
import java.time.temporal.TemporalAdjusters

private fun BackendState.farm(id: String): JsonObject =
    farms.firstOrNull { it.s("id") == id.trim() } ?: throw Fail("基地不存在")

private fun farmInfo(farm: JsonObject) = farm.deepCopy().apply { remove("video") }

private fun BackendState.weekStart() =
    today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(zone).toInstant()

private fun BackendState.weekBonus(user: User) =
    user.bonuses.filter { it.createdAt >= weekStart() }.fold(BigDecimal.ZERO) { a, b -> a.add(b.amount) }

internal fun totalBonus(user: User) = user.bonuses.fold(BigDecimal.ZERO) { a, b -> a.add(b.amount) }

private fun BackendState.adoptedOrderRow(o: Order): Map<String, Any?> {
    val line = o.lines[0]
    return linkedMapOf(
        "buy_type" to 1, "created_at" to time(o.createdAt), "cycle" to line.product.cycle.toString(),
        "goods_num" to line.num.toString(), "first_image" to line.product.firstImage,
        "integral" to line.product.sendGold.toString(), "is_pay" to o.isPay, "logistics_num" to o.logisticsNum,
        "order_id" to o.id, "order_status" to o.status, "title" to line.product.title,
        "total_integral" to o.gold.toString(), "total_price" to BackendState.money(o.total),
        "product_spec_cn" to line.product.specCn(line.sku)
    )
}

internal fun BackendState.homeRoutes(): Map<String, Route> = mapOf(
    "getIndexData" to { _ ->
        linkedMapOf("banner" to seed.arr("banners"), "distributionGoods" to products.filter { it.type == 1 && it.isHot == 1 }.map {
            linkedMapOf(
                "product_id" to it.id, "title" to it.title, "is_hot" to it.isHot, "max_price" to BackendState.money(it.maxPrice),
                "min_price" to BackendState.money(it.minPrice), "send_integral" to it.sendIntegral.toString(),
                "send_gold" to it.sendGold.toString(), "image" to it.images.joinToString(","), "first_image" to it.firstImage,
                "sale_num" to it.saleNum
            )
        }, "integralGoods" to products.filter { it.type == 2 && it.isHot == 1 }.map { it.listRow() })
    },
    "getFarmerTotalRecord" to { _ ->
        linkedMapOf(
            "total_bonus" to BackendState.money(users.fold(BigDecimal.ZERO) { a, u -> a.add(totalBonus(u)) }),
            "total_gold" to BackendState.beans(users.fold(BigDecimal.ZERO) { a, u -> a.add(u.gold) }),
            "week_bonus" to BackendState.money(users.fold(BigDecimal.ZERO) { a, u -> a.add(weekBonus(u)) })
        )
    },
    // type 1: this week's bonus, 2: all bonuses, 3: gold beans; highest first, users with none left out
    "getBonusList" to { r ->
        val type = r.int("type") ?: 1
        val value: (User) -> BigDecimal = when (type) {
            1 -> { u -> weekBonus(u) }
            2 -> { u -> totalBonus(u) }
            3 -> { u -> u.gold }
            else -> throw Fail("榜单类型错误")
        }
        val ranked = users.map { it to value(it) }.filter { it.second.signum() > 0 }.sortedByDescending { it.second }
        val week = today().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR).toString()
        page(ranked, r.page()) { (u, v) ->
            val level = level(u)
            linkedMapOf(
                "bonus" to BackendState.money(if (type == 3) totalBonus(u) else v), "created_at" to time(u.createdAt),
                "gold_point" to BackendState.beans(u.gold), "head" to u.head, "id" to u.id.toString(), "is_enable" to "1",
                "level_id" to level.s("id"), "level_name" to level.s("level_name"), "mobile" to BackendState.mask(u.mobile),
                "nickname" to u.nickname, "status" to "1", "time" to today().toString(), "updated_at" to time(u.createdAt),
                "user_id" to u.id.toString(), "week" to week
            )
        }
    },
    "getSignData" to { r ->
        val user = auth(r)
        val month = today().withDayOfMonth(1)
        linkedMapOf(
            "date" to user.signDays.filter { it.withDayOfMonth(1) == month }.map { it.dayOfMonth },
            "is_sign" to if (today() in user.signDays) 1 else 0, "sign_num" to user.signDays.size
        )
    },
    // the reward grows with the run of consecutive days: sign_rewards[run - 1], the last one from then on
    "signInAction" to { r ->
        val user = auth(r)
        val today = today()
        if (today in user.signDays) throw Fail("今天已经签到过了")
        var run = 1
        while (today.minusDays(run.toLong()) in user.signDays) run++
        val rewards = seed.getAsJsonArray("sign_rewards")
        val reward = rewards[minOf(run, rewards.size()) - 1].asBigDecimal
        user.signDays += today
        beans(user, 1, reward, "签到奖励")
        linkedMapOf("sign_point" to reward, "sign_num" to user.signDays.size)
    },
    "getOneProductList" to { _ -> seed.arr("one_products") },
    "getStarList" to { _ -> seed.arr("stars") },
    "get100KFarmsInfo" to { _ -> seed.getAsJsonObject("farm_100k") },
    // type 0 the farms' lives, 1 the products' short videos (the live screen's tabs, in order)
    "getFarmsLive" to { r -> seed.arr("farm_lives").filter { it.i("type") == (r.int("type") ?: 0) } },
    "getFarmsLiveDetails" to { r ->
        val farm = farm(r.str("farmsId"))
        linkedMapOf("farmInfo" to farmInfo(farm), "video" to seed.arr("farm_lives").firstOrNull { it.s("farm_id") == farm.s("id") })
    },
    "getFarmsVRList" to { _ -> seed.arr("vr_farms") },
    "getWalletRewardList" to { r ->
        val user = auth(r)
        page(user.bonuses.sortedByDescending { it.createdAt }, r.page()) {
            linkedMapOf("bonus" to BackendState.money(it.amount), "created_at" to time(it.createdAt))
        }
    },
    "getNewList" to { r ->
        page(news, r.page()) {
            linkedMapOf("title" to it.s("title"), "url" to "{host}/news/" + it.s("id"), "image" to it.s("image"), "time" to it.s("time"))
        }
    },
    "applyFarmer" to { r ->
        val user = auth(r)
        if (user.farmerApplied) throw Fail("您已提交过申请，请等待审核")
        user.farmerApplied = true
        farmerApplications += user
        null
    },
    "getFarmsDetails" to { r ->
        val farm = farm(r.str("farmsId"))
        linkedMapOf("farmInfo" to farmInfo(farm), "video" to farm.getAsJsonObject("video").deepCopy().apply { addProperty("farm_id", farm.s("id")) })
    },
    "getAdoptedOrderList" to { r ->
        val user = auth(r)
        val list = orders.values.filter { it.user === user && it.kind == Kind.ADOPTED && !it.deleted }.reversed()
        page(list, r.page()) { adoptedOrderRow(it) }
    },
    "getAdoptedOrderDetail" to { r ->
        val o = order(auth(r), r.opt("order_id"), Kind.ADOPTED)
        val line = o.lines[0]
        val settled = o.status == 3
        adoptedOrderRow(o) + linkedMapOf(
            "end_at" to time(o.endAt), "goods_id" to line.product.id.toString(), "pay_at" to time(o.payAt),
            "start_at" to time(o.startAt), "sale_price" to BackendState.money(line.sku.price),
            "wait_gold_point" to (if (settled) "0" else o.gold.toString()),
            "wait_money" to BackendState.money(BigDecimal(if (settled) 0 else o.money))
        )
    },
    "cancelAdoptedOrder" to { r ->
        val o = order(auth(r), r.opt("order_id"), Kind.ADOPTED)
        cancel(o)
        null
    }
)

/** Cancels an unpaid order and puts its stock back. */
internal fun cancel(o: Order) {
    if (o.status != 1 || o.isPay != 2) throw Fail("订单当前状态不能取消")
    o.status = 4
    o.lines.forEach { it.sku.stock += it.num }
}
