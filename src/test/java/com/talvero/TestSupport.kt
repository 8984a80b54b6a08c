package com.talvero

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.security.Permission
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the main looper until [done] holds, while other threads (OkHttp, the app's own) do their part.
 */
fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (!done()) {
        assertTrue("timed out waiting for $what", System.nanoTime() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

class ExitCalled : SecurityException()

/**
 * CustomActivityOnCrash ends the process with System.exit once it has started the next screen;
 * here that call throws ExitCalled instead, so the test goes on.
 */
@Suppress("DEPRECATION", "removal")
fun runStoppingExit(block: () -> Unit) {
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw ExitCalled()
    })
    try {
        block()
    } catch (expected: ExitCalled) {
    } finally {
        System.setSecurityManager(null)
    }
}

/** Every text shown in the view's tree. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The text of the latest toast; ToastUtils shows it in a view of its own.
 */
fun latestToast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    return ShadowToast.getTextOfLatestToast() ?: toast.view?.let { texts(it).firstOrNull() }
}
