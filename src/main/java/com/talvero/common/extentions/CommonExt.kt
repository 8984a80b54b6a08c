/*
 * Small app helpers: the app's SharedPreferences, DES encryption of text to Base64 and back, a
 * click listener that drops repeats, hiding a view, running on the UI thread and converting dp to
 * pixels.
 */
package com.talvero.common.extentions

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.view.View
import android.widget.Checkable
import com.talvero.common.utils.AndroidKTX
import java.util.WeakHashMap
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * The app's SharedPreferences, named AndroidKTX.sharedPrefName.
 */
fun Any.sp(): SharedPreferences =
    AndroidKTX.context.getSharedPreferences(AndroidKTX.sharedPrefName, Context.MODE_PRIVATE)

fun SharedPreferences.clear() {
    edit().clear().apply()
}

/**
 * Builds a DES/ECB/PKCS5Padding cipher for either direction; DESKeySpec uses the key's first 8
 * bytes and throws if it has fewer.
 */
private fun desCipher(mode: Int, key: String): Cipher {
    val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray()))
    return Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, secretKey) }
}

/**
 * DES with the given key (its first 8 bytes), as Base64 text.
 */
fun String.encryptDES(key: String): String =
    Base64.encodeToString(desCipher(Cipher.ENCRYPT_MODE, key).doFinal(toByteArray()), Base64.NO_WRAP)

/**
 * Reverses encryptDES with the same key; input that is not Base64 makes decode throw
 * IllegalArgumentException.
 */
fun String.decryptDES(key: String): String =
    String(desCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(this, Base64.NO_WRAP)))

fun String?.valid(): Boolean = !isNullOrEmpty()

/**
 * Weak keys let a view's entry go once the view itself is collected.
 */
private val lastClickTimes = WeakHashMap<View, Long>()

var View.lastClickTime: Long
    get() = lastClickTimes[this] ?: 0L
    set(value) {
        lastClickTimes[this] = value
    }

/**
 * A click that drops repeats within [interval] ms of the last one that ran; a Checkable view is never dropped.
 */
fun <T : View> T.singleClick(interval: Long = 800, block: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        // With interval 800, clicks at 1000 and 1500 ms run only the first, and one at 1900 runs
        // again; a Checkable view skips the check, so each toggle reaches its block.
        if (now - lastClickTime > interval || this is Checkable) {
            lastClickTime = now
            block(this)
        }
    }
}

fun View.gone() {
    visibility = View.GONE
}

fun Activity.runOnUIThread(block: () -> Unit) {
    runOnUiThread(block)
}

/**
 * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
 */
fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
