/*
 * Pairs a number with a sign state; both Ints must be supplied.
 */
package com.bravavan.farmer100k.home.data

data class SignData(var number:Int,var signState:Int){

}
