/*
 * Holds digital-card session state. beginSession and beginCardSession each build a verification
 * request, keep it as the current serviceRequest and parse its response. storeDigitalCard keeps
 * the parsed card until clearDigitalCard. releaseSession detaches and cancels the last request.
 * Two static helpers each remove a pair of fingerprint preference keys.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;

import app.network.NetworkHelper;

import com.obrito.plugin.digitalcard.models.DigitalCard;

public class DigitalCardManager {
	public final SypiSdk config;
	public DigitalCard digitalCard;
	public ServiceRequest serviceRequest;

	public DigitalCardManager( SypiSdk config ) {
		this.config = config;
	}

	public static void clearFingerprintSessionPrefs() {
		SharedPreferences.Editor edit = PluginPrefs.getEditor();
		edit.remove( "sypi.dc.fp.s" );
		edit.remove( "sypi.dc.fp.z" );
		// apply() writes the removal to disk in the background.
		edit.apply();
	}

	public ApiResponse beginSession( String clientKey, String batchInput ) {
		ServiceRequest request = DigitalCardRequests.newCvvVerificationRequest( clientKey,
				batchInput );
		// Only the latest request is kept; a previous one is overwritten without being released.
		serviceRequest = request;

		return ApiResponse.parse( request );
	}

	public ApiResponse beginCardSession( String clientKey, String batchInput ) {
		ServiceRequest request = DigitalCardRequests.newVerificationRequest( clientKey,
				batchInput );
		serviceRequest = request;

		return ApiResponse.parse( request );
	}

	public DigitalCard storeDigitalCard( ApiResponse result ) {
		digitalCard = DigitalCardRequests.parseDigitalCard( result );
		return digitalCard;
	}

	public boolean isDigitalCardEnabled() {

		// Reads the "digitalCard" setting and falls back to false when it is absent.
		return NetworkHelper.readBooleanSetting( config, "digitalCard", false );
	}

	public DigitalCard getDigitalCard() {
		return digitalCard;
	}

	public void clearDigitalCard() {
		digitalCard = null;
	}

	public void releaseSession() {
		// A no-op before any session begins. The field is not cleared afterwards, so a second call
		// acts on the same request again.
		if ( serviceRequest != null ) {
			// release callback
			serviceRequest.handleEvent( null );
			serviceRequest.cancel();
		}
	}

	public static void clearFingerprintDataPrefs() {
		SharedPreferences.Editor edit = PluginPrefs.getEditor();
		edit.remove( "sypi.dc.fp.c" );
		edit.remove( "sypi.dc.fp.d" );
		edit.apply();
	}

}
