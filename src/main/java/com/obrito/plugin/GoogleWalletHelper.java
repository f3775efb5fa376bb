/*
 * Optional Google Wallet bridge. The constructor loads the wallet class by reflection with the
 * current activity, and wallet stays null when that fails. getAvailabilityMessage checks the
 * config flag, then whether the module loaded. buildPaymentRequest returns disabled Credentials
 * carrying that message, or asks the wallet to build a request from the card's details.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;

import app.network.NetworkHelper;

public class GoogleWalletHelper {

	/**
	 * Tag for the warnings logged when the wallet module can't be created.
	 */
	public static final String TAG = "t5";

	public final SypiSdk config;
	public VerificationService wallet;

	public GoogleWalletHelper( SypiSdk config ) {
		this.config = config;
		wallet = createGoogleWallet();
	}

	public static boolean isGoogleWalletEnabled( SypiSdk config ) {
		return NetworkHelper.readBooleanSetting( config, "googleWallet", false );
	}

	/**
	 * Returns an error message when Google Wallet can't be used, otherwise an empty string.
	 */
	public String getAvailabilityMessage() {
		// The flag is checked first, so a disabled setting is reported even when the module is
		// also missing.
		if ( !isGoogleWalletEnabled( config ) ) {
			return "features.googleWallet should be TRUE in config";
		}
		if ( wallet == null ) {
			return "Sypi Google-Pay module isn't added.";
		}
		return "";
	}

	public void onPaymentTokenReceived( IdiResult result ) {
		// Without the module the pass id is silently dropped.
		if ( wallet == null ) {
			return;
		}
		String passId = result.getIdiPass();
		wallet.setSessionToken( passId );
	}

	public Credentials buildPaymentRequest( WalletCard card ) {
		String errorMessage = getAvailabilityMessage();
		if ( !TextUtils.isEmpty( errorMessage ) ) {
			Credentials credentials = new Credentials( "", errorMessage );
			credentials.setEnabled( false );
			return credentials;
		}
		String cardHolderName = card.getFullName();
		String lastFour = card.getLast4();
		// Built as the official company name, a single space, then the card's full name.
		String merchantName = new StringBuilder( config.getConfigManager().getOfficialCompanyName() ).append( " " )
				.append( card.getFullName() ).toString();
		String paymentLabel = card.getNetworkType();
		return wallet.createRequest( cardHolderName, lastFour, merchantName, paymentLabel );
	}

	public final VerificationService createGoogleWallet() {
		VerificationService wallet = null;
		try {
			Class<?> verifier = Class.forName( "com.sypi.googlepay.GoogleWallet" );
			Constructor<?> ctor = verifier.getConstructor( androidx.appcompat.app.AppCompatActivity.class );
			// The module class needs a public constructor taking an AppCompatActivity; the
			// activity current at construction time is the one captured.
			wallet = (VerificationService) ctor.newInstance( SypiSdk.getCurrentActivity() );
		} catch ( ClassNotFoundException e ) {
			Logger.logWarn( TAG, "Sypi Google-Pay module isn't added." );
		} catch ( Exception e ) {
			Logger.logWarn( TAG, Log.getStackTraceString( e ) );
		}
		return wallet;
	}

}
