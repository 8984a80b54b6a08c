/*
 * Checks the application start and the first screens: App.onCreate setting globals and applying a
 * stored token, SplashActivity asking for permissions and handing off to WebViewActivity, and the
 * early exits of SplashActivity and CrashActivity. Robolectric creates the application before each
 * test, so the first test sees a start with nothing stored, then writes prefs and runs onCreate
 * again. The splash tests wait until the splash finishes, then read the started intents from the
 * application shadow.
 */
package com.talvero.parentClient

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import com.talvero.common.LibApp
import com.talvero.common.common.UserInfoMgr
import com.talvero.common.extentions.sp
import com.talvero.common.utils.AndroidKTX
import com.talvero.common.utils.OkHttpUtils
import com.talvero.main.ui.WebViewActivity
import com.talvero.parentClient.ui.CrashActivity
import com.talvero.parentClient.ui.SplashActivity
import com.talvero.waitFor
import com.lxj.xpopup.XPopup
import com.zhouyou.http.EasyHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The permissions the splash must request, in this exact order, as compared in the refusal
     * test.
     */
    private val startPermissions = arrayOf(
        Manifest.permission.MANAGE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    @Test
    fun startInitialisesTheAppAndSetsTheStoredToken() {
        // With no stored token, both the EasyHttp header and UserInfoMgr.token are empty strings,
        // not null.
        assertTrue(app is App)
        assertEquals(app, LibApp.app)
        assertEquals("jasper", AndroidKTX.sharedPrefName)
        assertEquals(app.getColor(com.talvero.common.R.color.colorAccent), XPopup.primaryColor)
        assertEquals("", EasyHttp.getInstance().commonHeaders.headersMap["token"])
        assertEquals("", UserInfoMgr.token)

        // a later start with a stored token: both clients carry it and old notifications are gone
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posts a notification and stores a token and an account; commit writes at once, so the
        // following onCreate reads them.
        nm.notify(1, Notification.Builder(app, "c").setSmallIcon(R.mipmap.checkbox_checked).build())
        sp().edit().putString("pref_key_token", "t0k3n").putString("pref_key_account", "ann").commit()
        // onCreate is called again by hand to act as a later start of the app.
        app.onCreate()
        assertEquals("t0k3n", OkHttpUtils.commonHeader["token"])
        assertEquals("t0k3n", EasyHttp.getInstance().commonHeaders.headersMap["token"])
        assertEquals("ann", UserInfoMgr.account)
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }

    @Test
    fun splashOpensTheWebShellWhenPermissionsAreGranted() {
        // With all three permissions granted no dialog is needed, and the splash finishes into
        // WebViewActivity.
        shadowOf(app).grantPermissions(*startPermissions)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("web shell") { splash.isFinishing }
        assertEquals(WebViewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashAsksForPermissionsAndGoesOnWhenRefused() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(startPermissions.toList(), request.requestedPermissions.toList())
        // Refusing one of the three still lets the app go on to the web shell.
        splash.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        )
        waitFor("web shell") { splash.isFinishing }
        // The extra sleep leaves time for any delayed second start to be queued; draining every
        // started intent then shows WebViewActivity started exactly once.
        Thread.sleep(1600)
        waitFor("main looper") { true }
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(1, started.count { it == WebViewActivity::class.java.name })
    }

    @Test
    fun aSecondSplashThatIsNotTaskRootFinishes() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        // The task-root flag is set before setup so it is already in place when the activity is
        // created; the splash then finishes without requesting any permission.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val splash = controller.setup().get()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).lastRequestedPermission)
    }

    @Test
    fun crashScreenWithoutACrashCloses() {
        // Started without crash data, CrashActivity closes itself at once.
        val crash = Robolectric.buildActivity(CrashActivity::class.java).setup().get()
        assertTrue(crash.isFinishing)
    }

}
