/*
 * Activity-side proxy that takes all its behavior from MvpProxyImpl, built with the given view.
 */
package com.talvero.common.proxy

import com.talvero.common.base.view.MvpView

class MvpProxyActivity(view: MvpView) : MvpProxyImpl(view)
