// Stand-in for com.github.getActivity:XXPermissions (not served here): the grant state comes from
// checkSelfPermission, and missing permissions are asked through the activity's own result registry,
// so the system's dialog answers; granted ones go to onGranted, refused ones to onDenied.
package com.hjq.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

class XXPermissions private constructor(private val activity: FragmentActivity) {
    private val permissions = ArrayList<String>()

    fun permission(vararg permissions: String) = apply { this.permissions.addAll(permissions) }

    @JvmName("permissionArray")
    fun permission(permissions: Array<String>) = apply { this.permissions.addAll(permissions) }

    /**
     * Special permissions such as MANAGE_EXTERNAL_STORAGE go through the same runtime dialog here,
     * whereas XXPermissions sends the user to a system settings page for them.
     */
    fun request(callback: OnPermissionCallback) {
        if (isGrantedPermission(activity, permissions.toTypedArray())) {
            callback.onGranted(ArrayList(permissions), true)
            return
        }
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "XXPermissions#" + requestCount++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            val granted = permissions.filterTo(ArrayList()) { result[it] == true }
            val denied = permissions.filterTo(ArrayList()) { result[it] != true }
            if (granted.isNotEmpty()) {
                callback.onGranted(granted, denied.isEmpty())
            }
            if (denied.isNotEmpty()) {
                callback.onDenied(denied, denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
            }
        }
        launcher.launch(permissions.toTypedArray())
    }

    companion object {
        private var requestCount = 0

        @JvmStatic
        fun with(activity: FragmentActivity) = XXPermissions(activity)

        @JvmStatic
        fun isGrantedPermission(context: Context, vararg permissions: String): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        @JvmStatic
        @JvmName("isGrantedPermissionArray")
        fun isGrantedPermission(context: Context, permissions: Array<String>): Boolean =
            isGrantedPermission(context, *permissions)
    }
}
