/*
 * Exercises the shared helpers under Robolectric: number, time and date formatting, input
 * validation, the countdown button, window bars, process and location checks, FileProvider URIs,
 * crop and camera intents, EXIF and bitmap decoding, span touch handling, the login URL and the
 * string, size and click extensions. Image tests write real JPEG files with ImageIO through jpeg
 * into FileUtil.CAMERA_PATH_HMBB, then hand their paths or URIs to the code under test. Views are
 * built on the Robolectric application and fed touches or clicks directly, and timed behaviour is
 * driven through the main looper or by sleeping.
 */
package com.talvero.common

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.talvero.common.common.URLConstants
import com.talvero.common.extentions.decryptDES
import com.talvero.common.extentions.dp2px
import com.talvero.common.extentions.encryptDES
import com.talvero.common.extentions.singleClick
import com.talvero.common.extentions.valid
import com.talvero.common.utils.FileUtil
import com.talvero.common.utils.FixClickSpanTouchListener
import com.talvero.common.utils.ImageUtils
import com.talvero.common.utils.Utils
import com.talvero.user.ui.LoginActivity
import java.awt.image.BufferedImage
import java.io.File
import java.math.BigDecimal
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * Application supplied by Robolectric; it serves as the Context for views, system services and
     * file lookups in every test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes a blank RGB JPEG of the given pixel size into the picture folder, creating the folder
     * first, and returns the file, so crop and bitmap tests can check real dimensions.
     */
    private fun jpeg(name: String, width: Int, height: Int) =
        File(FileUtil.CAMERA_PATH_HMBB, name).also { it.parentFile!!.mkdirs(); ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    @Test
    fun numbersAndDatesAreFormatted() {
        // Below ten thousand the number is printed as it is; 123456 / 10000 = 12.3456 is shown
        // with one decimal and the 万 suffix as 12.3.
        assertEquals("9999", Utils.formatNumber(9999))
        assertEquals("12.3万", Utils.formatNumber(123456))
        // null gives 0 and 1200.00 loses its trailing zeros; 19999 / 10000 = 1.9999 becomes 1.99,
        // so decimals are cut rather than rounded to 2.00, and 123456789 moves to the 亿 unit as
        // 1.23.
        assertEquals("0", Utils.formatWanYiNumber(null))
        assertEquals("1200", Utils.formatWanYiNumber(BigDecimal("1200.00")))
        assertEquals("1.99万", Utils.formatWanYiNumber(BigDecimal(19999)))
        assertEquals("1.23亿", Utils.formatWanYiNumber(BigDecimal(123456789)))
        // 12345.678 becomes 12345.68, so here the second decimal is rounded up, unlike the cut in
        // formatWanYiNumber.
        assertEquals("12345.68", Utils.saveTwoDecimals(12345.678))
        // Milliseconds to clock text: 3725000 ms is 3725 s, which is 1 h 2 min 5 s; 125000 ms has
        // no whole hour, so the hour field is left out; 360000000 ms is 100 h, and the hour field
        // widens instead of wrapping.
        assertEquals("01:02:05", Utils.getTime(3725000))
        assertEquals("02:05", Utils.getTime(125000))
        assertEquals("100:00:00", Utils.getTime(360000000))
        // The date parsed with an explicit pattern must equal the stamp of the ISO form ending in
        // Z, and timeStamp2Date with a null pattern must print it back as yyyy-MM-dd HH:mm:ss.
        val stamp = Utils.dateToStamp("2020-01-02 08:00:00", "yyyy-MM-dd HH:mm:ss")
        assertEquals(stamp, Utils.getTimeMillsFromString("2020-01-02T08:00:00.000Z"))
        assertEquals("2020-01-02 08:00:00", Utils.timeStamp2Date(stamp, null))
        // Two dates 47 hours apart count as 1, so a part day is not rounded up to 2.
        assertEquals(1, Utils.getTimeDistance(java.util.Date(0), java.util.Date(47 * 3600 * 1000L)))
    }

    @Test
    fun phoneIdNumberAndLetterDigitRules() {
        // Country code 86 needs eleven digits, so ten digits fail; code 1 accepts seven digits but
        // rejects a hyphen.
        assertTrue(Utils.validPhoneNumber("86", "13800138000"))
        assertFalse(Utils.validPhoneNumber("86", "1380013800"))
        assertTrue(Utils.validPhoneNumber("1", "5550100"))
        assertFalse(Utils.validPhoneNumber("1", "555-0100"))
        // An 18-character number ending in X passes in either letter case, while the same number
        // ending in 1 fails, so the last character is checked against the others; the 15-character
        // form is accepted and null gives false.
        assertTrue(Utils.isValidIDNumber("11010519491231002X"))
        assertTrue(Utils.isValidIDNumber("11010519491231002x"))
        assertFalse(Utils.isValidIDNumber("110105194912310021"))
        assertTrue(Utils.isValidIDNumber("110105491231002"))
        assertFalse(Utils.isValidIDNumber(null))
        // Both letters and digits are needed: abcdef has no digit, and the five-character abc12
        // fails where the six-character abc123 passes.
        assertTrue(Utils.isLetterDigit("abc123"))
        assertFalse(Utils.isLetterDigit("abc12"))
        assertFalse(Utils.isLetterDigit("abcdef"))
        // Items are joined with commas and no spaces; an empty list gives an empty string.
        assertEquals("a,b", Utils.listToString(listOf("a", "b")))
        assertEquals("", Utils.listToString(listOf()))
    }

    @Test
    fun keepTwoDecimalsTrimsWhatIsTyped() {
        val edit = EditText(app)
        // typed puts text in the field, runs keepTwoDecimals with prior as the allowed number of
        // digits before the point, and returns what is left in the field.
        fun typed(text: String, prior: Int = 5) = edit.run { setText(text); Utils.EditTextUtil.keepTwoDecimals(this, prior); this.text.toString() }
        // 1.234 is cut to two decimals, 05 loses the digit after a leading zero, and a bare point
        // is cleared.
        assertEquals("1.23", typed("1.234"))
        assertEquals("0", typed("05"))
        assertEquals("", typed("."))
        // With prior 2, a third integer digit is dropped: 123.4 becomes 12.4 and 1234 stops at 12,
        // while 0.5 is left as it is.
        assertEquals("12.4", typed("123.4", 2))
        assertEquals("12", typed("1234", 2))
        assertEquals("0.5", typed("0.5"))
    }

    @Test
    fun startTimerCountsDownOnTheButton() {
        val button = TextView(app)
        // With 3 and 1 the button is disabled and shows the count with the suffix; once the count
        // is over it is enabled again and shows the label.
        Utils.startTimer(button, "获取验证码", "s", 3, 1)
        // Runs what the timer has queued on the main looper, so the first count is on the button
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(button.isEnabled)
        assertEquals("3s", button.text.toString())
        // Advances the paused main looper by four seconds, past the three-second count, so the
        // finishing step runs.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(button.isEnabled)
        assertEquals("获取验证码", button.text.toString())
    }

    @Test
    fun barsProviderProcessAndLocationChecks() {
        // LoginActivity serves only as a real window; it starts with a zero status bar color and
        // no light status flag, so the flag seen afterwards comes from the call.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(0, activity.window.statusBarColor)
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        Utils.setImmersiveStatusOrNavBar(activity, true, true, true)
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        assertEquals(0, activity.window.navigationBarColor)

        // The test runs in the application's main process, so this is true.
        assertTrue(Utils.isMainProcess(app))

        // Location counts as on when either provider is enabled: both off gives false, and turning
        // on only the network provider gives true.
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertFalse(Utils.isLocServiceEnable(app))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertTrue(Utils.isLocServiceEnable(app))
    }

    @Test
    fun providerUrisAndCropAndCameraIntentsUseThePictureFolder() {
        // FileProvider keeps its roots for the whole JVM, and each test has a storage folder of its own
        val picture = jpeg("pick.jpg", 4, 4)
        // The URI uses the application's FileProvider authority; null arguments end in a
        // NullPointerException rather than a null result.
        val uri = Utils.getUriForFile(app, picture)!!
        assertEquals("com.talvero.application.provider", uri.authority)
        assertTrue(runCatching { Utils.getUriForFile(null, null) }.exceptionOrNull() is NullPointerException)
        // For a content URI the bytes are copied into a new file, so the result is a different
        // file with equal contents.
        val copy = FileUtil.getFileFromContentUri(app, uri)
        assertNotEquals(picture, copy)
        assertEquals(picture.readBytes().toList(), copy.readBytes().toList())

        // The crop size follows the screen width: for a 40 by 20 landscape image at aspect 4:3 the
        // output is width by width*3/4, e.g. 1080 by 810 on a 1080-pixel screen, and a portrait
        // image swaps the two.
        val width = ScreenUtils.getScreenWidth()
        val landscape = ImageUtils.cutForPhoto(Uri.fromFile(jpeg("wide.jpg", 40, 20)), 4, 3, true)!!
        assertEquals("com.android.camera.action.CROP", landscape.action)
        assertEquals(listOf(4, 3, width, width * 3 / 4), listOf("aspectX", "aspectY", "outputX", "outputY").map { landscape.getIntExtra(it, -1) })
        // The crop output is a file URI in the picture folder, and that file already exists before
        // any crop runs.
        val output = landscape.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertTrue(File(output.path!!).exists() && output.path!!.startsWith(FileUtil.CAMERA_PATH_HMBB))
        val portrait = ImageUtils.cutForPhoto(Uri.fromFile(jpeg("tall.jpg", 20, 40)), 4, 3, true)!!
        assertEquals(listOf(width * 3 / 4, width), listOf("outputX", "outputY").map { portrait.getIntExtra(it, -1) })

        // The camera crop intent reads the photo through a content URI and so must grant read
        // permission to the activity that handles it.
        val camera = ImageUtils.cutForCamera(jpeg("shot.jpg", 10, 10).path)!!
        assertEquals("content", camera.data!!.scheme)
        assertTrue(camera.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // getCameraIntent hands the camera a content URI and also stores a file URI string under
        // its own key, so the caller can reach the same file, which is created up front.
        val capture = ImageUtils.getCameraIntent()
        val fileUri = Uri.parse(capture.getStringExtra(ImageUtils.INTENT_KEY_FILE_SCHEME_FILE_URI))
        assertEquals("com.talvero.application.provider", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        assertTrue(File(fileUri.path!!).exists())
    }

    @Test
    fun exifBitmapsAndSampleSizes() {
        // A fresh ImageIO JPEG has no orientation tag and reads as 0; once ROTATE_90 is written
        // and saved, it reads as 90 degrees.
        val photo = jpeg("exif.jpg", 16, 8)
        assertEquals(0, ImageUtils.getExifOrientation(Uri.fromFile(photo)))
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        assertEquals(90, ImageUtils.getExifOrientation(Uri.fromFile(photo)))

        // Decoding keeps the full 16-pixel width of the small file, and an unknown content URI
        // gives null instead of throwing.
        assertEquals(16, ImageUtils.getBitmapFromUri(Uri.fromFile(photo))!!.width)
        assertNull(ImageUtils.getBitmapFromUri(Uri.parse("content://nothing/here")))
        assertEquals(16, ImageUtils.getFileBitmap(photo.path).width)
        assertTrue(ImageUtils.decodeSampledBitmapFromResource(app.resources, com.talvero.parentClient.R.mipmap.checkbox_checked, 8, 8) != null)

        // For a 4000 by 3000 image and a 1000 by 1000 target the result is 3, the height ratio
        // 3000/1000, not the width ratio 4 or a power of two; a target equal to the image gives 1.
        val options = BitmapFactory.Options().apply { outWidth = 4000; outHeight = 3000 }
        assertEquals(3, ImageUtils.calculateInSampleSize(options, 1000, 1000))
        assertEquals(1, ImageUtils.calculateInSampleSize(options, 4000, 3000))
    }

    @Test
    fun spanTapsRunTheSpanOtherTapsTheViewAndAHoldALongClick() {
        // Records which handler ran and in what order, so one list checks the span, view and
        // long-press outcomes together.
        val clicks = mutableListOf<String>()
        val view = TextView(app).apply {
            text = SpannableString("link and more text").apply {
                setSpan(object : ClickableSpan() { override fun onClick(widget: View) { clicks += "span" } }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            setOnClickListener { clicks += "view" }
            setOnLongClickListener { clicks += "long"; true }
            // The listener goes in front of the normal touch handling; measuring and laying out at
            // 2000 by 200 gives the text a layout, so x positions map to characters.
            setOnTouchListener(FixClickSpanTouchListener())
            measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            layout(0, 0, 2000, 200)
        }
        fun touch(action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5f, 0))
        // A tap at x 1 lands on the linked first four characters and runs only the span, not the
        // view click.
        touch(MotionEvent.ACTION_DOWN, 1f); touch(MotionEvent.ACTION_UP, 1f)
        // A tap at x 1900 is past the end of the text, so the view's own click listener runs.
        touch(MotionEvent.ACTION_DOWN, 1900f); touch(MotionEvent.ACTION_UP, 1900f)
        // A press on the link held past the long-press timeout and then lifted adds only the long
        // click; neither the span nor the view click runs.
        touch(MotionEvent.ACTION_DOWN, 1f)
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 50L)
        touch(MotionEvent.ACTION_MOVE, 1f); touch(MotionEvent.ACTION_UP, 1f)
        assertEquals(listOf("span", "view", "long"), clicks)
        // On a plain View the listener returns false, leaving the event to the view.
        assertFalse(FixClickSpanTouchListener().onTouch(View(app), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
    }

    @Test
    fun loginUrlFollowsTheBaseUrl() {
        // login reflects the BASE_URL set just before it is read, with port 8081 and the API path
        // appended.
        URLConstants.BASE_URL = "http://127.0.0.1"
        assertEquals("http://127.0.0.1:8081/u058-userapi/api/v2/login", URLConstants.login)
    }

    @Test
    fun extensionsAndFileLookups() {
        // Encrypting and decrypting with the same key round-trips; with another key, decryption
        // either throws, which getOrNull turns into null, or yields other text, and both differ
        // from the plain text.
        val secret = "s3cret".encryptDES("devkey01")
        assertNotEquals("s3cret", secret)
        assertEquals("s3cret", secret.decryptDES("devkey01"))
        assertNotEquals("s3cret", runCatching { secret.decryptDES("otherkey") }.getOrNull())
        // valid is false for null and for an empty string and true for a.
        assertFalse(null.valid() || "".valid())
        assertTrue("a".valid())
        // dp2px multiplies by density and adds 0.5 before truncating, so it rounds half up; e.g.
        // 150 dp at density 1.5 gives 225.
        assertEquals((150 * app.resources.displayMetrics.density + 0.5f).toInt(), dp2px(app, 150f))

        // A second click that follows at once is dropped, and a click 801 ms later goes through,
        // so the blocking window is no longer than that.
        var taps = 0
        val button = TextView(app).apply { singleClick { taps++ } }
        button.performClick(); button.performClick()
        assertEquals(1, taps)
        Thread.sleep(801)
        button.performClick()
        assertEquals(2, taps)
        // On a CheckBox both quick clicks count, so the throttle does not apply there.
        var checks = 0
        CheckBox(app).apply { singleClick { checks++ }; performClick(); performClick() }
        assertEquals(2, checks)

        // File URIs and bare paths resolve to the file's own path with no copy, unlike the content
        // URI above.
        val picture = jpeg("pick.jpg", 4, 4)
        assertEquals(picture, FileUtil.getFileFromContentUri(app, Uri.fromFile(picture)))
        assertEquals(picture, FileUtil.getFileFromContentUri(app, Uri.parse(picture.path)))
    }
}
