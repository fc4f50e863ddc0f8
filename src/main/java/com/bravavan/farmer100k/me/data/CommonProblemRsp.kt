/*
 * Holds one question-and-answer record; only isExpand is non-null, defaulting to false.
 */
package com.bravavan.farmer100k.me.data

data class CommonProblemRsp(
    var answer: String? = "",
    var created_at: String? = "",
    var id: Int? = 0,
    var image: String? = "",
    var question: String? = "",
    var updated_at: String? = "",
    var isExpand :Boolean = false
)
