/*
 * Holds one address record that Android can pass between components through a Parcel.
 * writeToParcel flattens all seventeen fields in a fixed order, and CREATOR.createFromParcel
 * rebuilds an instance by reading them back in that same order, so the two methods must always
 * change together.
 */
package com.bravavan.farmer100k.store.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Every parameter has a default, so an instance can be built with no arguments. The string fields
 * accept null, which createFromParcel can pass when a null was written.
 */
data class MyAddressRsp(
    var address: String? = "",
    var all_address: String? = "",
    var area: String? = "",
    var area_name: String? = "",
    var city: String? = "",
    var city_name: String? = "",
    var created_at: String? = "",
    var id: Int = 0,
    var is_default: Int = 0,
    var mobile: String? = "",
    var name: String? = "",
    var province: String? = "",
    var province_name: String? = "",
    var updated_at: String? = "",
    var user_id: Int = 0,
    var zip_code: String? = "",
    var isSelect:Boolean = false,
) : Parcelable {

    /**
     * A new field needs its write and its read at the same position. Otherwise every later value
     * is read from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(all_address)
        parcel.writeString(area)
        parcel.writeString(area_name)
        parcel.writeString(city)
        parcel.writeString(city_name)
        parcel.writeString(created_at)
        parcel.writeInt(id)
        parcel.writeInt(is_default)
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(province)
        parcel.writeString(province_name)
        parcel.writeString(updated_at)
        parcel.writeInt(user_id)
        parcel.writeString(zip_code)
        // A Parcel has no plain boolean write here, so the flag goes out as an Int. It comes back
        // true for any nonzero value, so 1 gives true and 0 gives false.
        parcel.writeInt(if (isSelect) 1 else 0)
    }

    /**
     * Returning zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<MyAddressRsp> {
        override fun createFromParcel(parcel: Parcel): MyAddressRsp {
            // Reads fields in the same order writeToParcel writes them
            return MyAddressRsp(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        /**
         * Each slot starts as null, so a size of 3 yields [null, null, null].
         */
        override fun newArray(size: Int): Array<MyAddressRsp?> {
            return arrayOfNulls(size)
        }
    }


}
