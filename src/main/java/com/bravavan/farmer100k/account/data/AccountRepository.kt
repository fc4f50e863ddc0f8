/*
 * Forwards account actions (registration, SMS code requests and login) to the shared
 * ServiceFactory.apiService, one suspend call per method. Each method returns the service's
 * BaseResponse unchanged. The class holds no state, so any instance behaves the same, and every
 * method must be called from a coroutine.
 */
package com.bravavan.farmer100k.account.data

import com.bravavan.farmer100k.common.http.api.ServiceFactory
import com.bravavan.farmer100k.common.http.data.BaseResponse

class AccountRepository {

    suspend fun register(
        mobile: String,
        code: String,
        invite: String
    ): BaseResponse<RegisterRsp> {
        // The constant 1 is passed between mobile and code, so callers cannot choose a
        // registration type.
        return ServiceFactory.apiService.register(
            mobile,
            1,
            code,
            invite
        )
    }

    suspend fun getSmsCode(
        mobile: String,
        type: Int,
        mobile_sign: String,
        ticket: String,
        randstr: String
    ): BaseResponse<Any> {
        return ServiceFactory.apiService.getSmsCode(
            mobile,
            type,
            mobile_sign,
            ticket,
            randstr
        )
    }

    suspend fun login(
        mobile: String,
        type: Int,
        code: String,
        password: String,
        ticket: String,
        randstr: String
    ): BaseResponse<RegisterRsp> {
        return ServiceFactory.apiService.login(
            mobile,
            type,
            code,
            password,
            ticket,
            randstr
        )
    }
}
