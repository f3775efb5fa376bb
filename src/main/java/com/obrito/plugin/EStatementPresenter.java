/*
 * Tracks the user's statement delivery type together with a load status and an error message.
 * loadFromServer and submitDeliveryType each move the status from LOADING to LOAD_SUCCEED or
 * LOAD_FAILED. reload and postDeliveryType run their work on the host's executor and then dispatch
 * the ESTATEMENTS event, whether the call succeeded, failed or was skipped. Every read and write
 * of the shared fields happens under the object's lock.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import app.network.NetworkHelper;

public class EStatementPresenter {
	public StatementDeliveryType deliveryType = null;
	public String errorMessage = "";
	/**
	 * Runs NOT_STARTED, LOADING, then LOAD_SUCCEED or LOAD_FAILED; reset returns it to
	 * NOT_STARTED.
	 */
	public LoadState status = LoadState.NOT_STARTED;
	public final SypiSdk host;

	public EStatementPresenter(SypiSdk host) {
		this.host = host;
	}

	public boolean isStatementsEnabled() {
		return NetworkHelper.readBooleanSetting(this.host, "pdfStatements", false);
	}

	// fetches the current delivery type from the server
	public final void loadFromServer() {
		// The check and the set happen inside one lock, so a second concurrent call returns at
		// once. The network request runs outside the lock, so the getters are not blocked
		// meanwhile.
		synchronized (this) {
			if (this.status == LoadState.LOADING) {
				return;
			}
			this.status = LoadState.LOADING;
			this.errorMessage = "";
		}

		ApiResponse response = ApiResponse.parse(StatementRequests.getEnrollment());
		JsonObject payload = response.getJson();
		if (isErrorResponse(response.getCode(), payload, response.getMessage())) {
			markFailed(response.getMessage());
			return;
		}
		parseDeliveryType(payload);
	}

	public final void refreshIfVisible() {
		if (!this.host.getSessionManager().isLoggedIn()) {
			return;
		}
		loadFromServer();
	}

	public final boolean isErrorResponse(String code, JsonObject payload, String message) {
		// Success needs code "200" and message "SUCCESS" (both compared ignoring case) plus a
		// non-null payload. A null message throws a NullPointerException.
		return !"200".equalsIgnoreCase(code) ||
				payload == null ||
				!message.equalsIgnoreCase("SUCCESS");
	}

	public final void parseDeliveryType(JsonObject payload) {
		String typeName = JsonUtils.getStringOrDefault(payload, "enrollment_type", null);
		StatementDeliveryType newType = null;
		synchronized (this) {
			if (typeName != null) {
				// A server value that matches no StatementDeliveryType constant name leaves the
				// delivery type unknown (null).
				try {
					newType = StatementDeliveryType.valueOf(typeName);
				} catch (IllegalArgumentException e) {
					newType = null;
				}
			}
			this.deliveryType = newType;
			this.status = LoadState.LOAD_SUCCEED;
		}
		// An event is sent only for a recognized type; it is sent after leaving the lock, and the
		// label getter takes the lock again.
		if (newType != null) {
			this.host.getMetricsTracker().event("account", "estatement status", getDeliveryTypeLabel()).send();
		}
	}

	public final void applyDeliveryType(StatementDeliveryType type) {
		synchronized (this) {
			this.deliveryType = type;
			this.status = LoadState.LOAD_SUCCEED;
		}
	}

	public final void submitDeliveryType(StatementDeliveryType type) {
		synchronized (this) {
			if (this.status == LoadState.LOADING) {
				return;
			}
			this.status = LoadState.LOADING;
			this.errorMessage = "";
		}

		ApiResponse response = ApiResponse.parse(StatementRequests.setEnrollment(type));
		JsonObject payload = response.getJson();
		if (isErrorResponse(response.getCode(), payload, response.getMessage())) {
			markFailed(response.getMessage());
			return;
		}
		// The response body is not read; the requested type is stored as the new state.
		applyDeliveryType(type);
	}

	public final void markFailed(String message) {
		synchronized (this) {
			this.errorMessage = message;
			this.status = LoadState.LOAD_FAILED;
		}
	}

	/**
	 * Shows progress over the submit and the ESTATEMENTS event.
	 */
	private void submitAndLoad(StatementDeliveryType type) {
		this.host.getCachedView().resetTimer();
		submitDeliveryType(type);
		this.host.dispatchEvent(PluginEventListener.PluginEvent.ESTATEMENTS);
		this.host.getCachedView().startTimer();
	}

	private void refresh() {
		refreshIfVisible();
		this.host.dispatchEvent(PluginEventListener.PluginEvent.ESTATEMENTS);
	}

	public void postDeliveryType(StatementDeliveryType type) {
		// Runs off the caller's thread; listeners of ESTATEMENTS should read getStatus, since the
		// event fires on failure too.
		this.host.execute(() -> submitAndLoad(type));
	}

	public synchronized StatementDeliveryType getDeliveryType() {
		return this.deliveryType;
	}

	public synchronized String getDeliveryTypeLabel() {
		if (this.deliveryType == null) {
			return null;
		}
		// Null when the type is unknown; otherwise the constant's API value in lower case.
		return this.deliveryType.getApiValue().toLowerCase();
	}

	public synchronized String getErrorMessage() {
		return this.errorMessage;
	}

	public synchronized LoadState getStatus() {
		return this.status;
	}

	public synchronized boolean isPending() {
		// Always false while the pdfStatements setting is off; NOT_STARTED counts as pending
		// alongside LOADING.
		return isStatementsEnabled() &&
				(this.status == LoadState.LOADING ||
						this.status == LoadState.NOT_STARTED);
	}

	public synchronized boolean isElectronic() {
		return this.deliveryType == StatementDeliveryType.ELECTRONIC ||
				this.deliveryType == StatementDeliveryType.ELECTRONIC_AND_PAPER;
	}

	public void reload() {
		this.host.execute(this::refresh);
	}

	public synchronized void reset() {
		this.status = LoadState.NOT_STARTED;
		this.deliveryType = null;
		// After reset, getErrorMessage returns null, whereas a new instance starts with an empty
		// string.
		this.errorMessage = null;
	}

}
