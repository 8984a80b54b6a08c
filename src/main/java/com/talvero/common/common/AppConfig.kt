/*
 * Holds the release flag and the app's version name and code, which are read from the package
 * manager on each access and not cached.
 */
package com.talvero.common.common

import com.talvero.common.LibApp

object AppConfig {
    val isPublishRelease = URLConstants.IS_PUBLISH_VERSION

    private val packageInfo
        get() = LibApp.context.packageManager.getPackageInfo(LibApp.context.packageName, 0)

    val versionName: String
        get() = packageInfo.versionName.orEmpty()

    @Suppress("DEPRECATION")
    val versionCode: Int
        get() = packageInfo.versionCode
}
