/*
 * Launch screen that asks for storage and location access, then opens the web view screen after a
 * delay. onCreate first finishes any instance that is not the task root, so a repeated launch does
 * not start the flow again. Otherwise it sets up the system bars and calls checkPermission. That
 * method either goes straight to init or requests the missing permissions and calls init from the
 * callback.
 */
package com.talvero.parentClient.ui

import android.content.Intent
import android.os.Bundle

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.talvero.common.base.view.BaseActivity
import com.talvero.common.utils.Utils
import com.talvero.main.ui.WebViewActivity
import com.talvero.parentClient.databinding.ActivitySplashBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity<ActivitySplashBinding>() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //处理由于开屏页重复创建
        if (!isTaskRoot) {
            finish()
            return
        }
        Utils.setImmersiveStatusOrNavBar(this, fitWindow = false, isLight = false, true)

        checkPermission()

    }

    private fun checkPermission() {
        val permissions = arrayOf(
            Permission.MANAGE_EXTERNAL_STORAGE,
            Permission.ACCESS_COARSE_LOCATION,
            Permission.ACCESS_FINE_LOCATION,
        )
        // All three permissions already granted: no request is made.
        if (XXPermissions.isGrantedPermission(this, *permissions)) {
            init()
        } else {
            XXPermissions.with(this).permission(*permissions).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant does not continue from here; onDenied calls init even on
                    // refusal, so the app goes on without the permissions.
                    if (all) init()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    init()
                }
            })
        }
    }

    private fun init() {
        launch {
            withContext(Dispatchers.IO) {
                // Waits 1.5 s, then opens WebViewActivity and finishes the splash screen.
                delay(1500)
                startActivity(Intent(this@SplashActivity, WebViewActivity::class.java))
                finish()
            }
        }
    }
}
