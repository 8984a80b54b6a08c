/*
 * Provides an Application base that stores itself and its application context in companion fields
 * during onCreate, plus a main-process setup routine that subclasses run themselves. That setup
 * configures logging, the router and the popup color, clears posted notifications, configures
 * EasyHttp, and then registers any saved token as a common header for both EasyHttp and
 * OkHttpUtils. Both companion fields are lateinit, so reading them before onCreate assigns them
 * throws an UninitializedPropertyAccessException.
 */
package com.talvero.common

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.talvero.common.common.UserInfoMgr
import com.talvero.common.extentions.sp
import com.talvero.common.utils.AndroidKTX
import com.talvero.common.utils.LogUtil
import com.talvero.common.utils.OkHttpUtils
import com.lxj.xpopup.XPopup
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.converter.SerializableDiskConverter
import com.zhouyou.http.cache.model.CacheMode
import com.zhouyou.http.model.HttpHeaders

open class LibApp : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var context: Context
        lateinit var app: LibApp
        private const val TAG: String = "LibApp"
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        context = applicationContext
    }

    /**
     * Nothing in this class calls this, so a subclass has to invoke it. The token block runs after
     * initEasyHttp so the header is added to the EasyHttp instance that was just configured.
     */
    protected fun initInMainProcess() {
        //工具类初始化
        initAndroidKTX()
        //路由初始化
        var beginTime = System.currentTimeMillis()
        ARouter.init(this)
        var endTime = System.currentTimeMillis()
        // Logs how many milliseconds ARouter.init took.
        LogUtil.d(TAG, " ARouter.init(this) cost = ${endTime- beginTime}")
        //弹出框全局样式
        XPopup.setPrimaryColor(resources.getColor(R.color.colorAccent))
        // 取消通知栏通知
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancelAll() // 取消所有通知
        //网络请求初始化
        initEasyHttp()

        // 已保存token时设置全局token请求头
        val token: String = sp().getString("pref_key_token", "").toString()
        // If the stored token is empty, nothing is added here. initEasyHttp has already put the
        // token key, with whatever value was stored.
        if (!TextUtils.isEmpty(token)) {
            val headers = HttpHeaders()
            headers.put("token", token)
            EasyHttp.getInstance().addCommonHeaders(headers)
            OkHttpUtils.addCommonHeader("token", token)
        }
    }

    //工具类初始化
    private fun initAndroidKTX() {
        //是否开启日志
        AndroidKTX.init(this, false, "jasper", "jasper")
        // LogUtils.getConfig returns a shared config, so these switches affect all later LogUtils
        // output.
        val config = LogUtils.getConfig()
        //设置Logcat日志边框开关
        config.setBorderSwitch(false)
        //设置Logcat日志头部信息开关：线程信息、堆栈信息、类信息
        config.setLogHeadSwitch(false)
    }

    /**
     * Read, write and connect timeouts are each 60 * 1000 = 60000 ms. A failed request is retried
     * up to 3 times, 500 ms apart. The cache limit is 100 * 1024 * 1024 = 104857600 bytes,
     * computed as a Long.
     */
    private fun initEasyHttp() {
        EasyHttp.init(this)
        val headers = HttpHeaders()
        headers.put("token", sp().getString("pref_key_token", "").toString())
        EasyHttp.getInstance()
                .debug("EasyHttp", false)
                .setReadTimeOut((60 * 1000).toLong())
                .setWriteTimeOut((60 * 1000).toLong())
                .setConnectTimeout((60 * 1000).toLong())
                .setRetryCount(3)
                .setRetryDelay(500)
                .setCacheMode(CacheMode.NO_CACHE)//默认CacheMode.NO_CACHE
                .setCacheTime(-1) //默认缓存时间
                .setCacheDiskConverter(SerializableDiskConverter()) //默认缓存使用序列化转化
                .setCacheMaxSize(100L * 1024 * 1024) //默认缓存最大大小（字节）
                .setCacheVersion(1) //默认缓存版本
                .setCertificates() //cer证书
                .addCommonHeaders(headers) //设置全局公共头
    }
}
