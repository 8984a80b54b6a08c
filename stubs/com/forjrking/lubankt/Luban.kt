// Stand-in for com.forjrking:lubankt (not served here): a file at or under ignoreBy KB comes back as it is;
// a larger one is decoded (sampled down when asked), written in the format to the cache folder, and returned.
package com.forjrking.lubankt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class Luban private constructor(private val context: Context) {
    private lateinit var source: File
    private var downSample = false
    private var format = Bitmap.CompressFormat.JPEG
    private var ignoreSize = 100L

    fun load(file: File) = apply { source = file }
    fun useDownSample(downSample: Boolean) = apply { this.downSample = downSample }
    fun format(format: Bitmap.CompressFormat) = apply { this.format = format }
    fun ignoreBy(sizeKb: Long) = apply { ignoreSize = sizeKb }

    fun get(): File {
        if (source.length() <= ignoreSize * 1024) {
            return source
        }
        val options = BitmapFactory.Options()
        if (downSample) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(source.path, options)
            var sample = 1
            while (maxOf(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2
            }
            options.inSampleSize = sample
            options.inJustDecodeBounds = false
        }
        val bitmap = BitmapFactory.decodeFile(source.path, options)
        val suffix = if (format == Bitmap.CompressFormat.PNG) ".png" else if (format == Bitmap.CompressFormat.JPEG) ".jpg" else ".webp"
        val target = File(context.cacheDir, "luban_" + System.nanoTime() + suffix)
        target.outputStream().use { bitmap.compress(format, QUALITY, it) }
        return target
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 80

        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}
