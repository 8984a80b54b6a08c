/*
 * Keeps the attached view both in a SoftReference and in a plain field, and on attach builds the
 * model by reflection from the second type argument of the concrete subclass. detachView clears
 * both, and isAttached checks only the soft reference.
 */
package com.talvero.common.base.presenter

import com.talvero.common.base.baseModel.MvpModel
import com.talvero.common.base.view.MvpView
import java.lang.ref.SoftReference
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class BasePresenter<V : MvpView, M : MvpModel> : MvpPresenter {

    private var mReferenceView: SoftReference<V>? = null
    var model: M? = null
    var view: V? = null

    override fun attachView(view: MvpView) {
        mReferenceView = SoftReference((view as V))
        this.view = mReferenceView!!.get() as V
        // genericSuperclass is parameterized only when a concrete subclass declares its arguments,
        // e.g. class P : BasePresenter<V, M>(). A BasePresenter created directly leaves model
        // null.
        val genericSuperclass: Type? = javaClass.genericSuperclass
        val type: ParameterizedType? = if (genericSuperclass is ParameterizedType) {
            genericSuperclass
        } else {
            null
        }
        if (type != null) {
            val actualTypeArguments = type.actualTypeArguments
            try {
                // 通过泛型参数实例化Model
                model = (actualTypeArguments[1] as Class<*>).newInstance() as M
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            }
        }
    }


    override fun detachView() {
        mReferenceView?.clear()
        mReferenceView = null
        view = null
    }

    /**
     * Returns false after detachView, and also once the soft reference has been cleared even if
     * the view field is still set.
     */
    override fun isAttached(): Boolean {
        return mReferenceView != null && mReferenceView!!.get() != null
    }
}
