/*
 * Carries one picker row between screens through a Parcel. The uri travels as its text and is
 * parsed back, and isChecked travels as an int.
 */
package com.bratalia.audioextraction.select

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * One media store row offered by the picker. path is the content uri as text, realPath the file on
 * disk. writeToParcel and the Parcel constructor keep the same field order.
 */
class SelectMediaData() : Parcelable {
    var id: Long = 0
    var path: String = ""
    var realPath: String = ""
    var uri: Uri = Uri.EMPTY
    var mimeType: String? = null
    var fileName: String? = null
    var duration: Long = 0
    var isChecked: Boolean = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        // A null string read back becomes an empty string for path and realPath, while mimeType
        // and fileName stay nullable.
        path = parcel.readString() ?: ""
        realPath = parcel.readString() ?: ""
        // A missing uri string is parsed from an empty string rather than left null.
        uri = Uri.parse(parcel.readString() ?: "")
        mimeType = parcel.readString()
        fileName = parcel.readString()
        duration = parcel.readLong()
        // isChecked is written as 1 or 0, and any nonzero int reads back as true.
        isChecked = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(path)
        parcel.writeString(realPath)
        parcel.writeString(uri.toString())
        parcel.writeString(mimeType)
        parcel.writeString(fileName)
        parcel.writeLong(duration)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that the Parcelable machinery finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<SelectMediaData> {
        override fun createFromParcel(parcel: Parcel): SelectMediaData {
            return SelectMediaData(parcel)
        }

        override fun newArray(size: Int): Array<SelectMediaData?> {
            return arrayOfNulls(size)
        }
    }
}
