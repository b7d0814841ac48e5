/*
 * Holds one media item's id, path, uri, duration, dimensions, size, file name and folder name, and
 * turns it into a Parcel and back so it can pass between components. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, and CREATOR rebuilds an instance
 * by calling that constructor.
 */
package com.bratalia.audioextraction.bean

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.bratalia.audioextraction.base.BaseObservableBean

class MediaData() : BaseObservableBean(), Parcelable {
    var id: Long = 0
    var path: String? = null
    var uri: Uri? = null
    var duration: Long = 0
    var width: Int = 0
    var height: Int = 0
    var size: Long = 0
    var fileName: String? = null
    var parentFolderName: String? = null

    // Accessor forms the Kotlin callers use (JVM-renamed so they do not clash with the properties').
    @JvmName("path") fun getPath() = path
    @JvmName("path") fun setPath(path: String?) { this.path = path }
    @JvmName("duration") fun getDuration() = duration
    @JvmName("uri") fun getUri() = uri
    @JvmName("fileName") fun getFileName() = fileName
    @JvmName("fileName") fun setFileName(fileName: String?) { this.fileName = fileName }
    @JvmName("parentFolderName") fun getParentFolderName() = parentFolderName

    /**
     * Fills only path and duration; every other field keeps its default, such as 0 for id and size
     * and null for uri.
     */
    constructor(path: String?, duration: Long) : this() {
        this.path = path
        this.duration = duration
    }

    /**
     * Reads back in the order writeToParcel wrote: id, path, uri, duration, width, height, size,
     * fileName, parentFolderName. A new field must go at the same position in both places.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        path = parcel.readString()
        uri = parcel.readString()?.let { Uri.parse(it) }
        duration = parcel.readLong()
        width = parcel.readInt()
        height = parcel.readInt()
        size = parcel.readLong()
        fileName = parcel.readString()
        parentFolderName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(path)
        // A null uri is written as null and read back as null.
        parcel.writeString(uri?.toString())
        parcel.writeLong(duration)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(size)
        parcel.writeString(fileName)
        parcel.writeString(parentFolderName)

    }

    /**
     * 0 means no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion compiles to the static CREATOR field that Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<MediaData> {
        override fun createFromParcel(parcel: Parcel): MediaData {
            return MediaData(parcel)
        }

        override fun newArray(size: Int): Array<MediaData?> {
            return arrayOfNulls(size)
        }
    }


}
