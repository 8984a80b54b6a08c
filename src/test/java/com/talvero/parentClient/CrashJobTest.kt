/*
 * Drives one crash end to end under Robolectric. CustomActivityOnCrash is installed through its
 * init provider, and an exception is passed to the default uncaught-exception handler while
 * LoginActivity is up. The CrashActivity intent that results is then built into a live screen. The
 * log button's dialog must copy text that holds the Android version and version code lines and the
 * exception message, and the restart button must start SplashActivity and finish the crash screen.
 */
package com.talvero.parentClient

import android.os.Looper
import cat.ereza.customactivityoncrash.provider.CaocInitProvider
import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.talvero.parentClient.ui.CrashActivity
import com.talvero.parentClient.ui.SplashActivity
import com.talvero.runStoppingExit
import com.talvero.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Alone in its class: CustomActivityOnCrash keeps the first Application it is given for the whole JVM, and
 * surefire gives each test class a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
class CrashJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun crashOpensTheCrashScreenWhichCopiesTheLogAndRestarts() {
        // Android creates the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(CaocInitProvider::class.java)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        runStoppingExit {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        }
        // getNextStartedActivity removes and returns the oldest recorded intent, so the read after
        // the restart click gets the SplashActivity intent rather than this one again.
        val crashIntent = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, crashIntent.component!!.className)

        val crash = Robolectric.buildActivity(CrashActivity::class.java, crashIntent).setup().get()
        assertFalse(crash.isFinishing)
        crash.binding.btnCrashLog.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // Runs whatever the clicks posted to the main looper before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle()
        val copied = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The colons in the expected prefix are full-width characters, so a log written with ASCII
        // colons fails this check.
        assertTrue(copied.startsWith("Android version：15\nVersion code：1\n"))
        assertTrue(copied.contains("boom"))

        runStoppingExit { crash.binding.btnCrashRestart.performClick() }
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertTrue(crash.isFinishing)
    }
}
