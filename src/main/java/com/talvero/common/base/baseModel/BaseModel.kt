/*
 * Empty open base that concrete models extend; its no-argument constructor is what BasePresenter's
 * reflective instantiation calls.
 */
package com.talvero.common.base.baseModel

open class BaseModel : MvpModel
