// Stand-in for com.zhouyou:rxeasyhttp (not served here): keeps the settings and common headers that LibApp
// gives it and disposes subscriptions; it sends no requests of its own.
package com.zhouyou.http

import android.app.Application
import com.zhouyou.http.cache.converter.SerializableDiskConverter
import com.zhouyou.http.cache.model.CacheMode
import com.zhouyou.http.model.HttpHeaders
import io.reactivex.disposables.Disposable
import java.io.InputStream

class EasyHttp private constructor() {
    var readTimeOut = 0L
    var writeTimeOut = 0L
    var connectTimeout = 0L
    var retryCount = 0
    var retryDelay = 0
    var cacheMode = CacheMode.NO_CACHE
    var cacheTime = -1L
    var cacheMaxSize = 0L
    var cacheVersion = 0
    var cacheDiskConverter: SerializableDiskConverter? = null
    val commonHeaders = HttpHeaders()

    /**
     * debug and setCertificates ignore their arguments here, whereas EasyHttp turns on request
     * logging and installs the given certificates for HTTPS.
     */
    fun debug(tag: String, isPrintException: Boolean) = this
    fun setReadTimeOut(readTimeOut: Long) = apply { this.readTimeOut = readTimeOut }
    fun setWriteTimeOut(writeTimeout: Long) = apply { this.writeTimeOut = writeTimeout }
    fun setConnectTimeout(connectTimeout: Long) = apply { this.connectTimeout = connectTimeout }
    fun setRetryCount(retryCount: Int) = apply { this.retryCount = retryCount }
    fun setRetryDelay(retryDelay: Int) = apply { this.retryDelay = retryDelay }
    fun setCacheMode(cacheMode: CacheMode) = apply { this.cacheMode = cacheMode }
    fun setCacheTime(cacheTime: Long) = apply { this.cacheTime = cacheTime }
    fun setCacheDiskConverter(converter: SerializableDiskConverter) = apply { cacheDiskConverter = converter }
    fun setCacheMaxSize(maxSize: Long) = apply { cacheMaxSize = maxSize }
    fun setCacheVersion(cacheVersion: Int) = apply { this.cacheVersion = cacheVersion }
    fun setCertificates(vararg certificates: InputStream) = this
    fun addCommonHeaders(headers: HttpHeaders) = apply { commonHeaders.put(headers) }

    companion object {
        private var instance: EasyHttp? = null
        /**
         * Reading this before init gives null here, whereas EasyHttp's getContext throws an
         * ExceptionInInitializerError.
         */
        var context: Application? = null
            private set

        @JvmStatic
        fun init(app: Application) {
            context = app
        }

        @JvmStatic
        fun getInstance(): EasyHttp = instance ?: EasyHttp().also { instance = it }

        @JvmStatic
        fun cancelSubscription(disposable: Disposable?) {
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }
}
