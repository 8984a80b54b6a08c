package com.talvero.common.base.view

import androidx.annotation.StringRes

/**
 * What a presenter may ask of its view.
 */
interface MvpView {
    fun showLoading()
    fun showLoading(msg: String)
    fun hideLoading()
    fun showToastLong(msg: String)
    fun showToastLong(@StringRes id: Int)
    fun showToastShort(msg: String)
    fun showToastShort(@StringRes id: Int)
    fun destroy() {}
}
