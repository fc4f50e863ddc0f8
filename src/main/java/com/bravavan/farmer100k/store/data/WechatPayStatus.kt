/*
 * Wraps a single Int, is_pay, with no default, so it must be supplied on construction.
 */
package com.bravavan.farmer100k.store.data

data class WechatPayStatus(
    var is_pay: Int,
)
