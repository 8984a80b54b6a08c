/*
 * Marker interface with no members, used only as the bound on BasePresenter's model type
 * parameter.
 */
package com.talvero.common.base.baseModel

interface MvpModel
