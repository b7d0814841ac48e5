// Stand-in for the device's media store (Android's MediaProvider, authority "media"), which Robolectric
// lacks: one SQLite table of rows for every collection (file, audio, video, images). Rows come from
// inserts and from the scan that MediaScannerConnection / MediaStore.scanFile ask for; the scan reads the
// real file, its mime type from the extension and its duration and video size measured by ffprobe.
// Tests register it with Robolectric.setupContentProvider(MediaProvider::class.java, "media") and put files in
// with scanFile(context, path), the same scan the device's scanner runs.
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.math.roundToLong

class MediaProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT," +
                " relative_path TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER," +
                " duration INTEGER, width INTEGER, height INTEGER, date_added INTEGER, date_modified INTEGER," +
                " bucket_id INTEGER)"
        )
        return true
    }

    /** The rows an uri names (its collection's media type, and its id when it ends in one), then the caller's. */
    private fun scope(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>> {
        val segments = uri.pathSegments
        val where = ArrayList<String>()
        val args = ArrayList<String>()
        TYPES[segments.getOrNull(1)]?.let { where.add("media_type=?"); args.add(it.toString()) }
        segments.getOrNull(if (segments.getOrNull(1) == "file") 2 else 3)?.let { where.add("_id=?"); args.add(it) }
        selection?.let { where.add("($it)") }
        selectionArgs?.let { args.addAll(it) }
        return Pair(if (where.isEmpty()) null else where.joinToString(" AND "), args.toTypedArray())
    }

    private fun column(uri: Uri, name: String): String? {
        val (where, args) = scope(uri, null, null)
        return db.query("files", arrayOf(name), where, args, null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val (where, args) = scope(uri, selection, selectionArgs)
        return db.query("files", projection, where, args, null, null, sortOrder)
    }

    override fun getType(uri: Uri): String? = column(uri, "mime_type")

    /** From RELATIVE_PATH and DISPLAY_NAME the file is placed under the external storage (DATA as given before Q). */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val relativePath = values!!.getAsString("relative_path")
        val file = if (relativePath == null) File(values.getAsString("_data")) else
            File(Environment.getExternalStorageDirectory(), relativePath + "/" + values.getAsString("_display_name"))
        file.parentFile?.mkdirs()
        val row = describe(file.canonicalFile).apply { putAll(values) }
        row.put("_data", file.canonicalPath)
        TYPES[uri.pathSegments.getOrNull(1)]?.let { row.put("media_type", it) }
        row.put("date_added", System.currentTimeMillis() / 1000)
        val id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = scope(uri, selection, selectionArgs)
        return db.update("files", values, where, args)
    }

    /** As on the device, the files go with their rows. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = scope(uri, selection, selectionArgs)
        db.query("files", arrayOf("_data"), where, args, null, null, null)
            .use { while (it.moveToNext()) File(it.getString(0)).delete() }
        return db.delete("files", where, args)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(column(uri, "_data") ?: throw FileNotFoundException(uri.toString()))
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /** MediaStore.scanFile calls "scan_file" with the path and reads the row's uri from EXTRA_STREAM. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "scan_file" || arg == null) return super.call(method, arg, extras)
        return Bundle().apply { putParcelable(Intent.EXTRA_STREAM, scan(File(arg).canonicalFile)) }
    }

    /** Adds or refreshes the row of a file that exists, drops the row of one that does not. */
    @Synchronized
    private fun scan(file: File): Uri? {
        val path = arrayOf(file.path)
        if (!file.isFile) {
            db.delete("files", "_data=?", path)
            return null
        }
        val row = describe(file)
        row.put("_size", file.length())
        row.put("date_modified", file.lastModified() / 1000)
        if (row.getAsInteger("media_type") in 2..3) probe(file, row)
        var id = db.query("files", arrayOf("_id"), "_data=?", path, null, null, null)
            .use { if (it.moveToFirst()) it.getLong(0) else -1L }
        if (id == -1L) {
            row.put("date_added", System.currentTimeMillis() / 1000)
            id = db.insert("files", null, row)
        } else {
            db.update("files", row, "_id=?", arrayOf(id.toString()))
        }
        return MediaStore.Files.getContentUri("external", id)
    }

    /** The columns a path gives: names, folder, and the mime and media type from the extension. */
    private fun describe(file: File) = ContentValues().apply {
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
        val parent = file.parentFile!!
        put("_data", file.path)
        put("_display_name", file.name)
        put("title", file.nameWithoutExtension)
        put("relative_path", parent.path.removePrefix(Environment.getExternalStorageDirectory().canonicalPath).trim('/') + "/")
        put("bucket_id", parent.path.lowercase().hashCode())
        put("mime_type", mimeType)
        put("media_type", TYPES[mimeType?.substringBefore('/')] ?: 0)
    }

    /** Duration (ms) and, for video, width and height as ffprobe measures them. */
    private fun probe(file: File, row: ContentValues) {
        try {
            val process = ProcessBuilder(
                "ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "format=duration:stream=width,height", "-of", "default=nw=1", file.path
            ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            for (line in process.inputStream.bufferedReader().readLines()) {
                val key = line.substringBefore('=')
                val value = line.substringAfter('=').toDoubleOrNull() ?: continue
                if (key == "duration") row.put("duration", (value * 1000).roundToLong())
                if (key == "width" || key == "height") row.put(key, value.toInt())
            }
            process.waitFor()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        /** Media type of each collection (as named in the uri) and of each mime type's top level. */
        private val TYPES = mapOf("images" to 1, "image" to 1, "audio" to 2, "video" to 3)

        /** Scans a real file into the store as the device's scanner does; the row's uri, or null if absent. */
        @JvmStatic
        fun scanFile(context: Context, path: String): Uri? = MediaStore.scanFile(context.contentResolver, File(path))
    }
}
