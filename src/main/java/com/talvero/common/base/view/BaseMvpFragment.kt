/*
 * Fragment base that ties an MvpProxyFragment to the view lifecycle. It binds the presenter before
 * the base class inflates the binding, and unbinds it before the base tears the view down.
 */
package com.talvero.common.base.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.talvero.common.proxy.MvpProxyFragment

abstract class BaseMvpFragment<VB : ViewBinding> : BaseFragment<VB>() {

    /**
     * 代理类信息。
     */
    lateinit var proxyFragment: MvpProxyFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        proxyFragment = createProxyFragment()
        proxyFragment.bindPresenter()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * A fragment instance can create its view more than once, so the existing proxy is kept and
     * rebound on each onCreateView.
     */
    private fun createProxyFragment(): MvpProxyFragment {
        return if (!::proxyFragment.isInitialized) MvpProxyFragment(this) else proxyFragment
    }

    override fun onDestroyView() {
        proxyFragment.unbindPresenter()
        super.onDestroyView()
    }
}
