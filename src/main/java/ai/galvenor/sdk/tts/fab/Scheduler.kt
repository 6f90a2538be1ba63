package ai.galvenor.sdk.tts.fab

import android.os.Handler
import android.os.Looper

import androidx.annotation.VisibleForTesting

import java.util.Timer
import java.util.TimerTask

class Scheduler {
    companion object {
        /**
         * The first tick comes 300 ms after start, then one every 50 ms.
         */
        @VisibleForTesting
        internal const val DELAY_IN_MS = 300L
        @VisibleForTesting
        internal const val PERIOD_IN_MS = 50L
    }

    /**
     * Timer instance used for periodic task scheduling.
     * Null when scheduler is stopped.
     */
    @VisibleForTesting
    internal var periodicTimer: Timer? = null

    /**
     * starts the periodic task with the given completion handler.
     * @param completion callback to be executed on each tick on the main thread.
     */
    fun start(completion: () -> Unit) {
        // Restarting cancels the previous timer, so at most one timer from this instance runs.
        periodicTimer?.cancel() // ensure any existing timer is stopped

        val handler = Handler(Looper.getMainLooper())
        periodicTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the Timer's own thread, so the callback is posted to the
                    // main looper for view access. A callback posted before stop() or a restart
                    // is dropped.
                    handler.post { if (periodicTimer == this@apply) completion() }
                }
            }, DELAY_IN_MS, PERIOD_IN_MS)
        }
    }

    /**
     * stops the currently running timer and releases resources.
     */
    fun stop() {
        periodicTimer?.cancel()
        periodicTimer = null
    }
}
