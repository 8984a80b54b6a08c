/*
 * One shared list of activities in call order; onCreated appends and onDestroyed removes that
 * activity, so the list stays accurate only if each activity calls both.
 */
package com.talvero.common.common

import android.app.Activity

/**
 * The live activities, oldest first.
 */
class ActivityStackManager private constructor() {
    val activities = ArrayList<Activity>()

    fun onCreated(activity: Activity) {
        activities.add(activity)
    }

    fun onDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
