package com.obrito.plugin;

/**
 * Action 0 clears the sign-in screen. Every other action value starts the location service.
 */
public final class ActionRunnable implements Runnable {

    public final int action;
    public final SypiSdk context;

    public ActionRunnable(SypiSdk pm, int action) {
        this.action = action;
        context = pm;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                SignInController.clearScreen(context);
                return;
            default:
                LocationTracker.startLocationService(context);
        }
    }
}
