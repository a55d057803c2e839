package com.pridenex.syyz.base

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores clicks coming within interval milliseconds of the last one it ran.
 */
fun View.throttleClick(interval: Long = 500, block: (View) -> Unit) {
    var lastClick = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= interval) {
            lastClick = now
            block(it)
        }
    }
}
