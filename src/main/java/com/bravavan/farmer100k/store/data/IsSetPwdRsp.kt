/*
 * Wraps a single integer flag, is_set, in a response record.
 */
package com.bravavan.farmer100k.store.data

data class IsSetPwdRsp(
    var is_set: Int
)
