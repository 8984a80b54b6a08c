package com.talvero.common.proxy

import com.talvero.common.base.presenter.MvpPresenter
import com.talvero.common.base.view.MvpView

/**
 * Creates each presenter that the view holds as a field, attaches it to the view and sets the field;
 * unbindPresenter detaches them again.
 */
open class MvpProxyImpl(private val view: MvpView) : IMvpProxy {
    private val presenters = ArrayList<MvpPresenter>()

    override fun bindPresenter() {
        for (field in view.javaClass.declaredFields) {
            if (MvpPresenter::class.java.isAssignableFrom(field.type)) {
                val presenter = field.type.getDeclaredConstructor().newInstance() as MvpPresenter
                presenter.attachView(view)
                field.isAccessible = true
                field.set(view, presenter)
                presenters.add(presenter)
            }
        }
    }

    override fun unbindPresenter() {
        presenters.forEach { it.detachView() }
        presenters.clear()
    }
}
