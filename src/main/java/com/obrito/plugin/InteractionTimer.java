/*
 * Watchdog thread, started once by start2, that wakes every 50 ms. It tracks two timestamps under
 * a shared lock: interactionTime, advanced by touches through InteractionTouchListener and by the
 * update methods, and webConnectorTime. While paused and idle longer than interactionTimeout, it
 * dismisses all dialogs, refreshes the SDK and dispatches SESSION_TIMED_OUT. Otherwise, each time
 * sessionTimeout passes since webConnectorTime, it sends a keep-alive when the user is logged in
 * and restarts that interval.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InteractionTimer {

    public static class InteractionTouchListener implements View.OnTouchListener {

        public final SypiSdk sdk;


        public InteractionTouchListener(SypiSdk sdk) {
            this.sdk = sdk;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // any touch counts as a user interaction
            sdk.getSessionHelper().updateInteractionTimer();
            // Returning false leaves the touch for the view's own handling.
            return false;
        }
    }

    public final Object lock = new Object();
    public final SypiSdk sdk;

    public long   interactionTime;
    public long   webConnectorTime;
    public Thread thread = null;

    /**
     * Both stay zero until start2 sets them.
     */
    public long interactionTimeout = 0;
    public long sessionTimeout     = 0;

    public AtomicBoolean paused = new AtomicBoolean(false);

    public InteractionTimer(SypiSdk sdk) {

        this.sdk = sdk;
    }

    public void resume() {

        paused.set(false);
    }

    public void pause() {

        paused.set(true);
    }

    public void start2() {

        synchronized (lock) {
            // 15 minutes is 900,000 ms, and sessionTimeout is 900,000 - 30,000 = 870,000 ms, so
            // keep-alives go out 30 seconds sooner than the interaction limit.
            interactionTimeout = TimeUnit.MINUTES.toMillis(15);
            sessionTimeout = interactionTimeout - TimeUnit.SECONDS.toMillis(30);
            interactionTime = webConnectorTime = System.currentTimeMillis();

            // Only the first start2 creates the thread; later calls just reset the timeouts and
            // both timestamps.
            if (thread == null) {
                thread = new Thread(timerTask);
                thread.start();
            }
        }
    }

    public void updateInteractionTimer() {

        synchronized (lock) {

            interactionTime = System.currentTimeMillis();
        }

        Logger.logDebug("Sypi Timer", "update interaction timer");
    }

    public void updateSessionTimer() {

        synchronized (lock) {

            interactionTime = System.currentTimeMillis();
        }

        Logger.logDebug("Sypi Timer", "update session timer");
    }

    public void updateWebConnectorTimer() {

        synchronized (lock) {

            webConnectorTime = System.currentTimeMillis();
        }

        Logger.logDebug("Sypi Timer", "update webconnector timer");
    }

    public final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            boolean running = true;
            while (running) {
                try {
                    Thread.sleep(50L);

                    synchronized (lock) {
                        long time = System.currentTimeMillis();

                        // The idle timeout is checked only while paused; for example, with
                        // interactionTime at 0, a time of 900,001 passes 900,000 and triggers it.
                        if (paused.get() && (time - interactionTime) > interactionTimeout) {
                            Logger.logDebug("Sypi Timer", "Interaction timer timed out");
                            // Resetting interactionTime makes the timeout fire once per idle
                            // period instead of on every 50 ms pass.
                            interactionTime = time;

                            sdk.getDialogController().dismissAll();
                            sdk.refreshAll();
                            sdk.dispatchEvent(PluginEventListener.PluginEvent.SESSION_TIMED_OUT);

                        } else {
                            if ((time - webConnectorTime) > sessionTimeout) {
                                if (sdk.getSessionManager().isLoggedIn()) {
                                    stayAlive();
                                }

                                // Reset even when logged out, so the next check waits another full
                                // interval.
                                webConnectorTime = time;
                            }
                        }
                    }

                } catch (Throwable t) {
                    Logger.logException(t);
                    running = false;
                }
            }
        }

    };

    public final void stayAlive() {

        new ServiceRequest("stayin_alive").register();
    }
}
