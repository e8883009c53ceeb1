/*
 * Thin wrappers over android.util.Log that put every message under one fixed tag.
 */
package com.bytedance.osui.util

import android.util.Log

object OSUILogger {
    private const val TAG = "OSUI_WIDGET"

    fun d(txt: String) {
        Log.d(TAG, txt)
    }

    fun w(txt: String) {
        Log.w(TAG, txt)
    }

    fun e(txt: String) {
        Log.e(TAG, txt)
    }

    fun e(txt: String, e: Throwable) {
        Log.e(TAG, txt, e)
    }
}
