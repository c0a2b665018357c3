/*
 * Holds one ad's fields and turns its cached media into an open file handle for playback. The
 * adFileDescriptor getter first looks up the file that FileDownloader.getFile gives for img (when
 * type is TYPE_IMAGE) or video. If that file does not exist, it falls back to a file looked up by
 * defHash, using an extension derived from mime. getAdFileDescriptor opens whichever file exists
 * and records whether the material is an online image or video. The caller owns the returned
 * AdFileDescriptor and must call close() on it.
 */
package com.ixtafen.ad.list.info

import android.content.Context
import android.content.res.AssetFileDescriptor
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.service.core.FileDownloader
import com.ixtafen.service.core.info.Mime
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.IOException

class AdInfo {
  @Mime var mime: String? = null
  var adType: String? = null
  var defHash: String? = null
  var ad_material_type = ""
  var ad_material_id =""
  var ad_group_id = ""
  var type = -1
  var pkg = ""
  var caption: String? = null
  var desc: String? = null
  var adId: String? = null
  var weight = 1
  var link: String? = null
  var position = -1
  var isShow = false
  var isCurrentItem = false
  var localFirst = false
  var video: String? = null
  var img: String? = null

  // info中包含hash
  var hash: String? = null
  var url: String? = null

  /**
   * The raw resource name is pkg with dots replaced by underscores, so "a.b.c" looks up raw/a_b_c.
   * getIdentifier returns 0 when no such resource exists.
   */
  private fun getResId(context: Context): Int {
    return context.resources.getIdentifier(pkg.replace(".", "_"), "raw", context.packageName)
  }

  /**
   * Only used for the defHash fallback. Any mime other than the three listed must be non-null and
   * contain "/". For example, "image/webp" splits into ["image","webp"] and gives ".webp".
   */
  private val suffix:String
    get() {
      when (mime) {
        "image/png" -> {
          return ".png"
        }
        "image/jpeg" -> {
          return ".jpg"
        }
        "video/mp4" -> {
          return ".mp4"
        }
        else -> {
          // 其他类型取 "/" 之后的部分
          return "." + mime!!.split(Regex("/")).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        }
      }
    }

  /**
   * The fields isCurrentItem, position, isShow, hash, desc, adType and ad_material_type are not
   * copied and keep the receiver's values. Returns this so it can be chained on a fresh AdInfo.
   */
  fun copy(info: AdInfo): AdInfo {
    weight = info.weight
    pkg = info.pkg
    caption = info.caption
    adId = info.adId
    link = info.link
    video = info.video
    img = info.img
    localFirst = info.localFirst
    type = info.type
    ad_group_id = info.ad_group_id
    ad_material_id = info.ad_material_id
    mime = info.mime
    defHash = info.defHash
    url = info.url
    return this
  }

  val adFileDescriptor: AdFileDescriptor?
    get() {
      var file: File = FileDownloader.getFile(if (type == TYPE_IMAGE) img else video)
      if (file.exists()) {
        return getAdFileDescriptor(file)
      } else {
        IxtafenLog.i("缓存不存在,尝试找默认缓存:" + file.name)
      }

      file = FileDownloader.getFileByHash(defHash, suffix)
      if (file.exists()) {
        return getAdFileDescriptor(file)
      }

      IxtafenLog.i("尝试找默认缓存（不存在）:" + file.name)
      return null
    }

  /**
   * Builds an android.resource URI from the raw resource id looked up by getResId.
   */
  fun getVideoUrl(context: Context): String {
    return "android.resource://" + context.packageName + "/" + getResId(context)
  }

  fun getAdFileDescriptor(file: File): AdFileDescriptor? {
    if (file.exists()) {
      // Set as a side effect before opening, so the type is recorded even if opening then fails.
      ad_material_type = if (type == TYPE_IMAGE) FILE_TYPE_IMG_ONLINE else FILE_TYPE_VIDEO_ONLINE
      try {
        var fileInputStream = FileInputStream(file)
        var fdObj = fileInputStream.fd
        // The whole file is used, so the range runs from offset 0 for file.length() bytes.
        var startOffset: Long = 0
        var fileLength = file.length()
        return AdFileDescriptor(fileInputStream, fdObj, startOffset, fileLength,file.absolutePath )
      } catch (e: IOException) {
        // On an IOException the error is logged and the method falls through to return null.
        e.printStackTrace()
      }

    }
    return null
  }

  /**
   * Wraps either an asset descriptor or a file stream, so close() can release whichever one it was
   * built from.
   */
  class AdFileDescriptor {
    private var assetFileDescriptor: AssetFileDescriptor? = null
    private var fileInputStream: FileInputStream? = null
    lateinit var fileDescriptor: FileDescriptor
    var start: Long = 0
    var length: Long = 0
    lateinit var path: String

    constructor(assetFileDescriptor: AssetFileDescriptor, path: String) {
      this.assetFileDescriptor = assetFileDescriptor
      this.fileDescriptor = assetFileDescriptor.fileDescriptor
      this.start = assetFileDescriptor.startOffset
      this.length = assetFileDescriptor.length
      this.path = "file:///android_asset/" + path
    }

    fun close() {
      assetFileDescriptor?.apply {
        try {
          close()
        } catch (e: IOException) {
          e.printStackTrace()
        }
      }

      fileInputStream?.apply {
        try {
          close()
        } catch (e: IOException) {
          e.printStackTrace()
        }
      }
    }

    constructor(fileInputStream: FileInputStream?, fileDescriptor: FileDescriptor, start: Long, length: Long,path: String) {
      this.fileDescriptor = fileDescriptor
      this.start = start
      this.length = length
      this.path = "file://"+path
      this.fileInputStream = fileInputStream
    }
  }

  companion object {
    val TYPE_VIDEO = 0
    val TYPE_IMAGE = 1
    val FILE_TYPE_IMG_ONLINE = "img_online"
    val FILE_TYPE_IMG_LOCAL = "img_local"
    val FILE_TYPE_VIDEO_ONLINE = "vid_online"
    val FILE_TYPE_VIDEO_LOCAL = "vid_local"
  }

}
