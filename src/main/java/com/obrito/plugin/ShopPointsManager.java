/*
 * Loads the user's redeemable shop-with-points balance and keeps it, together with a load status
 * and an error message, behind this object's monitor. fetchPoints claims the LOADING state under
 * the lock, makes the blocking request outside it, and then publishes either the formatted points
 * or the server message with a failure state. loadInBackground runs that load on ShopperSdk's
 * executor when the "shopPoints" setting is on, and then dispatches SHOP_WITH_POINTS.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import app.network.NetworkHelper;

public class ShopPointsManager {

	public final SypiSdk host;
	public String points = "";
	public LoadState status = LoadState.NOT_STARTED;
	public String errorMessage = "";

	public ShopPointsManager(SypiSdk host) {
		this.host = host;
	}

    private void navigateToShopPoints() {
		loadIfEnabled();
		// The event is dispatched even when the setting is off or the load failed.
		host.dispatchEvent(PluginEventListener.PluginEvent.SHOP_WITH_POINTS);
    }

    public final void fetchPoints() {
        synchronized (this) {
			// A caller arriving while a load is in progress returns at once instead of starting
			// another request.
			if (status == LoadState.LOADING) {
				return;
			}

			status = LoadState.LOADING;
			points = "";
			errorMessage = "";
        }
        ApiResponse resp = ApiResponse.parse(ShopWithPointsRequests.newShopWithPointsRequest());

        JsonObject json = resp.getJson();
        // The load counts as failed unless the code is "200", a body is present and the message
        // equals "SUCCESS" ignoring case; on failure, the server message becomes errorMessage.
        if(!"200".equalsIgnoreCase(resp.getCode()) || json == null || !resp.getMessage().equalsIgnoreCase("SUCCESS")) {
        	synchronized (this) {
            this.errorMessage = resp.getMessage();
            this.status = LoadState.LOAD_FAILED;
        	}
			return;
        }
        // set points
        String validPoints = extractRedeemable(resp);
        synchronized (this) {
			points = validPoints;
			status = LoadState.LOAD_SUCCEED;
		}
    }

    public final String extractRedeemable(ApiResponse resp) {
		try {
			JsonObject tier = JsonUtils.getObject(resp.getJson(), "reward_details");
			int total_redeemable = JsonUtils.getIntegerOrZero(tier, "total_redeemable");

			return ExternalLinks.formatCents(total_redeemable);
		} catch (Exception ex) {
			Logger.logException(ex);
		}

		return null;
	}

	public void loadIfEnabled() {
        if (!isEnabled()) {
            return;
        }

        fetchPoints();
    }

	public void loadInBackground() {
        ShopperSdk.execute(() -> navigateToShopPoints());
	}

	public final synchronized void clearValues() {
		this.errorMessage = "";
		this.points = "";
	}

	public synchronized LoadState getStatus() {
		return status;
	}

	public synchronized String getErrorMessage() {
		return errorMessage;
	}

	public synchronized String getPoints() {
		return points;
	}

	/**
	 * clearValues leaves status alone, so this is the call that returns the manager to
	 * NOT_STARTED.
	 */
	public synchronized void resetState() {
		status = LoadState.NOT_STARTED;
		clearValues();
	}

	public boolean isEnabled() {
		return NetworkHelper.readBooleanSetting(host, "shopPoints", false);
	}

	public void refreshSession() {
		host.getSessionManager();
	}
}
