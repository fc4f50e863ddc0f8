/*
 * Holds a date list, which defaults to a new empty ArrayList, plus two Ints that default to zero.
 */
package com.bravavan.farmer100k.home.data

data class SignInRsp(var date:List<Int> = ArrayList(),var is_sign:Int = 0,var sign_num:Int = 0){

}
