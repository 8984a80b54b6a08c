/*
 * Keeps the current user's session fields in memory and mirrors them to the preferences returned
 * by sp(). loadUserInfo fills the fields from storage and decrypts the stored password with the
 * key from NdkMethods. saveUserInfo writes the fields back with the password encrypted, and
 * registers the token as a common header on OkHttpUtils and EasyHttp. logout blanks the fields,
 * removes that header and clears storage. loadUserInfo or logout must run before any field is read
 * or saved, or the lateinit access throws.
 */
package com.talvero.common.common

import android.content.SharedPreferences
import android.text.TextUtils

import com.talvero.common.NdkMethods
import com.talvero.common.extentions.clear
import com.talvero.common.extentions.decryptDES
import com.talvero.common.extentions.encryptDES
import com.talvero.common.extentions.sp
import com.talvero.common.extentions.valid
import com.talvero.common.utils.OkHttpUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.model.HttpHeaders

object UserInfoMgr {

    const val TAG = "UserInfoMgr"

    lateinit var userId: String
    lateinit var account: String
    lateinit var userPwd: String
    lateinit var deviceID: String
    lateinit var userName: String
    lateinit var userIcon: String
    lateinit var token: String

    /**
     * Each platform carries an integer code from 1 to 7 in value.
     */
    enum class PLATTYPE(val value: Int) {
        WINDOWS(0x01), MAC(0x02), ANDROID(0x03), IOS(0x04), WEB(0x05), OTHER(0x06), RESCUE(0x07)
    }

    /**
     * 加载用户登录信息
     */
    fun loadUserInfo(){

        userId = this.sp().getString("pref_key_user_id", "").toString()
        account = this.sp().getString("pref_key_account", "").toString()
        userPwd = this.sp().getString("pref_key_pwd", "").toString()
        // Only a password that passes valid() is decrypted; otherwise the stored value, such as
        // the empty default, is kept unchanged.
        userPwd = if (userPwd.valid()) {
            val key = NdkMethods.getDESEncryptKey()
            userPwd.decryptDES(key)
        } else {
            userPwd
        }

        userName = this.sp().getString("pref_key_user_name", "").toString()
        userIcon = this.sp().getString("pref_key_user_icon", "").toString()
        token = this.sp().getString("pref_key_token", "").toString()
        deviceID = this.sp().getString("pref_key_dev_id", "").toString()

    }

    /**
     * 保存用户登录信息
     */
    fun saveUserInfo() {
        val editor: SharedPreferences.Editor = this.sp().edit()
        editor.putString("pref_key_user_id", userId)
        editor.putString("pref_key_account", account)
        val key = NdkMethods.getDESEncryptKey()
        editor.putString("pref_key_pwd", userPwd.encryptDES(key))
        editor.putString("pref_key_dev_id", deviceID)
        editor.putString("pref_key_user_name", userName)
        editor.putString("pref_key_user_icon", userIcon)
        editor.putString("pref_key_token", token)
        // commit writes synchronously, so the stored values are in place before the headers
        // change.
        editor.commit()

        // An empty token leaves the existing common headers as they are, so an earlier token
        // header is removed only by logout.
        if (!TextUtils.isEmpty(token)) {
            OkHttpUtils.addCommonHeader("token", token)
            val headers = HttpHeaders()
            headers.put("token", token)
            EasyHttp.getInstance().addCommonHeaders(headers)
        }

    }

    private fun clearUserInfo() {
        this.sp().clear()
    }

    /**
     * userId becomes "0" while the other fields become empty; every lateinit field is initialized
     * afterwards, so reads no longer throw.
     */
    fun logout() {
        userId = "0"
        account = ""
        userPwd = ""
        deviceID = ""
        userName = ""
        userIcon = ""
        token = ""
        // Removes token from both clients' common headers, so requests sent after logout go out
        // without it.
        OkHttpUtils.commonHeader.remove("token")
        EasyHttp.getInstance().commonHeaders.remove("token")
        clearUserInfo()
    }
}
