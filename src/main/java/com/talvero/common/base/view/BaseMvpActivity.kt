/*
 * Activity base that creates an MvpProxyActivity for itself, binds the presenter after the base
 * onCreate, and unbinds it before the base onDestroy.
 */
package com.talvero.common.base.view

import android.os.Bundle

import androidx.viewbinding.ViewBinding

import com.talvero.common.proxy.MvpProxyActivity

abstract class BaseMvpActivity<VB : ViewBinding> : BaseActivity<VB>() {

    /**
     * 代理类信息。
     */
    lateinit var proxyActivity: MvpProxyActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        proxyActivity = createProxyActivity()
        proxyActivity.bindPresenter()
    }

    /**
     * Returns the existing proxy if the lateinit field is already set; otherwise it builds one for
     * this activity.
     */
    private fun createProxyActivity(): MvpProxyActivity {
        return if (!::proxyActivity.isInitialized) MvpProxyActivity(this) else proxyActivity
    }

    override fun onDestroy() {
        proxyActivity.unbindPresenter()
        super.onDestroy()
    }
}
