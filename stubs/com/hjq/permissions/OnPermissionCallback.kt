// Stand-in for com.github.getActivity:XXPermissions' OnPermissionCallback (not served here).
package com.hjq.permissions

fun interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    fun onDenied(permissions: MutableList<String>, never: Boolean) {}
}
