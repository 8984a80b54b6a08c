/*
 * Builds intents that take a photo or crop an image with an external crop activity, and decodes
 * bitmaps from URIs, files and resources, with optional downsampling. Each camera or crop builder
 * first creates a fresh file under FileUtil.CAMERA_PATH_HMBB, named by the current time in
 * milliseconds, and points EXTRA_OUTPUT at it, so the result lands in that file instead of coming
 * back in the intent. The crop builders call getBitmapFromUri to size their output by the source's
 * orientation. The sampled decoders read bounds first, hand them to calculateInSampleSize, then
 * decode again. LibApp.context supplies the context throughout.
 */
package com.talvero.common.utils

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.ScreenUtils
import com.talvero.common.LibApp
import com.talvero.common.extentions.dp2px

import java.io.File
import java.io.IOException
import java.io.InputStream

import kotlin.math.roundToInt

/**
 * 拍摄图片、图片编辑工具类
 */
@Suppress("DEPRECATION")
object ImageUtils {
    private const val TAG = "ImageUtils"

    const val INTENT_KEY_FILE_SCHEME_FILE_URI = "intent_key_file_scheme_file_uri"

    /**
     * 通过Uri传递图像信息以供裁剪
     *
     * @param uri 图像的Uri
     * @return 裁剪用的intent，创建输出文件失败时返回null
     */
    fun cutForPhoto(
        uri: Uri,
        aspectX: Int,
        aspectY: Int,
        hasFixedRate: Boolean
    ): Intent? {
        // Only IOException, as from createNewFile, is caught and turned into a null result; other
        // exceptions reach the caller.
        try {
            // 启动gallery去剪辑这个照片以输出制裁决定存储位置
            val randomDir = File(FileUtil.CAMERA_PATH_HMBB)
            if (!randomDir.exists()) {
                randomDir.mkdirs()
            }
            val intent = Intent("com.android.camera.action.CROP")
            // 真实剪裁路径

            val outputFile = File(
                FileUtil.CAMERA_PATH_HMBB,
                System.currentTimeMillis().toString() + ".jpg"
            )
            // A leftover file with the same millisecond name is deleted first, so createNewFile
            // always starts an empty file.
            if (outputFile.exists()) {
                outputFile.delete()
            }
            outputFile.createNewFile()
            Log.d(TAG, "CutForPhoto: $outputFile")
            val outputUri = Uri.fromFile(outputFile)
            Log.d(TAG, "outputUri: $outputUri")
            intent.putExtra("crop", true) // 发送裁剪信号
            // Without a fixed rate no aspect extras are sent, yet aspectX and aspectY still set
            // outputX and outputY below.
            if (hasFixedRate) {
                intent.putExtra("aspectX", aspectX)
                intent.putExtra("aspectY", aspectY)
            }
            // 输出图型大小
            val bitmap = getBitmapFromUri(uri)
            LogUtil.d(
                TAG,
                "cutForPhoto " + bitmap?.width + "," + bitmap?.height
            )
            // The source is decoded in full only to compare its width and height. A null bitmap,
            // from an unreadable source, is sized like a landscape one.
            val maxWidth = ScreenUtils.getScreenWidth()
            if (bitmap == null) {
                intent.putExtra("outputX", maxWidth)
                intent.putExtra("outputY", (maxWidth * 1f * aspectY / aspectX).toInt())
            } else {
                // Example with a 1080 px screen and 4:3: a landscape or square source gets outputX
                // 1080 and outputY 1080*3/4 = 810, while a portrait source gets 810 by 1080. The
                // 1f keeps the division in floating point until toInt truncates it.
                if (bitmap.width >= bitmap.height) {
                    intent.putExtra("outputX", maxWidth)
                    intent.putExtra("outputY", (maxWidth * 1f * aspectY / aspectX).toInt())
                } else {
                    intent.putExtra("outputX", (maxWidth * 1f * aspectY / aspectX).toInt())
                    intent.putExtra("outputY", maxWidth)
                }
            }
            intent.putExtra("scale", true)
            intent.putExtra("scaleUpIfNeeded", true)
            //return-data为true时,会直接返回bitmap.
            //但大图裁剪时可能会失败,所以我们采用MediaStore.EXTRA_OUTPUT的方式返回数据
            intent.putExtra("return-data", false)
            // The caller's URI is passed on unchanged, and no read-permission flag is added here,
            // unlike in cutForCamera.
            intent.setDataAndType(uri, "image/*")
            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            }
            intent.putExtra("noFaceDetection", true) // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            return intent
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Crops to a fixed 1:1 ratio.
     */
    fun cutForPhoto(uri: Uri): Intent? {
        return cutForPhoto(uri, 1, 1, true)
    }

    fun cutForCamera(
        aspectX: Int,
        aspectY: Int,
        filePath: String,
        hasFixedRate: Boolean
    ): Intent? {
        // Works like cutForPhoto but starts from a file path. The output file is created before
        // any URI is built, so a failing createNewFile returns null early.
        try {
            val context = LibApp.context
            // 启动gallery去剪辑这个照片以输出制裁决定存储位置
            val randomDir = File(FileUtil.CAMERA_PATH_HMBB)
            if (!randomDir.exists()) {
                randomDir.mkdirs()
            }
            val outputFile = File(
                FileUtil.CAMERA_PATH_HMBB,
                System.currentTimeMillis().toString() + ".jpg"
            )
            if (outputFile.exists()) {
                outputFile.delete()
            }
            outputFile.createNewFile()
            val intent = Intent("com.android.camera.action.CROP")
            val file = File(filePath)
            val inputUri: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                inputUri = FileProvider.getUriForFile(
                    context,
                    "com.talvero.application.provider",
                    file
                )
            } else {
                inputUri = Uri.fromFile(file)
            }
            val outputUri = Uri.fromFile(outputFile)
            intent.putExtra("crop", true) // 发送裁剪信号

            if (hasFixedRate) {
                intent.putExtra("aspectX", aspectX)
                intent.putExtra("aspectY", aspectY)
            }
            // 输出图型大小
            val bitmap = getBitmapFromUri(Uri.fromFile(file))
            // Dimensions come from decoding the path itself through a file URI, not through the
            // provider URI.
            LogUtil.d(
                TAG,
                "cutForPhoto " + bitmap?.width + "," + bitmap?.height
            )
            val maxWidth: Int  = ScreenUtils.getScreenWidth()
            if (bitmap == null) {
                intent.putExtra("outputX", maxWidth)
                intent.putExtra("outputY", (maxWidth * 1f * aspectY / aspectX).toInt())
            } else {
                if (bitmap.width >= bitmap.height) {
                    intent.putExtra("outputX", maxWidth)
                    intent.putExtra("outputY", (maxWidth * 1f * aspectY / aspectX).toInt())
                } else {
                    intent.putExtra("outputX", (maxWidth * 1f * aspectY / aspectX).toInt())
                    intent.putExtra("outputY", maxWidth)
                }
            }
            intent.putExtra("scale", true)
            intent.putExtra("scaleUpIfNeeded", true)
            //return-data为true时,会直接返回bitmap.
            //但大图裁剪时可能会失败,所以我们采用MediaStore.EXTRA_OUTPUT的方式返回数据
            intent.putExtra("return-data", false)
            if (inputUri != null) {
                intent.setDataAndType(inputUri, "image/*")
            }
            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            }
            intent.putExtra("noFaceDetection", true) // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            return intent
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    fun cutForCamera(filepath: String): Intent? {
        // Crops to a fixed 1:1 ratio.
        return cutForCamera(1, 1, filepath, true)
    }

    fun getCameraIntent(): Intent {
        val context = LibApp.context
        val randomDir = File(FileUtil.CAMERA_PATH_HMBB)
        if (!randomDir.exists()) {
            randomDir.mkdirs()
        }
        val outputFile = File(
            FileUtil.CAMERA_PATH_HMBB,
            System.currentTimeMillis().toString() + ".png"
        )
        LogUtil.d(
            TAG,
            "getCameraIntent outputfile.path = " + outputFile.absolutePath
        )
        // Unlike the crop builders, a failure to create the output file is only printed, and the
        // intent, which names a .png file, is still returned.
        try {
            if (outputFile.exists()) {
                outputFile.delete()
            }
            outputFile.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val fileUri = Uri.fromFile(outputFile)
        var outputUri = fileUri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(
                context,
                "com.talvero.application.provider",
                outputFile
            )
        }

        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        intent.putExtra(INTENT_KEY_FILE_SCHEME_FILE_URI, fileUri.toString())
        return intent
    }

    /**
     * Returns 90, 180 or 270 from the EXIF orientation tag, or 0 when the tag is missing or has
     * any other value, or when no EXIF could be read.
     */
    fun getExifOrientation(uri: Uri): Int {
        var orientation = 0
        var exif: ExifInterface? = null
        var stream: InputStream? = null
        try {
            try {
                // ExifInterface reads an InputStream only from N on, so earlier releases handle
                // only file-scheme URIs, by path, and return 0 for any other scheme. Only
                // IOException is caught, so a URI without a scheme makes the !! throw to the
                // caller.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    if ("file".contentEquals(uri.scheme!!)) {
                        exif = ExifInterface(uri.path!!)
                    }
                } else {
                    stream = LibApp.context.contentResolver.openInputStream(uri)
                    if (stream != null) {
                        exif = ExifInterface(stream)
                    }
                }
            } catch (e: IOException) {
                Log.d(TAG, "cannot read exif" + e)
            }
        } finally {
            // The stream is closed even when reading fails, and any error from closing is ignored.
            try {
                stream?.close()
            } catch (e: Exception) {
            }
        }
        if (exif != null) {
            val oriention = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                -1
            )
            LogUtil.d(
                TAG,
                "getExifOrientation orientation = $oriention"
            )
            // Example: ORIENTATION_ROTATE_180 gives 180. A missing tag reads as the -1 default and
            // leaves 0, as do normal, flipped, transposed and transverse values.
            if (oriention != -1) {
                orientation = when (oriention) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            }
        } else {
            LogUtil.d(TAG, "getExifOrientation exif == null")
        }
        return orientation
    }

    /**
     * Decodes the whole image at full size and returns null when decoding fails or when any
     * exception is thrown, including a null descriptor hitting the !!.
     */
    fun getBitmapFromUri(uri: Uri): Bitmap? {
        LogUtil.d(
            TAG,
            "getBitmapFromUri uri.scheme = " + uri.scheme
                    + " uri = " + uri
        )
        try {
            // File URIs, judged by scheme or string prefix, are decoded straight from their path.
            // Every other URI goes through a read-only descriptor from the content resolver, which
            // is closed after decoding.
            return if ("file" == uri.scheme || uri.toString().startsWith("file://")) {
                BitmapFactory.decodeFile(uri.path)
            } else {
                val parcelFileDescriptor = LibApp.context.contentResolver.openFileDescriptor(uri, "r")!!
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                val bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                parcelFileDescriptor.close()
                return bitmap
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Expects outWidth and outHeight already filled by a bounds-only decode. It returns 1 when
     * both sides fit the request; otherwise it rounds each side's ratio to the nearest integer and
     * uses the smaller one.
     */
    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // 原始图片的宽高
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // Example: 4000x3000 against 1000x1000 gives ratios 4 and 3, so 3. 1500x1000 gives 2 and
        // 1, so 1. A side far below its request can round to 0, and BitmapFactory treats any
        // inSampleSize below 1 as 1.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = (height.toFloat() / reqHeight).roundToInt()
            val halfWidth = (width.toFloat() / reqWidth).roundToInt()
            // Use the smaller of the rounded height and width ratios.
            inSampleSize = if (halfHeight < halfWidth) halfHeight else halfWidth
        }
        return inSampleSize
    }

    fun decodeSampledBitmapFromResource(
        res: Resources,
        resId: Int, reqWidth: Int, reqHeight: Int
    ): Bitmap? {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        val options = BitmapFactory.Options()
        // The first pass fills only the bounds, without allocating pixels. The second pass decodes
        // with the computed sample size and yields null if the resource cannot be decoded.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeResource(res, resId, options)
        return bitmap
    }

    fun getFileBitmap(imagePath: String): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        val width = options.outWidth
        val height = options.outHeight
        LogUtil.d(TAG, "width = $width; height = $height")

        // 150为自定义的控件长宽
        val imageWidth: Int
        val imageHeight: Int
        // The longer side is set to 150 dp and the other side follows the image's ratio. Example:
        // if dp2px gives 450 px, a 4000x3000 image targets 450x337, and calculateInSampleSize
        // rounds 3000/337 and 4000/450 to 9 each, so it picks 9. A square image takes the else
        // branch.
        if (width > height) {
            imageWidth = dp2px(LibApp.context, 150f)
            imageHeight = height * imageWidth / width
        } else {
            imageHeight = dp2px(LibApp.context, 150f)
            imageWidth = width * imageHeight / height
        }

        options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight)
        options.inJustDecodeBounds = false
        val ret: Bitmap = BitmapFactory.decodeFile(imagePath, options)
        return ret
    }


}
