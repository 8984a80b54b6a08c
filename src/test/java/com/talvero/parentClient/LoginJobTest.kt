/*
 * Checks the remembered-login path. A user record is saved and the remember flag is set in shared
 * preferences before LoginActivity is built, and the activity must then show that account and
 * password. Clicking the save-password box must swap its image to the unchecked one and clear
 * isRememberAccountPwd. Pressing login must finish the activity and start WebViewActivity.
 */
package com.talvero.parentClient

import com.talvero.common.common.UserInfoMgr
import com.talvero.common.extentions.sp
import com.talvero.main.ui.WebViewActivity
import com.talvero.user.ui.LoginActivity
import com.talvero.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Alone in its class: ARouter keeps the first Application it is given for the whole JVM, and
 * surefire gives each test class a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun loginFillsTheRememberedAccountTogglesTheBoxAndOpensTheWebShell() {
        UserInfoMgr.run {
            userId = "7"; account = "ann"; userPwd = "s3cret"; deviceID = ""; userName = ""; userIcon = ""; token = ""
            saveUserInfo()
        }
        // commit writes the flag synchronously, so it is in the preferences before the user info
        // is loaded and the activity is created.
        sp().edit().putBoolean("pref_key_is_remember_login_info", true).commit()
        UserInfoMgr.loadUserInfo()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("ann", login.binding.edtAccount.text.toString())
        assertEquals("s3cret", login.binding.edtPassword.text.toString())
        val box = login.binding.ivSavePwd
        assertEquals(R.mipmap.checkbox_checked, shadowOf(box.drawable).createdFromResId)
        box.performClick()
        assertEquals(R.mipmap.checkbox_normal, shadowOf(box.drawable).createdFromResId)
        assertFalse(login.isRememberAccountPwd)

        login.binding.btnLogin.performClick()
        waitFor("web shell") { login.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
    }
}
