/*
 * Countdown callback: remaining milliseconds on each tick, then completion.
 */
package com.obrito.plugin;

public interface TimerCallback {


    void onTick(long millisUntilFinished);

    void onFinish();

}
