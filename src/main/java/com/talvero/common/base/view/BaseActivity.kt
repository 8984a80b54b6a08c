/*
 * Supplies an Activity base that inflates its ViewBinding from the subclass's generic type,
 * registers with ActivityStackManager, injects router arguments, and restyles the status and
 * navigation bars each time content is set. A single XPopup loading dialog is built on first use
 * and reused across show and hide calls. onDestroy cancels the OkHttp and EasyHttp requests tied
 * to the activity, and getResources is routed through Utils.FontCompatUtils.
 */
package com.talvero.common.base.view

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.dylanc.viewbinding.ViewBindingUtil
import com.talvero.common.R
import com.talvero.common.common.ActivityStackManager
import com.talvero.common.utils.OkHttpUtils
import com.talvero.common.utils.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.zackratos.ultimatebarx.library.UltimateBarX
import com.zhouyou.http.EasyHttp
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * 1.全局统一设置了状态栏的样式
 * 2.提供了隐藏软键盘的方法
 * 3.统一设置了字体不随系统设置改变（setting > font size）
 */
@Suppress("LeakingThis")
open class BaseActivity<T : ViewBinding>: AppCompatActivity(),
    MvpView, CoroutineScope {
    var savedInstanceState: Bundle? = null

    /**
     * Inflated on first access, which happens in onCreate. The binding type is read from T as the
     * subclass declares it.
     */
    val binding: T by lazy { ViewBindingUtil.inflateWithGeneric<T>(this, layoutInflater) }
    /**
     * Subclasses add their EasyHttp Disposables here; onDestroy cancels each one and empties the
     * list.
     */
    val requestList by lazy { ArrayList<Disposable>() }

    private var loadingDialog: LoadingPopupView? = null

    /**
     * Coroutines launched from this scope run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    // Android's Context has a hidden, empty destroy() too; this is MvpView's
    override fun destroy() = super<MvpView>.destroy()

    /**
     * Injection happens before setContentView so injected fields are ready.
     * setContentView(binding.root) uses the View overload, which also applies the bar styling. The
     * keyboard listener is attached only after the content view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityStackManager.getInstance().onCreated(this)
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        setContentView(binding.root)
        initSoftKeyboard()
    }


    /**
     * Calls super directly, so the overridden setContentView and its status bar styling are
     * skipped.
     */
    fun setContentViewWithoutChangeBarStatus(@LayoutRes layoutResID: Int) {
        super.setContentView(layoutResID)
    }

    override fun setContentView(@LayoutRes layoutResID: Int) {
        super.setContentView(layoutResID)
        setStatusBarColor()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        setStatusBarColor()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)
        setStatusBarColor()
    }

    /**
     * Requests dark status bar icons. Below API 23 (M) the status bar gets alphaBlack instead of
     * transparent, since dark icons are honored only from M on. The navigation bar is always made
     * transparent.
     */
    private fun setStatusBarColor() {
        val isDarkFont = true

        val barStyle = UltimateBarX.with(this).fitWindow(true).light(isDarkFont)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            barStyle.colorRes(R.color.alphaBlack)
        } else {
            barStyle.colorRes(R.color.transparent)
        }
        barStyle.applyStatusBar()

        // Reuses the same builder after the status bar has been applied, changing only the color
        // for the navigation bar.
        barStyle.colorRes(R.color.transparent)
        barStyle.applyNavigationBar()
    }

    private fun initLoadingView() {
        loadingDialog = XPopup.Builder(this).asLoading("\u8bf7\u7a0d\u5019...")
    }

    /**
     * Creates the dialog lazily on the first call, then reuses it.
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
     * An empty msg keeps the dialog's current title.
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
     * Acts only while the dialog is showing. The title is reset after the dismiss animation, so a
     * later showLoading() without a message shows the default text again.
     */
    override fun hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShow) {
                loadingDialog!!.dismissWith {
                    loadingDialog!!.setTitle("\u8bf7\u7a0d\u5019...")
                }
            }
        }
    }

    override fun showToastLong(msg: String) {
        ToastUtils.showLong(msg)
    }

    override fun showToastLong(@StringRes id: Int) {
        ToastUtils.showLong(id)
    }

    override fun showToastShort(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun showToastShort(@StringRes id: Int) {
        ToastUtils.showShort(id)
    }

    /**
     * Requests are cancelled and the dialog is dismissed before super.onDestroy runs. The field is
     * nulled so a later showLoading would build a new dialog.
     */
    override fun onDestroy() {
        OkHttpUtils.cancelTag(this)
        // 将所有请求取消
        for (d in requestList) {
            EasyHttp.cancelSubscription(d)
        }
        requestList.clear()
        ActivityStackManager.getInstance().onDestroyed(this)
        if (loadingDialog != null) {
            if (loadingDialog!!.isShow) {
                loadingDialog!!.dismiss()
            }
        }
        loadingDialog = null
        super.onDestroy()
    }

    /**
     * Clears the field after saving; onRestoreInstanceState sets it again when the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        savedInstanceState = null
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        this.savedInstanceState = savedInstanceState
    }

    /**
     * Only taps that reach the root content view itself hide the keyboard. Children that handle
     * their own clicks do not trigger it.
     */
    protected open fun initSoftKeyboard() {
        contentView.setOnClickListener { hideSoftKeyboard() }
    }

    /**
     * Does nothing when no view has focus.
     */
    open fun hideSoftKeyboard() {
        (currentFocus)?.also {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    //监听到系统字体、"显示大小"发生变化
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources calls the overridden getResources so that Utils.FontCompatUtils can
        // apply its adjustment. The returned value is not used.
        if (Utils.FontCompatUtils.shouldChangeFontScale(newConfig)) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Every resource lookup in this activity goes through Utils.FontCompatUtils.getResources.
     */
    override fun getResources(): Resources {
        return Utils.FontCompatUtils.getResources(super.getResources())
    }

    val contentView: ViewGroup
        get() = findViewById(android.R.id.content)

    /**
     * True once the activity is finishing or has already been destroyed.
     */
    val isFinished: Boolean
        get() = isFinishing || isDestroyed
}
