/*
 * Shows a screen after an uncaught crash, using data the CustomActivityOnCrash library puts in the
 * launching intent. onCreate reads the library config and error details from that intent. It adds
 * the Android release and app version code in front of the details, collects device fields by
 * reflection, and logs both. Both buttons pass through the same 800 ms debounce into onClick. From
 * there the app either restarts with the stored config or shows the details in a dialog that can
 * copy them to the clipboard; release publishing builds close the screen instead of showing the
 * dialog.
 */
package com.talvero.parentClient.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig

import com.talvero.common.base.view.BaseActivity
import com.talvero.common.common.AppConfig
import com.talvero.common.extentions.lastClickTime
import com.talvero.common.utils.LogUtil
import com.talvero.common.utils.Utils
import com.talvero.parentClient.R
import com.talvero.parentClient.databinding.ActivityCrashBinding

import java.util.Properties

class CrashActivity : BaseActivity<ActivityCrashBinding>() {

    /**
     * Key-value copy of the device report: version name, version code and one entry per readable
     * Build field, keyed by field name.
     */
    private val mDeviceCrashInfo = Properties()
    /**
     * Config parsed from the crash intent; the restart branch of onClick dereferences it with !!,
     * so it must be set before that button is used.
     */
    private var mConfig: CaocConfig? = null
    /**
     * Full error report built once in onCreate, then shown in the dialog and copied to the
     * clipboard.
     */
    private var mCrashInfo: String? = null

    companion object {
        private const val TAG = "CrashActivity"
        private const val VERSION_NAME = "versionName"
        private const val VERSION_CODE = "versionCode"
        private const val STACK_TRACE = "STACK_TRACE"
        /**
         * Device report text kept in the companion, so it outlives this activity instance and
         * other code in the process can read it.
         */
        var mDeviceInfo: String? = null
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.setImmersiveStatusOrNavBar(this, fitWindow = false, isLight = true, true)

        // Debounced clicks: ignore repeats within 800 ms
        binding.btnCrashLog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                // Example: last accepted click at 10,000 ms, new click at 10,500 gives 500, not
                // over 800, so it is ignored; a click at 10,900 gives 900 and passes. A Checkable
                // view skips the time window entirely.
                if (currentTimeMillis - binding.btnCrashLog.lastClickTime > 800 || binding.btnCrashLog is Checkable) {
                    binding.btnCrashLog.lastClickTime = currentTimeMillis
                    this@CrashActivity.onClick(binding.btnCrashLog)
                }
            }
        })

        binding.btnCrashRestart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - binding.btnCrashRestart.lastClickTime > 800 || binding.btnCrashRestart is Checkable) {
                    binding.btnCrashRestart.lastClickTime = currentTimeMillis
                    this@CrashActivity.onClick(binding.btnCrashRestart)
                }
            }
        })

        // In release publishing builds the log button gets a close label, matching onClick, where
        // this button finishes the activity.
        if (AppConfig.isPublishRelease) {
            binding.btnCrashLog.text = "关闭"
        }

        mConfig = CustomActivityOnCrash.getConfigFromIntent(intent)
        // Without a config from the intent the activity is finished, but the rest of onCreate
        // still runs in this call.
        if (mConfig == null) {
            // No crash config in the intent: close the activity
            finish()
        }

        mCrashInfo = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, intent)
        // Adds two header lines, so the report starts with the Android release and app version
        // code, followed by the library's details.
        mCrashInfo =
            "Android version：${Build.VERSION.RELEASE}" + "\nVersion code：${AppConfig.versionCode}" + "\n" + mCrashInfo
        mDeviceInfo = collectCrashDeviceInfo()

        LogUtil.v(TAG, "onCreate 全局异常信息: $mCrashInfo")
        LogUtil.v(TAG, "onCreate 设备信息: $mDeviceInfo")
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.btn_crash_restart -> {
                // Relaunches the app through the library, using the restart settings carried in
                // the crash config.
                CustomActivityOnCrash.restartApplication(this, mConfig!!)
            }
            R.id.btn_crash_log -> {
                if (AppConfig.isPublishRelease) {
                    finish()
                    return
                }

                // The dialog body shows mCrashInfo; the neutral button copies it and the positive
                // button only dismisses the dialog.
                val view = AlertDialog.Builder(this)
                    .setTitle("错误详情")
                    .setMessage(mCrashInfo)
                    .setPositiveButton(
                        "关闭",
                        null
                    )
                    .setNeutralButton("复制日志") { dialog, which -> copyErrorToClipboard() }
                    .show().findViewById<TextView>(android.R.id.message)
                //为了显示更多的信息，这里把消息文字改小
                view?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            }
        }

    }


    private fun copyErrorToClipboard() {
        val clipboardManager =
            ContextCompat.getSystemService(this@CrashActivity, ClipboardManager::class.java)!!
        val clipData = ClipData.newPlainText("错误信息", mCrashInfo)
        clipboardManager.setPrimaryClip(clipData)
    }


    private fun collectCrashDeviceInfo(): String {
        // Builds one "name：value" line per field, each ending in CRLF.
        val sb = StringBuffer()
        mDeviceCrashInfo.put(VERSION_NAME, AppConfig.versionName)
        mDeviceCrashInfo.put(VERSION_CODE, "" + AppConfig.versionCode)
        // Reads every field declared on android.os.Build, including private ones once made
        // accessible, using a null receiver as for static fields; a field whose read throws is
        // logged and skipped.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                mDeviceCrashInfo.put(field.name, "" + field[null])
                sb.append(field.name).append("：").append(field[null]).append("\r\n")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun setFullScreenWindowLayout(window: Window) {
        // Lets content draw behind the status bar while keeping the layout stable when the bars
        // show or hide.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Sets a transparent status bar only from API 21, where this setter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT)
        }

        // From API 28, lets the window extend into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.setAttributes(params)
        }
    }

}
