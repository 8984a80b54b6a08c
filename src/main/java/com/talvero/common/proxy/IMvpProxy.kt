/*
 * Contract for an object that binds a presenter and later unbinds it.
 */
package com.talvero.common.proxy

interface IMvpProxy {
    fun bindPresenter()
    fun unbindPresenter()
}
