/*
 * Carries ten nullable text fields and implements Parcelable by hand, so the object can be put
 * into a Bundle or Intent. writeToParcel writes the fields in constructor order, and CREATOR
 * rebuilds the object by reading them back in that same order.
 */
package com.bravavan.farmer100k.home.data

import android.os.Parcel
import android.os.Parcelable

data class Farms100KInfoRsp(
    var contacts: String? ="",
    var created_at: String?="",
    var equity: String?="",
    var id: String?="",
    var image: String?="",
    var is_what: String?="",
    var mobile: String? ="",
    var summary: String? ="",
    var talking_skill: String? ="",
    var updated_at: String?=""
):Parcelable{
    /**
     * The write order must match the constructor argument order used by createFromParcel.
     * Reordering either side shifts values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contacts)
        parcel.writeString(created_at)
        parcel.writeString(equity)
        parcel.writeString(id)
        parcel.writeString(image)
        parcel.writeString(is_what)
        parcel.writeString(mobile)
        parcel.writeString(summary)
        parcel.writeString(talking_skill)
        parcel.writeString(updated_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Farms100KInfoRsp> {
        // Fields are read in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): Farms100KInfoRsp {
            return Farms100KInfoRsp(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * The platform calls this to build typed arrays when unparceling arrays of this type.
         * Every slot starts as null.
         */
        override fun newArray(size: Int): Array<Farms100KInfoRsp?> {
            return arrayOfNulls(size)
        }
    }
}
