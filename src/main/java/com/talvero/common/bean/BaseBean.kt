/*
 * Response holder with a numeric code, an untyped data payload and a message.
 */
package com.talvero.common.bean

data class BaseBean(
    val code: Int,
    val `data`: Any,
    val msg: String
)
