/*
 * Queries the external Files collection on the IO dispatcher for rows that match the picker
 * config's MIME prefix and, optionally, one folder. Each row becomes a SelectMediaData with a
 * content uri built from its id. One shared instance is built on the application context.
 * loadMedia wraps the query so that any thrown error reaches the listener's onError rather than
 * the caller.
 */
package com.bratalia.audioextraction.select

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import com.dalnolin.soundkit.media.MediaTypeChecker
import com.dalnolin.soundkit.select.MediaResultListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the media store rows the picker offers, newest first. The query runs on the IO dispatcher;
 * the listener is called back in the caller's coroutine context.
 */
class MediaLoader private constructor(private val context: Context) {

    /**
     * @param bucketId the folder to list, -1 for every folder
     */
    suspend fun loadMedia(bucketId: Long, listener: MediaResultListener) {
        // runCatching sits inside the IO block, so a failed query comes back as a value and the
        // listener is still called outside that block.
        val result = withContext(Dispatchers.IO) { runCatching { query(bucketId) } }
        result.onSuccess { listener.onResult(it) }
            .onFailure { listener.onError(it.message ?: it.toString()) }
    }

    private fun query(bucketId: Long): List<SelectMediaData> {
        val where = ArrayList<String>()
        val args = ArrayList<String>()
        // A null config or null mimeTypes adds no MIME filter. The value is a prefix: for example,
        // "audio/" becomes the pattern "audio/%" and matches "audio/mpeg".
        SelectManager.getInstance().config?.mimeTypes?.let {
            where.add(MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ?")
            args.add("$it%")
        }
        // -1 skips the folder filter; any other id adds bucket_id=? with the id as text.
        if (bucketId != -1L) {
            where.add("bucket_id=?")
            args.add(bucketId.toString())
        }
        val list = ArrayList<SelectMediaData>()
        // With no filters the selection is null and the argument array is empty. A null cursor
        // returns the empty list, which loadMedia reports as a success.
        val cursor = context.contentResolver.query(
            MediaStore.Files.getContentUri("external"), PROJECTION,
            if (where.isEmpty()) null else where.joinToString(" AND "), args.toTypedArray(),
            MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        ) ?: return list
        cursor.use {
            while (it.moveToNext()) {
                val data = SelectMediaData()
                // Column indexes follow PROJECTION order: 0 id, 1 data path, 2 name, 3 MIME type,
                // 4 duration. A null data path becomes an empty string.
                data.id = it.getLong(0)
                data.realPath = it.getString(1) ?: ""
                data.fileName = it.getString(2)
                data.mimeType = it.getString(3)
                data.duration = it.getLong(4)
                // The uri joins the row id to the collection chosen by MIME type: for example, an
                // image row with id 42 gives the Images collection uri ending in /42.
                data.uri = ContentUris.withAppendedId(collectionUri(data.mimeType), data.id)
                data.path = data.uri.toString()
                list.add(data)
            }
        }
        return list
    }

    /** Images and video have their own collection, everything else the Files collection. */
    private fun collectionUri(mimeType: String?) = when {
        MediaTypeChecker.isImage(mimeType) -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        MediaTypeChecker.isVideo(mimeType) -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        else -> MediaStore.Files.getContentUri("external")
    }

    companion object {
        private val PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DURATION
        )

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: MediaLoader? = null

        fun getInstance(context: Context): MediaLoader {
            return instance ?: synchronized(MediaLoader::class.java) {
                // Checked again inside the lock so that two first callers do not both construct
                // it. Later calls ignore their context and keep the first application context.
                instance ?: MediaLoader(context.applicationContext).also { instance = it }
            }
        }
    }
}
