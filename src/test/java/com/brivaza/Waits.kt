package com.brivaza

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the paused main looper until [condition] holds: HTTP callbacks are posted to it from
 * background threads, so a test waits for the stub server by idling and sleeping, within [timeoutMs].
 */
fun idleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(50)
    }
}
