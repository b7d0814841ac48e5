/*
 * Gathers the app's audio file chores into one singleton: it lists audio or video rows from the
 * MediaStore Files table as MediaData, reads track format values through MediaExtractor, builds
 * output names and paths, and exports, renames, deletes and shares files. Exporting runs in a
 * fixed order: insert an audio row, stream the file's bytes into that row's Uri, then scan; if the
 * copy fails, the row is deleted. Renames and deletes trigger media scans so the index follows the
 * disk. Both audio-info readers share the extractor field, so two of those calls running at once
 * would use the same reference.
 */
package com.dalnolin.soundkit.app

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.dalnolin.soundkit.media.MediaTypeChecker
import com.bratalia.audioextraction.bean.MediaData
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * 音频文件管理器
 * 负责音频文件的查询、重命名、删除、分享、导出与元数据读取。
 */
object AudioFileManager {

    /**
     * Chunk size in bytes for copyFileToUri; each chunk read is written and flushed before the
     * next read.
     */
    private const val BUFFER_SIZE = 1024

    /**
     * Newest modification first, so queryAudioFiles returns recently changed files at the head of
     * its list.
     */
    private const val SORT_ORDER = "date_modified DESC"

    /**
     * The '?' placeholders are bound in order from selectionArgs in queryAudioFiles; rows with
     * zero size are dropped.
     */
    private const val SELECTION = "(media_type=? OR media_type=?) AND _size>0"

    /**
     * Columns read by queryAudioFiles; indexes are looked up by column name, so the order here
     * does not affect the reader.
     */
    private val PROJECTION = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.WIDTH,
        MediaStore.Files.FileColumns.HEIGHT,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.DURATION
    )

    /**
     * Files table on the external volume; used for listing queries and as the fallback base Uri in
     * buildMediaUri.
     */
    private val filesUri = MediaStore.Files.getContentUri("external")

    /** 输出目录：外部存储下的 Music/AudioExtraction/ */
    private val outputDir: String =
        Environment.getExternalStorageDirectory().path + "/Music/AudioExtraction/"

    /**
     * Each audio-info reader creates this, releases it in finally and resets it to null, so it is
     * non-null only while one of those calls runs.
     */
    private var extractor: MediaExtractor? = null

    /**
     * 将文件拷贝到指定 Uri
     */
    private fun copyFileToUri(context: Context, path: String, uri: Uri): Boolean {
        // The result is the source file's existence after the copy attempt; a missing source
        // writes nothing and returns false, and any exception leaves it false.
        var isSuccess = false
        var fis: FileInputStream? = null
        var fos: OutputStream? = null
        try {
            fos = context.contentResolver.openOutputStream(uri)
            val mFile = File(path)
            if (mFile.exists()) {
                fis = FileInputStream(mFile)
                val buf = ByteArray(BUFFER_SIZE)
                var len: Int
                // read returns -1 at end of stream and len holds each chunk's byte count, e.g. a
                // 2500-byte file is written as 1024, 1024 and 452 bytes.
                while (fis.read(buf).also { len = it } != -1) {
                    fos!!.write(buf, 0, len)
                    fos.flush()
                }
            }
            isSuccess = mFile.exists()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
                fis?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return isSuccess
    }

    /**
     * 根据媒体类型构建可访问的内容 Uri
     */
    private fun buildMediaUri(id: Long, mimeType: String): Uri {
        // Images and videos get their typed collection; everything else, audio included, uses the
        // generic Files Uri, e.g. id 42 with audio/mpeg gives the files Uri ending in /42.
        val baseUri = when {
            MediaTypeChecker.isImage(mimeType) -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            MediaTypeChecker.isVideo(mimeType) -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> filesUri
        }
        return ContentUris.withAppendedId(baseUri, id)
    }

    /**
     * 清空目录下的所有文件
     */
    fun clearDirectory(directory: File?) {
        if (directory == null) return
        if (directory.exists()) {
            // Only direct children are deleted; listFiles returns null for a non-directory or on
            // I/O error, and a non-empty subdirectory simply fails to delete.
            val files = directory.listFiles()
            if (files != null && files.isNotEmpty()) {
                for (file in files) {
                    file.delete()
                }
            }
        }
    }

    /**
     * 确保目录存在（不存在则创建）
     */
    fun ensureDirectory(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * 删除媒体文件（文件删除失败时删除 MediaStore 记录）
     */
    fun deleteMedia(context: Context, filePath: String, mediaUri: Uri?): Boolean {
        // The file is deleted from disk first, and the MediaStore row only when that did not
        // happen; the return value reflects whichever step succeeded.
        var deleted = false
        val file = File(filePath)

        if (file.isFile && file.exists()) {
            deleted = file.delete()
        }

        if (!deleted && mediaUri != null) {
            // delete returns the count of removed rows, so any non-zero count is a success.
            deleted = context.contentResolver.delete(mediaUri, null, null) != 0
        }

        try {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider", File(outputDir)
                )
            } else {
                uri = Uri.fromFile(File(outputDir))
            }
            intent.data = uri
            context.sendBroadcast(intent)
            // Failures in the broadcast or the scan are only logged and do not change the returned
            // result.
            scanFile(context, filePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return deleted
    }

    /**
     * 判断文件是否存在
     */
    fun fileExists(path: String): Boolean = File(path).exists()

    /**
     * 从ParcelFileDescriptor读取音频信息
     */
    fun getAudioInfoFromFd(parcelFileDescriptor: ParcelFileDescriptor): Map<String, Int> {
        // Fills channel-count, sample-rate and bitrate from the first track whose MIME starts with
        // "audio". An empty map means there was no audio track or the failure came before the
        // first put. If a later getInteger throws, e.g. when the bit rate is absent, the keys
        // already stored are kept.
        val info = HashMap<String, Int>()
        try {
            extractor = MediaExtractor()
            extractor!!.setDataSource(parcelFileDescriptor.fileDescriptor)

            for (i in 0 until extractor!!.trackCount) {
                val format = extractor!!.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)!!
                if (mime.startsWith("audio")) {
                    extractor!!.selectTrack(i)
                    info["channel-count"] =
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    info["sample-rate"] =
                        format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    info["bitrate"] = format.getInteger(MediaFormat.KEY_BIT_RATE)
                    // Only the first audio track is read.
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            extractor!!.release()
            extractor = null
        }

        return info
    }

    /**
     * 从文件路径读取音频信息
     */
    fun getAudioInfoFromPath(path: String): Map<String, Int> {
        // Works like getAudioInfoFromFd, but the extractor reads from a path string instead of a
        // descriptor.
        val info = HashMap<String, Int>()
        try {
            extractor = MediaExtractor()
            extractor!!.setDataSource(path)

            for (i in 0 until extractor!!.trackCount) {
                val format = extractor!!.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)!!
                if (mime.startsWith("audio")) {
                    extractor!!.selectTrack(i)
                    info["channel-count"] =
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    info["sample-rate"] =
                        format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    info["bitrate"] = format.getInteger(MediaFormat.KEY_BIT_RATE)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            extractor!!.release()
            extractor = null
        }
        return info
    }

    /**
     * 获取输出目录路径
     */
    fun getOutputDir(): String = outputDir

    /**
     * 获取文件名（不含扩展名）
     */
    fun getFileName(path: String): String {
        // removeExtension cuts at the last '.', then the last '/' segment is the bare name, e.g.
        // /a/b/song.mp3 gives song.
        val array =
            removeExtension(path)!!.split("/")
        return array[array.size - 1]
    }

    /**
     * 获取路径的最后一段（文件夹名或文件名）
     */
    private fun getFolderName(folderPath: String?): String {
        if (folderPath.isNullOrEmpty()) return ""
        // Returns the last '/' segment, e.g. /storage/Music/Rec gives Rec.
        val tokens = Regex("/").split(folderPath, 0)
        return if (tokens.isNotEmpty()) tokens[tokens.size - 1] else ""
    }

    /**
     * 移除文件扩展名
     */
    fun removeExtension(path: String?): String? {
        var result = path
        if (!result.isNullOrEmpty()) {
            // A name without a dot comes back unchanged, and null or empty input is returned as
            // is.
            val extIndex = result.lastIndexOf('.')
            if (extIndex > -1 && extIndex < result.length) {
                result = result.substring(0, extIndex)
            }
        }
        return result
    }

    /**
     * 获取文件扩展名
     */
    fun getExtension(path: String): String {
        // Returns the text after the last '.', e.g. clip.m4a gives m4a; a path with no dot comes
        // back whole.
        val array = path.split(".")
        return if (array.isNotEmpty()) array[array.size - 1] else "mp3"
    }

    /**
     * 查询设备中的音频或视频文件列表
     * @param hasVideo 是否仅视频
     */
    fun queryAudioFiles(context: Context, hasVideo: Boolean): ArrayList<MediaData> {
        // A row is kept only when its path and MIME are non-empty and the path is an existing
        // regular file with a parent, whose last segment becomes parentFolderName. Errors are
        // logged, and whatever was collected before them is returned.
        val mediaDatas = ArrayList<MediaData>()
        // Bound to the media_type placeholders in SELECTION; the array holds just the one type
        // code.
        val selectionArgs = if (hasVideo) {
            arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
        } else {
            arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO.toString())
        }

        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(filesUri, PROJECTION, SELECTION, selectionArgs, SORT_ORDER)
            // moveToFirst returns false when there are no rows, which leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                val idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                val dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                val nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
                val mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
                val widthIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH)
                val heightIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT)
                val sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
                val durationIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION)

                do {
                    val id = cursor.getLong(idIndex)
                    val path = cursor.getString(dataIndex)
                    val fileName = cursor.getString(nameIndex)
                    val mimeType = cursor.getString(mimeIndex)
                    val fileSize = cursor.getLong(sizeIndex)
                    val duration = cursor.getLong(durationIndex)
                    val width = cursor.getInt(widthIndex)
                    val height = cursor.getInt(heightIndex)

                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType)) {
                        val file = File(path)
                        if (file.exists() && file.isFile) {
                            val parent = file.parentFile
                            if (parent != null) {
                                val parentPath = parent.absolutePath
                                val parentName = getFolderName(parentPath)
                                // The content Uri's collection depends on the MIME type; see
                                // buildMediaUri.
                                val uri = buildMediaUri(id, mimeType)
                                val data = MediaData().apply {
                                    this.id = id
                                    this.fileName = fileName
                                    this.parentFolderName = parentName
                                    this.duration = duration
                                    this.size = fileSize
                                    this.width = width
                                    this.height = height
                                    this.path = path
                                    this.uri = uri
                                }
                                mediaDatas.add(data)
                            }
                        }
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return mediaDatas
    }

    /**
     * 生成导出文件名（时间戳 + 后缀）
     */
    fun generateFileName(type: String): String {
        // Resolution is one second in the default locale and time zone, so two calls within the
        // same second give the same name, e.g. two "aac" exports.
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        return sdf.format(Date(System.currentTimeMillis())) + "." + type
    }

    /**
     * 生成唯一输出路径（避免同名覆盖）
     */
    fun buildUniquePath(context: Context, oldPath: String, type: String): String {
        // Targets the app-specific Music directory; getExternalFilesDir returns null when storage
        // is unavailable, and the !! then throws.
        val name = getFileName(oldPath)
        val storageDir =
            context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.absolutePath + "/"
        val newPath = "$storageDir$name.$type"

        // On a clash a MM-dd-HH-mm-ss suffix is added once, with no recheck, e.g. a taken song.mp3
        // becomes song_ plus the timestamp, then .mp3.
        return if (fileExists(newPath))
            "$storageDir${name}_${SimpleDateFormat("MM-dd-HH-mm-ss").format(Date())}.$type"
        else
            newPath
    }

    /**
     * 向MediaStore插入音频记录
     */
    fun insertAudioEntry(context: Context, name: String): Uri? {
        // MIME is "audio/" plus the text after the last dot, e.g. clip.m4a gives audio/m4a. From
        // Android Q the row is placed by RELATIVE_PATH; before Q it is placed by an absolute DATA
        // path in outputDir. Returns null on an exception or when insert returns null.
        try {
            val values = ContentValues()
            val arrs = name.split(".")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_MUSIC + File.separator + "AudioExtraction"
                )
            } else {
                values.put(MediaStore.MediaColumns.DATA, outputDir + name)
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + arrs[arrs.lastIndex])
            values.put(MediaStore.MediaColumns.TITLE, name)
            // DATE_MODIFIED is in seconds, hence milliseconds divided by 1000.
            values.put(
                MediaStore.MediaColumns.DATE_MODIFIED,
                System.currentTimeMillis() / 1000
            )
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.contentResolver.insert(
                    MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    values
                )
            } else {
                context.contentResolver.insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 刷新媒体库索引（扫描文件）
     */
    fun scanFile(context: Context, filePath: String) {
        MediaScannerConnection.scanFile(context, arrayOf(filePath), null, null)
    }

    /**
     * 将文件写入MediaStore（导出）
     */
    fun exportToMediaStore(context: Context, oldPathStr: String): Uri? {
        // name is the last path segment with its extension kept; it becomes the display name, and
        // after a successful copy the file is scanned under outputDir with that name.
        val name = getFolderName(oldPathStr)
        try {
            val mFile = File(oldPathStr)
            val uri = insertAudioEntry(context.applicationContext, name) ?: return null
            val insert = copyFileToUri(context.applicationContext, mFile.absolutePath, uri)
            if (!insert) {
                // The row inserted for the copy goes too, so no empty entry is left behind.
                context.contentResolver.delete(uri, null, null)
                return null
            }
            MediaScannerConnection.scanFile(context, arrayOf(getOutputDir() + name), null, null)
            return uri
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 重命名文件
     */
    fun renameFile(context: Context, oldPath: String, newPath: String): Boolean {
        // renameTo returns false instead of throwing, e.g. across file systems; scanning both
        // paths lets the index drop the old entry and add the new one.
        var success = false
        try {
            val file = File(oldPath)
            if (file.exists()) {
                val newFile = File(newPath)
                success = file.renameTo(newFile)
                if (success) {
                    scanFile(context, oldPath)
                    scanFile(context, newPath)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return success
    }

    /**
     * 分享音频文件
     */
    fun shareAudio(context: Context, path: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        // NEW_TASK lets startActivity work when context is not an Activity.
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        shareIntent.type = "audio/*"
        // From N the file is scanned first to obtain a content Uri; the chooser is started from
        // onScanCompleted and the connection is dropped afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 先扫描文件以获得内容 Uri，扫描完成后再弹出分享选择器
            var conn: MediaScannerConnection? = null
            conn = MediaScannerConnection(
                context,
                object : MediaScannerConnection.MediaScannerConnectionClient {
                    override fun onMediaScannerConnected() {
                        // conn is assigned before connect, so it is set by the time the callbacks
                        // run.
                        conn!!.scanFile(path, null)
                    }

                    override fun onScanCompleted(scannedPath: String?, uri: Uri?) {
                        // uri is null when the scan did not index the file, and the chooser then
                        // opens with no stream attached.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                        context.startActivity(Intent.createChooser(shareIntent, "分享到"))
                        conn!!.disconnect()
                    }
                }
            )
            conn.connect()
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
            context.startActivity(Intent.createChooser(shareIntent, "分享到"))
        }
    }
}
