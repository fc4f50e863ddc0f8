// Backend replacement (test scope, not part of the app): SMS codes, register and login.
package backend

import java.math.BigDecimal

internal typealias Route = (Req) -> Any?

private val MOBILE = Regex("^1\\d{10}$")

internal fun checkMobile(mobile: String) {
    if (!MOBILE.matches(mobile)) throw Fail("手机号格式不正确")
}

private fun BackendState.session(user: User): Any {
    user.token = newToken()
    return linkedMapOf("user_id" to user.id.toString(), "token" to user.token)
}

/** SMS code types: 1 register, 2 login, 3 change the login password, 4 set the pay password. */
internal fun BackendState.accountRoutes(smsGateway: (mobile: String, type: Int, code: String) -> Unit): Map<String, Route> = mapOf(
    "getSmsCode" to { r ->
        val mobile = r.str("mobile")
        val type = r.int("type") ?: 0
        checkMobile(mobile)
        if (type !in 1..4) throw Fail("验证码类型错误")
        val registered = userByMobile(mobile) != null
        if (type == 1 && registered) throw Fail("该手机号已注册")
        if (type != 1 && !registered) throw Fail("该手机号未注册")
        val code = newSmsCode()
        sms["$mobile#$type"] = SmsCode(code, now().plusMinutes(5).toInstant())
        smsGateway(mobile, type, code)
        null
    },
    "register" to { r ->
        val mobile = r.str("mobile")
        checkMobile(mobile)
        if (userByMobile(mobile) != null) throw Fail("该手机号已注册")
        val invite = r.str("invite")
        val inviter = if (invite.isEmpty()) null else {
            users.firstOrNull { it.inviteCode.equals(invite, ignoreCase = true) } ?: throw Fail("邀请码不存在")
        }
        checkSms(mobile, 1, r.str("code"))
        val user = newUser(mobile, inviter)
        inviter?.let { beans(it, 1, BigDecimal(seed.i("invite_reward_gold")), "邀请好友 ${BackendState.mask(mobile)}") }
        session(user)
    },
    "login" to { r ->
        val mobile = r.str("mobile")
        val user = userByMobile(mobile) ?: throw Fail("该手机号未注册")
        when (r.int("type")) {
            1 -> checkSms(mobile, 2, r.str("code"))
            2 -> {
                val password = user.password ?: throw Fail("未设置登录密码，请使用验证码登录")
                if (BackendState.hash(r.str("password")) != password) throw Fail("密码错误")
            }
            else -> throw Fail("登录方式错误")
        }
        session(user)
    }
)
