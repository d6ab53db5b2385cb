/*
 * Process-wide holder for the Application, a main-thread Handler and the activity most recently
 * set as current. init must run first: app and handler are lateinit, so every string, color or
 * posting helper throws until init has run. Posted runnables always run on the main looper,
 * whatever thread posts them.
 */
package com.honeywell.his.ha.dc.framework.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import kotlin.system.exitProcess

@SuppressLint("StaticFieldLeak")
object AppHolder {
    lateinit var app: Application
        private set
    private lateinit var handler: Handler
    val context: Context
        get() = app

    private var currentActivity: Activity? = null

    fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity
    }


    /**
     * Clears the reference only if the given activity is still the current one, so a late call
     * from an old activity does not erase a newer one.
     */
    fun clearActivity(activity: Activity?) {
        if (activity == currentActivity) {
            currentActivity = null
        }
    }

    fun exitApp() {
        exitProcess(0)
    }

    fun getString(resId: Int): String {
        return app.getString(resId)
    }

    fun getFormattedString(resId: Int, vararg args: Any): String {
        return app.getString(resId, *args)
    }

    fun getColor(resId: Int): Int {
        return app.resources.getColor(resId)
    }

    fun postDelayed(r: Runnable?, delayMillis: Long) {
        // A null runnable is ignored rather than passed to the Handler.
        r ?: return
        handler.postDelayed(r, delayMillis)
    }

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun removeCallbacks(r: Runnable?) {
        r ?: return
        handler.removeCallbacks(r)
    }

    fun init(app: Application) {
        this.app = app
        handler = Handler(Looper.getMainLooper())
    }
}
