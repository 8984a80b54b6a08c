/*
 * Presenter lifecycle contract: attachView before use, detachView to release the view, and
 * isAttached to check the state in between.
 */
package com.talvero.common.base.presenter

import com.talvero.common.base.view.MvpView

interface MvpPresenter {
    fun attachView(view: MvpView)
    fun detachView()
    fun isAttached(): Boolean
}
