/*
 * Wraps a list of AccountRecordResult entries, one per saved account.
 */
package com.bravavan.farmer100k.account.data

data class AccountRecordListResult(
    /**
     * 账号列表
     */
    var accountList: List<AccountRecordResult>
)
