/*
 * Base fragment that inflates its ViewBinding from the generic type argument, creates a loading
 * popup along with the view, and gives subclasses the loading and toast helpers of MvpView.
 * Everything is tied to the view lifecycle. onCreateView fills the binding and the popup.
 * onDestroyView cancels OkHttp calls tagged with this fragment and the EasyHttp subscriptions in
 * requestList, dismisses the popup, and then drops the binding. Coroutines launched in this scope
 * run on the main dispatcher.
 */
package com.talvero.common.base.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import com.blankj.utilcode.util.ToastUtils
import com.dylanc.viewbinding.ViewBindingUtil
import com.talvero.common.utils.OkHttpUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.zhouyou.http.EasyHttp

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import kotlin.coroutines.CoroutineContext

open class BaseFragment<T : ViewBinding> : Fragment(), MvpView, CoroutineScope {

    private var _binding: T? = null
    /**
     * Non-null access to _binding, valid only between onCreateView and onDestroyView; outside that
     * window the !! throws NullPointerException.
     */
    val binding get() = _binding!!
    /**
     * Subclasses add their EasyHttp subscriptions here so that onDestroyView can cancel them; the
     * list is created lazily on first access.
     */
    val requestList: ArrayList<Disposable> by lazy { ArrayList() }
    private var loadingDialog: LoadingPopupView? = null

    /**
     * The context holds only the main dispatcher, so launched coroutines run on the UI thread and
     * get no parent job from this fragment.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The popup needs requireContext(), so it is built here, when the fragment is attached.
        _binding = ViewBindingUtil.inflateWithGeneric(this, inflater)
        initLoadingView()
        return binding.root
    }

    override fun onDestroyView() {
        // The list is cleared after cancelling, so a recreated view starts with no stale
        // subscriptions.
        OkHttpUtils.cancelTag(this)
        for (disposable in requestList) {
            EasyHttp.cancelSubscription(disposable)
        }
        requestList.clear()
        if (loadingDialog != null && loadingDialog!!.isShow) {
            loadingDialog!!.dismiss()
        }
        // Set to null so that the next onCreateView, or a later showLoading, builds a new popup.
        loadingDialog = null
        super.onDestroyView()
        _binding = null
    }

    private fun initLoadingView() {
        loadingDialog = XPopup.Builder(requireContext()).asLoading("请稍候...")
    }

    /**
     * Rebuilds the popup when it was dropped by onDestroyView; requireContext() throws if the
     * fragment is detached.
     */
    override fun showLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.show()
        } else {
            initLoadingView()
            loadingDialog!!.show()
        }
    }

    /**
     * An empty msg keeps the current title, which may be the default or a custom title that
     * hideLoading has not reset yet.
     */
    override fun showLoading(msg: String) {
        if (loadingDialog != null) {
            if (msg.isNotEmpty()) {
                loadingDialog!!.setTitle(msg)
            }
            loadingDialog!!.show()
        } else {
            initLoadingView()
            if (msg.isNotEmpty()) {
                loadingDialog!!.setTitle(msg)
            }
            loadingDialog!!.show()
        }
    }

    /**
     * Acts only while the popup is showing; once the dismiss finishes, the title goes back to the
     * default so a later showLoading() does not reuse a custom title.
     */
    override fun hideLoading() {
        if (loadingDialog != null && loadingDialog!!.isShow) {
            loadingDialog?.dismissWith {
                loadingDialog!!.setTitle("请稍候...")
            }
        }
    }

    override fun showToastLong(msg: String) {
        ToastUtils.showLong(msg)
    }

    override fun showToastLong(id: Int) {
        ToastUtils.showLong(id)
    }

    override fun showToastShort(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun showToastShort(id: Int) {
        ToastUtils.showShort(id)
    }
}
