/*
 * Repeats a callback every intervalMillis milliseconds on the Handler's thread by having one task
 * repost itself after each run. The running flag guards start, so repeated start calls post only
 * one chain, and stop removes whatever tick is pending.
 */
package com.ixlerel.dev529291.app900654;

import android.os.Handler;

public final class PeriodicRunner {
    int intervalMillis = 500;
    Runnable callback;
    Runnable tickTask;
    Handler handler;
    private boolean running;

    public PeriodicRunner(Runnable callback) {
        this.callback = callback;
        this.tickTask = new Runnable() {
            @Override
            public final void run() {
                // A null callback ends the chain without reposting, but running stays true, so
                // start does nothing until stop is called.
                if (PeriodicRunner.this.callback == null) {
                    return;
                }
                PeriodicRunner.this.callback.run();
                PeriodicRunner.this.handler.postDelayed(PeriodicRunner.this.tickTask, PeriodicRunner.this.intervalMillis);
            }
        };
        // Built with no Looper argument, so ticks run on the Looper of the thread that constructs
        // the runner.
        this.handler = new Handler();
    }

    public final void start() {
        if (this.running) {
            return;
        }
        this.handler.postDelayed(this.tickTask, this.intervalMillis);
        this.running = true;
    }

    public final void stop() {
        this.handler.removeCallbacks(this.tickTask);
        this.running = false;
    }
}
