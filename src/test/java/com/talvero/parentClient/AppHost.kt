package com.talvero.parentClient

import android.app.Activity
import android.content.pm.PackageManager
import com.talvero.main.ui.WebViewActivity
import com.talvero.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric as Android would: the manifest's Application, then its launcher
 * activity; answers the permission dialog (no one is there to grant it), waits past the splash, starts
 * the screen it opens and prints what is then in front. Run: mvn -B -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        println("application: " + app.javaClass.name)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        println("started: " + launcher.name)
        shadowOf(splash).lastRequestedPermission?.let {
            println("permission dialog: " + it.requestedPermissions.joinToString() + " -> refused")
            splash.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        }
        waitFor("the splash to end") { splash.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        val front = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        println("in front: " + front.javaClass.name)
        if (front is WebViewActivity) {
            println("web shell loaded: " + shadowOf(front.binding.webView).lastLoadedUrl)
        }
    }
}
