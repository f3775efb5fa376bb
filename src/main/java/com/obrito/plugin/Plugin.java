package com.obrito.plugin;

import android.content.Context;

public abstract class Plugin {

    /**
     * Set at most once through setGpShopperSdk; stays null until then.
     */
    private ShopperSdk sdk = null;

    public Plugin() {}

    /**
     * This will return the Context object if it's available, null otherwise.
     *
     * @return The Context object if it's available, null otherwise.
     */
    public Context getContext() {
        if (null != sdk) {
            return sdk.getContext();
        }
        else {
            return null;
        }
    }

    /**
     * Fetches the sdk object once it has been set.
     *
     * @return The sdk object if it's available, null otherwise.
     */
    public ShopperSdk getSdk() {
        return sdk;
    }

    /**
     * Work run by {@link #initialize()}; does nothing by default.
     *
     * @see #onSdkSet()
     */
    public void doInBackground() {}

    /**
     * Called once, right after the sdk is set; does nothing by default.
     *
     * @see #doInBackground()
     */
    public void onSdkSet() {}

    /**
     * Specifies the sdk object for this plugin. Only the first call has an effect.
     *
     * @param sdk The sdk object to set for the plugin.
     */
    public final void setGpShopperSdk(ShopperSdk sdk) {
        // Later calls are ignored, and so is a null argument, because it leaves the field null for
        // a later call to fill.
        if (this.sdk == null) {
            this.sdk = sdk;
            onSdkSet();
        }
    }

    /**
     * Runs {@link #doInBackground()} through the sdk's executor, logging anything it throws.
     */
    public final void initialize() {
        // Any Throwable, including Errors, is caught and logged so a failing plugin does not crash
        // the executor thread.
        ShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                }
                catch (Throwable t) {
                    Logger.logException(t);
                }
            }
        });
    }
}
