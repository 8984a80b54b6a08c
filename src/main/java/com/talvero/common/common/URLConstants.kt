/*
 * Builds request URLs from a base address that the IS_PUBLISH_VERSION flag selects.
 */
package com.talvero.common.common

object URLConstants {
    private const val RELEASE_IP = "203.0.113.20"
    private const val RELEASE_BASE_URL = "http://$RELEASE_IP"
    private const val DEBUG_IP = "203.0.113.10"
    private const val DEBUG_BASE_URL = "http://$DEBUG_IP"

    //是否是正式版本
    const val IS_PUBLISH_VERSION = false
    /**
     * A var, read through getters, so changing it at runtime changes every derived URL, including
     * login.
     */
    var BASE_URL = if (IS_PUBLISH_VERSION) RELEASE_BASE_URL else DEBUG_BASE_URL

    private val URL_USER_BASE get() = "$BASE_URL:8081/u058-userapi/"

    //登录
    val login get() = URL_USER_BASE + "api/v2/login"

}
