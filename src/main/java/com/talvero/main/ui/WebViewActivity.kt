/*
 * Shows a web page bundled in the app's assets inside a WebView and links it to native camera,
 * gallery, download and file-picking features. Page script calls the methods exposed under the
 * name nativeMethod. Photos are compressed to JPEG and Base64-encoded on a worker thread, then
 * handed back by calling selectPhotograph(type, data) in the page; the type field carries the
 * caller's tag through that round trip. File inputs in the page arrive at onShowFileChooser, which
 * stores the WebView's callback in uploadMessageAboveL and starts a camera, recorder or system
 * picker. That callback is answered in onActivityResult, or with null in onResume. Back presses
 * step through the WebView history, and teardown detaches the view and destroys it.
 */
package com.talvero.main.ui

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.blankj.utilcode.util.ToastUtils
import com.forjrking.lubankt.Luban
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.talvero.common.base.view.BaseActivity
import com.talvero.common.extentions.gone
import com.talvero.common.extentions.runOnUIThread
import com.talvero.common.extentions.valid
import com.talvero.common.interfaces.DownloadFileCallback
import com.talvero.common.utils.FileUtil
import com.talvero.common.utils.ImageUtils
import com.talvero.common.utils.LogUtil
import com.talvero.common.utils.OkHttpUtils
import com.talvero.common.widgets.GlideEngine
import com.talvero.main.databinding.ActivityWebViewBinding
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File

/**
 * Also acts as the WebView's key listener, so back presses are handled in onKey before the
 * activity's default back handling.
 */
class WebViewActivity : BaseActivity<ActivityWebViewBinding>(), View.OnKeyListener {
    companion object {
        const val INTENT_KEY_TITLE = "intent_key_title"
        const val INTENT_KEY_URL = "intent_key_url"
        private const val FILE_CHOOSER_RESULT_CODE = 10000
        private const val TAKE_PHOTO_RESULT_CODE = 10001
        private const val RECORD_VIDEO_RESULT_CODE = 10002
        private const val RC_CAMERA = 10003
        private const val RC_FROM_ALBUM = 10004
        private const val TAG = "WebViewActivity"
    }

    /**
     * Read from the intent but not used for loading; the page that is shown is always the asset
     * index.html.
     */
    var url: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra(INTENT_KEY_URL)
        with(binding.webView.settings){
            cacheMode = WebSettings.LOAD_NO_CACHE
            setAppCacheEnabled(false)
            setDomStorageEnabled(true)
            supportMultipleWindows()
            setAllowFileAccess(true)//访问的文件
            setAllowContentAccess(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//网页排版的算法
            useWideViewPort = true //将图片调整到适合webview的大小
            loadWithOverviewMode = true //缩放至屏幕的大小
            setSavePassword(true)
            setSaveFormData(true)
            javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
            loadsImagesAutomatically = true //支持自动加载网页图片
            javaScriptEnabled = true
            setGeolocationEnabled(true)//定位
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // The asset page is loaded before the clients and bridge below are set up. Those clients
        // are set synchronously within this same onCreate, before any page callbacks can be
        // delivered.
        binding.webView.loadUrl( "file:///android_asset/dist/index.html")
        // Exposes this activity's @JavascriptInterface methods (savePic, openCamrea, selectPic) to
        // page script as window.nativeMethod. WebView invokes these methods on its own bridge
        // thread, not on the UI thread.
        binding.webView.addJavascriptInterface(this, "nativeMethod")

        binding.webView.webViewClient = object : WebViewClient() {}
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView) {
                // Clears every child view of the WebView, then removes the closed window view
                // itself.
                binding.webView.removeAllViews()
                binding.webView.removeView(window)
                super.onCloseWindow(window)
            }

            override fun onGeolocationPermissionsShowPrompt( origin: String?,callback: GeolocationPermissions.Callback? ) {
                // 参数1：Geolocation数据库的源
                // 参数2：是否允许该源使用地理定位 也就是是否允许使用系统地理位置
                // 参数3：是否记住此状态
                callback?.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The cover image stays until the first time loading reports 100 percent. After
                // that it stays gone for later navigations too.
                if (newProgress==100) {
                    binding.ivCover.gone()
                }
            }

            // Returning true tells WebView that filePathCallback will be answered later. Returning
            // false lets WebView cancel the chooser itself.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Without params the accept types are unknown, so the request is refused and
                // WebView cancels it.
                if (fileChooserParams == null) {
                    showToastLong("未返回上传类型")
                    return false
                }
                val acceptTypes = fileChooserParams.acceptTypes
                LogUtil.d(TAG, "acceptTypes.size=" + acceptTypes.size)
                for (acceptType in acceptTypes) {
                    LogUtil.d(TAG, "acceptTypes=$acceptType")
                }

                // Stored before any branch so that onActivityResult or onResume can complete it
                // later. A newer chooser request replaces an unanswered older one.
                uploadMessageAboveL = filePathCallback
                // Only the first accept type is checked, and it must match this exact string to go
                // to the photo-capture path. Any other image type falls through to the gallery
                // picker below.
                if (acceptTypes.isNotEmpty() && acceptTypes[0] == "image/example") {
                    Log.d(TAG, "onShowFileChooser takePhoto")
                    /**申请相机权限*/
                    if (XXPermissions.isGrantedPermission(this@WebViewActivity, Manifest.permission.CAMERA)) {
                        // If permission is denied, onGranted is never called and no camera starts.
                        // The stored callback then waits until onResume answers it with null.
                        showCamera()
                    } else {
                        XXPermissions.with(this@WebViewActivity).permission(arrayOf(Manifest.permission.CAMERA))
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                    if (all) {
                                        showCamera()
                                    }
                                }
                            })
                    }
                    return true
                } else if (acceptTypes.isNotEmpty() && acceptTypes[0] == "video/example") {
                    Log.d(TAG, "onShowFileChooser record video")
                    /**申请视频相机权限*/
                    if (XXPermissions.isGrantedPermission(
                            this@WebViewActivity,
                            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        )
                    ) {
                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        // A quality extra of 0 asks the capture app for low-quality video, which
                        // keeps the uploaded file small.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                        startActivityForResult(intent, RECORD_VIDEO_RESULT_CODE)
                    } else {
                        XXPermissions.with(this@WebViewActivity)
                            .permission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                    if (all) {
                                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                                        startActivityForResult(intent, RECORD_VIDEO_RESULT_CODE)
                                    }
                                }
                            })
                    }
                    return true
                }

                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                if (acceptTypes.isNotEmpty()) {
                    if (acceptTypes[0].contains("image")) {
                        i.type = "image/*"
                    } else if (acceptTypes[0].contains("video")) {
                        i.type = "video/*"
                    } else {
                        i.type = "*/*"
                    }
                } else {
                    i.type = "*/*"
                }
                // The result arrives in onActivityResult under FILE_CHOOSER_RESULT_CODE.
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE)
                return true
            }
        }

        binding.webView.removeJavascriptInterface("searchBoxJavaBridge_")
        //删除部分不安全的接口以提高我们应用android程序的安全性
        binding.webView.removeJavascriptInterface("accessibility")
        binding.webView.removeJavascriptInterface("accessibilityTraversal")
        binding.webView.setOnKeyListener(this)
    }




    /**
     * Takes one URL, or several URLs joined by commas, and downloads each one into the camera
     * folder after the storage permission request returns. The request lambda ignores the grant
     * flags, so downloads start either way.
     */
    @JavascriptInterface
    fun savePic(data : String){
        XXPermissions.with(this)
            .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            .request { _, _ ->
                if(data.contains(",")){
                    // For example, "h/a.jpg,h/b.png" starts two separate downloads, saved as a.jpg
                    // and b.png.
                    data.split(",").forEach {
                        downLoadFile(it)
                    }
                }else{
                    downLoadFile(data)
                }
            }
    }
    private fun downLoadFile(url:String){
        // The file name is everything after the last slash. If the URL has no slash, lastIndexOf
        // returns -1, the start index becomes 0, and the whole URL is used as the name.
        val filName = url.substring(url.lastIndexOf("/")+1)
        val file = File(FileUtil.CAMERA_PATH_HMBB,filName)
        // Progress reports are ignored. The user only sees a toast with the saved path on success,
        // or a failure toast.
        OkHttpUtils.downLoadFile(url,file,false,object : DownloadFileCallback{
            override fun onProgress(total: Long, current: Long) {}

            override fun successCallBack(file: File) {
                ToastUtils.showLong("保存成功，保存路径${file.absolutePath}")
            }

            override fun failedCallBack(msg: String) {
                ToastUtils.showLong("保存失败")
            }
        })
    }
    /**
     * Tag from the page's most recent openCamrea or selectPic call. It is echoed back as the first
     * argument of selectPhotograph so the page can tell which request the image answers.
     */
    var type = ""
    /**
     * Opens the camera for a single image through PictureSelector. Because forResult is given a
     * request code, the photo comes back in onActivityResult under RC_CAMERA.
     */
    @JavascriptInterface
    fun openCamrea(type : String){
        LogUtil.d(TAG, "openCamrea type = $type")
        this.type = type
        /**打开相机，结果在onActivityResult中处理*/
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .forResult(RC_CAMERA)
    }

    /**
     * Opens the gallery with camera capture disabled and up to num selections. Results come to the
     * listener below instead of onActivityResult.
     */
    @JavascriptInterface
    fun selectPic(type :String ,num : Int){
        this.type = type
        /**相册*/
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .isCamera(false)
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(num)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(selectList: MutableList<LocalMedia>) {
                    showLoading()
                    // Compression and encoding happen on a worker thread because they read and
                    // rewrite image files. Only the WebView call and the toasts go back to the UI
                    // thread.
                    Thread {
                        if (selectList.isNotEmpty()) {
                            val result = StringBuilder()
                            selectList.forEach {
                                val path = it.path
                                LogUtil.d(TAG, "selectPic path = $path")
                                if (path.valid()) {
                                    // Each readable image adds its Base64 text followed by a
                                    // comma, giving for two images "A,B,". Paths that fail valid()
                                    // are skipped without adding anything.
                                    result.append(getBase64StrFromPath(path)).append(",")
                                }
                            }
                            runOnUiThread {
                                if (result.isNotEmpty() && result.length > num) {
                                    // Drops the trailing comma, so "A,B," becomes "A,B" before it
                                    // is passed to the page.
                                    result.deleteCharAt(result.length - 1)
                                    LogUtil.d(TAG, "selectPic result.size = ${result.length}")
                                    LogUtil.d(TAG, "selectPic loadUrl")
                                    // Hands both strings to the page as single-quoted JavaScript
                                    // literals by loading a javascript: URL.
                                    binding.webView.loadUrl("javascript:selectPhotograph('$type','$result')")
                                    hideLoading()
                                } else {
                                    LogUtil.d(TAG, "RC_CAMERA 未找到文件1")
                                    ToastUtils.showLong("未找到文件")
                                    hideLoading()
                                }
                            }
                        } else {
                            this@WebViewActivity.runOnUiThread {
                                LogUtil.d(TAG, "RC_CAMERA 未找到文件2")
                                ToastUtils.showLong("未找到文件")
                                hideLoading()
                            }
                        }
                    }.start()
                }

                override fun onCancel() {}
            })
    }



    /**拍照*/
    internal fun showCamera() {
        // Request code TAKE_PHOTO_RESULT_CODE sends the result through the same chooser-callback
        // branch of onActivityResult. If no activity can handle the intent, the exception is
        // caught and a toast is shown instead.
        val intent = ImageUtils.getCameraIntent()
        try {
            startActivityForResult(intent, TAKE_PHOTO_RESULT_CODE)
        } catch (e: Exception) {
            showToastShort("未找到该界面")
        }
    }

    /**
     * The pending WebView file-chooser callback. It must be answered once and then set to null,
     * because WebView will not open another chooser while one is still waiting.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chooser, photo and video request codes all share this branch and answer the stored
        // callback with the single URI taken from the result intent.
        if (requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == TAKE_PHOTO_RESULT_CODE || requestCode == RECORD_VIDEO_RESULT_CODE) {
            if (RESULT_OK == resultCode) {
                // A missing data string returns early and leaves the callback pending, so onResume
                // later answers it with null.
                val uri = data?.dataString ?: return
                uploadMessageAboveL?.apply {
                    val results = arrayOf(Uri.parse(uri))
                    LogUtil.d(TAG, "uri = $uri")
                    onReceiveValue(results)
                    uploadMessageAboveL = null
                }
            }
        }

        // Handles only the camera shot started by openCamrea. The gallery flow in selectPic never
        // comes through here.
        if (requestCode == RC_CAMERA && resultCode == RESULT_OK) {
            showLoading()
            Thread {
                PictureSelector.obtainMultipleResult(data).run {
                    if (isNotEmpty()) {
                        // Only the first item is used, since the camera was opened in
                        // single-selection mode.
                        val path = get(0).path
                        LogUtil.d(TAG, "RC_CAMERA path1 = $path")
                        if (path.valid()) {
                            val base64 = getBase64StrFromPath(path)
                            LogUtil.d(TAG, "RC_CAMERA result.size = ${base64.length}")
                            this@WebViewActivity.runOnUIThread {
                                binding.webView.loadUrl("javascript:selectPhotograph('$type','$base64')")
                                hideLoading()
                            }
                        } else {
                            this@WebViewActivity.runOnUiThread {
                                LogUtil.d(TAG, "RC_CAMERA 未找到文件1")
                                ToastUtils.showLong("未找到文件")
                                hideLoading()
                            }
                        }
                    } else {
                        this@WebViewActivity.runOnUiThread {
                            LogUtil.d(TAG, "RC_CAMERA 未找到文件2")
                            ToastUtils.showLong("未找到文件")
                            hideLoading()
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * Resolves the path as a content URI to a file, compresses it to JPEG with Luban using
     * downsampling and an ignoreBy threshold of 300, and Base64-encodes the compressed bytes.
     */
    private fun getBase64StrFromPath(path: String): String {
        val uri = Uri.parse(path)
        val file = FileUtil.getFileFromContentUri(this, uri)
        val luFile = Luban.with(this).load(file)
            .useDownSample(true).format(Bitmap.CompressFormat.JPEG)
            .ignoreBy(300)
            .get()
        // Base64.DEFAULT is used, so the text that is returned has line breaks inserted in it.
        return Base64.encodeToString(luFile.readBytes(), Base64.DEFAULT)
    }

    /**
     * onActivityResult runs before onResume, so a result that was delivered has already cleared
     * the callback. Any callback still waiting, for example after a cancel or missing data, is
     * answered with null so the page can open a chooser again.
     */
    override fun onResume() {
        super.onResume()
        uploadMessageAboveL?.apply {
            onReceiveValue(null)
            uploadMessageAboveL = null
        }
    }

    //设置回退
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Only key-down events are checked, so each back press is handled once and not again on
        // key-up.
        if (event.action == KeyEvent.ACTION_DOWN) {
            //是否触发按键为back键
            if (keyCode == KeyEvent.KEYCODE_BACK && binding.webView.canGoBack()) {
                binding.webView.goBack() //设置WebView可后退
                return true
            }
        }
        // Returning false leaves other keys, and a back press when there is no history, to the
        // activity's default handling.
        return false
    }

    override fun onDestroy() {
        destroy()
        super.onDestroy()
    }

    /**
     * Teardown used by onDestroy before the superclass runs.
     */
    override fun destroy() {
        binding?.webView?.let {
            // The WebView is removed from its parent first, because WebView.destroy should be
            // called only after the view has left the view hierarchy.
            val parent = it.parent
            (parent as? ViewGroup)?.removeView(it)
            it.stopLoading()
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            // Any throwable from destroy is caught and printed, so activity teardown still
            // finishes.
            try {
                it.destroy()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
