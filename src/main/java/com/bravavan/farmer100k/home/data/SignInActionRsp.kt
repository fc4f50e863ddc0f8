/*
 * Holds a Float sign_point and an Int sign_num, both defaulting to zero.
 */
package com.bravavan.farmer100k.home.data

data class SignInActionRsp(var sign_point:Float = 0.0f,var sign_num:Int = 0){
}
