/*
 * Drives WebViewActivity under Robolectric through its WebView shadow and the WebChromeClient it
 * installs: page load and cover, the back key, geolocation, the routing of file choosers to
 * camera, video or picker, picture downloads, and handing photos to the page as Base64. JUnit
 * builds a new instance for each test, so the field initialisers give every test a freshly set-up
 * activity. Chooser calls go through choose, and their answers land in chosen through
 * chooserCallback. Results of started activities are fed back with receiveResult, and asynchronous
 * work is awaited with waitFor before the test reads toasts or the last loaded URL.
 */
package com.talvero.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.talvero.common.utils.FileUtil
import com.talvero.main.ui.WebViewActivity
import com.talvero.latestToast
import com.talvero.waitFor
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup runs create, start and resume, so the WebView and its clients exist before the fields
     * below read them.
     */
    private val controller: ActivityController<WebViewActivity> = Robolectric.buildActivity(WebViewActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = activity.binding.webView
    private val chromeClient: WebChromeClient = shadowOf(webView).webChromeClient
    /**
     * Starts as an empty array rather than null, so a later null shows the activity answered the
     * callback with null.
     */
    private var chosen: Array<Uri>? = arrayOf()
    private val chooserCallback = ValueCallback<Array<Uri>?> { chosen = it }

    /**
     * Minimal FileChooserParams where only the accept types vary, since those choose between the
     * camera, video and picker paths.
     */
    private fun params(vararg accept: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*accept)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

    /**
     * The cast bridges the nullable element type of chooserCallback to the signature
     * onShowFileChooser expects.
     */
    @Suppress("UNCHECKED_CAST")
    private fun choose(vararg accept: String) =
        chromeClient.onShowFileChooser(webView, chooserCallback as ValueCallback<Array<Uri>>, params(*accept))

    /**
     * Writes an 8 by 8 JPEG into the cache folder; the page must receive this file's own bytes.
     */
    private fun jpeg(name: String) = File(app.cacheDir, name).also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    private fun media(file: File) = LocalMedia().apply { path = file.absolutePath }

    /**
     * Base64.DEFAULT output, which the expected page calls must match exactly.
     */
    private fun base64(file: File) = Base64.encodeToString(file.readBytes(), Base64.DEFAULT)

    @Test
    fun pageLoadsWithTheBridgeCoverAndBackNavigation() {
        // The page is the bundled dist/index.html, which must define selectPhotograph, the
        // function later called with photos; the activity itself is exposed to the page as
        // nativeMethod.
        assertEquals("file:///android_asset/dist/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(app.assets.open("dist/index.html").reader().readText().contains("function selectPhotograph"))
        assertEquals(activity, shadowOf(webView).getJavascriptInterface("nativeMethod"))

        // The cover stays visible at 60 percent progress and is hidden at 100.
        chromeClient.onProgressChanged(webView, 60)
        assertEquals(View.VISIBLE, activity.binding.ivCover.visibility)
        chromeClient.onProgressChanged(webView, 100)
        assertEquals(View.GONE, activity.binding.ivCover.visibility)

        // Back is not consumed while the WebView has no history; once it can go back, the key is
        // consumed and goBack runs exactly once.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertFalse(activity.onKey(webView, KeyEvent.KEYCODE_BACK, back))
        shadowOf(webView).setCanGoBack(true)
        assertTrue(activity.onKey(webView, KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(webView).goBackInvocations)

        var allowed: Boolean? = null
        // Geolocation requests from the page are allowed without a prompt.
        chromeClient.onGeolocationPermissionsShowPrompt("file://", GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
        assertEquals(true, allowed)
    }

    @Test
    fun imageExampleAsksForTheCameraThenTakesAPhotoForThePage() {
        // image/example first asks for the camera permission; the capture starts only after the
        // grant result is delivered and the main looper has run.
        assertTrue(choose("image/example"))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The URI the camera returns as result data reaches the page's callback as a one-element
        // array.
        val photo = Uri.parse("content://com.talvero.application.provider/external/hmbb/1.png")
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertArrayEquals(arrayOf(photo), chosen)
    }

    @Test
    fun videoExampleRecordsAVideoOnceCameraAndMicrophoneAreGranted() {
        // With camera and microphone already granted, video/example starts video capture at once,
        // with no permission request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        assertTrue(choose("video/example"))
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun otherTypesOpenThePickerAndAPendingChooserIsAnsweredOnResume() {
        assertTrue(choose("image/*"))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        assertTrue(choose("application/pdf"))
        assertEquals("*/*", shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // Pausing and resuming while a chooser is pending answers the callback with null, so the
        // page is not left waiting.
        controller.pause().resume()
        assertNull(chosen)
    }

    @Test
    fun aChooserWithoutParamsToastsAndIsRefused() {
        @Suppress("UNCHECKED_CAST")
        assertFalse(chromeClient.onShowFileChooser(webView, chooserCallback as ValueCallback<Array<Uri>>, null))
        assertEquals("未返回上传类型", latestToast())
    }

    @Test
    fun savePicDownloadsEachUrlIntoThePictureFolder() {
        // Two responses are queued; MockWebServer serves them in order of arrival, so which
        // download gets which bytes is not fixed, and the contents are compared as a set.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(byteArrayOf(1, 2, 3))))
            server.enqueue(MockResponse().setBody(Buffer().write(byteArrayOf(4, 5))))
            // Port 0 takes any free port on the loopback address.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
            // savePic takes URLs separated by commas and saves each under its last path segment in
            // the picture folder, with one toast per file.
            activity.savePic(server.url("/a/first.png").toString() + "," + server.url("/b/second.png"))
            val first = File(FileUtil.CAMERA_PATH_HMBB, "first.png")
            val second = File(FileUtil.CAMERA_PATH_HMBB, "second.png")
            // The downloads finish off the test thread; two toasts mean both files are written.
            waitFor("both saved") { ShadowToast.shownToastCount() == 2 }
            assertTrue(latestToast()!!.startsWith("保存成功，保存路径" + FileUtil.CAMERA_PATH_HMBB))
            assertEquals(setOf(listOf<Byte>(1, 2, 3), listOf<Byte>(4, 5)), setOf(first.readBytes().toList(), second.readBytes().toList()))
        }
    }

    @Test
    fun openCamreaHandsTheCompressedPhotoToThePage() {
        Thread.sleep(900) // PictureSelector drops a second start within 800 ms
        // openCamrea starts the selector's camera with request code 10003, and the tag given here
        // returns as the first argument of selectPhotograph.
        activity.openCamrea("avatar")
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10003, camera.requestCode)
        val photo = jpeg("photo.jpg")
        // The result is packed with PictureSelector.putIntentResult, and the page then receives
        // the photo file's Base64 through a javascript: URL.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media(photo))))
        waitFor("photo on the page") { shadowOf(webView).lastLoadedUrl.startsWith("javascript:") }
        assertEquals("javascript:selectPhotograph('avatar','${base64(photo)}')", shadowOf(webView).lastLoadedUrl)

        // An empty result gets a toast instead of a page call.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf()))
        waitFor("toast") { latestToast() == "未找到文件" }
    }

    @Test
    fun selectPicHandsEveryPickedPhotoToThePage() {
        Thread.sleep(900) // PictureSelector drops a second start within 800 ms
        activity.selectPic("album", 2)
        val one = jpeg("one.jpg")
        val two = jpeg("two.jpg")
        // Calls the listener selectPic registered in place of a gallery answer; both picked files
        // reach the page as Base64 texts joined by a comma.
        PictureSelectionConfig.listener.onResult(mutableListOf(media(one), media(two)))
        waitFor("photos on the page") { shadowOf(webView).lastLoadedUrl.startsWith("javascript:") }
        assertEquals("javascript:selectPhotograph('album','${base64(one)},${base64(two)}')", shadowOf(webView).lastLoadedUrl)

        // An empty pick also ends in a toast rather than a page call.
        PictureSelectionConfig.listener.onResult(mutableListOf())
        waitFor("toast") { latestToast() == "未找到文件" }
    }
}
