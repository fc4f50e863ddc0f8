/*
 * Holds three nullable string totals that default to empty strings.
 */
package com.bravavan.farmer100k.home.data

data class FarmerTotalRecordRsp(
    var total_bonus: String?="",
    var total_gold: String?="",
    var week_bonus: String?="",
)
