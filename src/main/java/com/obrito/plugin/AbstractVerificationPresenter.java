/*
 * Base presenter for a verification screen. createView builds an AccountSelectView, makes this
 * presenter its listener, binds it to config content and the subclass's required fields, and
 * registers with DialogBus. A submit tracks a continue tap, hides the keyboard, resets the cached
 * view's timer and calls onCompleted. The outcome is later passed to handleResult, which restarts
 * the timer and picks a dialog by response code. A dialog cancel and the "verification_dismiss"
 * event both end in onVerificationDismissed.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AbstractVerificationPresenter implements ScreenFactory<AccountSelectView>, AccountSelectView.VerificationListener,
		DialogBus.DialogListener, ToolbarConfigurable {

	public final SypiSdk config;
	/**
	 * Starts as a reference to null, so get() works before createView. getInputSummary
	 * dereferences it directly, so call that only while the view is alive.
	 */
	public WeakReference<AccountSelectView> viewRef = new WeakReference<>(null);

	public AbstractVerificationPresenter( SypiSdk config ) {
		this.config = config;
	}

	@Override
	public AccountSelectView createView( Context ctx ) {
		// The previous view's listener is cleared so a stale view can no longer call into this
		// presenter.
		AccountSelectView oldView = viewRef.get();
		if ( oldView != null ) {
			oldView.setListener( null );
		}
		AccountSelectView view = new AccountSelectView( ctx );
		viewRef = new WeakReference<>( view );

		view.setListener( this );
		view.bind( config.getConfigManager(), getScreenName(), isBackEnabled(),
				getRequiredFields() );

		// Registration lets onEvent and onCancel receive dialog events, including the tag passed
		// to showContactAlert.
		DialogBus.register( this );

		return view;
	}

	public abstract String getEventName();

	public abstract boolean isBackEnabled();
	
	public abstract String getScreenName();

	public abstract String getTrackingName();
	
	public abstract List<String> getRequiredFields();
	
	@Override
	public void configureToolbar( ActionBarController actionBar ) {
		actionBar.setNavigationIcon( (Drawable) null );
		LocalizedText content = config.getConfigManager().getContent( getScreenName(), "header", "screenTitle" );
		content.applyToToolbar( actionBar.getToolbar() );
	}

	public abstract void onVerificationDismissed();

	@Override
	public void onCancel( String dialogTag ) {
		trackCancelTap();
		onVerificationDismissed();
	}

	/**
	 * @return the view's data input as read by the input reader
	 */
	public String getInputSummary() {
		return config.getInputFormatter().format( viewRef.get().getDataInput() );
	}

	public void trackCancelTap() {
		// Example: tracking name "cvv" sends category "cvv", place "cvv navigation", action "tap
		// cancel".
		String place = String.format( "%s navigation", getTrackingName() );
		config.getMetricsTracker().event( getTrackingName(), place, "tap cancel" ).send();
	}

	public void trackContinueTap() {
		String place = String.format( "%s navigation", getTrackingName() );
		config.getMetricsTracker().event( getTrackingName(), place, "tap continue" ).send();
	}

	@Override
	public void onSubmit() {
		trackContinueTap();
		// The progress overlay is shown and the subclass is notified at once, without waiting for
		// a result. The result arrives later through handleResult.
		ExternalLinks.hideKeyboard();
		config.getCachedView().resetTimer();
		onCompleted();
	}

	public abstract void onCompleted();

	public void handleResult( ApiResponse result ) {
		// Once the view is gone, or before one was ever created, the result is dropped and no
		// dialog is shown.
		if ( viewRef.get() == null ) {
			return;
		}
		// The progress overlay is hidden before any dialog is shown.
		config.getCachedView().startTimer();
		
		try {
			// Code "300" with a phone shows a contact alert whose dismissal comes back as
			// "verification_dismiss". "300" without a phone goes to the subclass. "400" shows the
			// message. Every other code shows the generic failure.
			switch ( result.getCode() ) {
				case "300":
					if ( !TextUtils.isEmpty( result.getCustomerServicePhone() ) ) {
						DialogUtils.showContactAlert( config.getMetricsTracker(), getEventName(), result.getCustomerServicePhone(), 
								result.getMessage(), "verification_dismiss" );
					} else {
						handleResponse( result );
					}
					break;
				case "400":
					DialogUtils.showAlert( config.getMetricsTracker(), getEventName(), result.getMessage(), "Error" );
					break;
				default:
					DialogUtils.showFailure( config.getMetricsTracker(), getEventName() );
			}
		} catch ( Exception e ) {
			// A null code makes the string switch throw, so it lands here too. So does any
			// exception from handleResponse, and each is reported as a failure.
			Logger.logException( e );
			DialogUtils.showFailure( config.getMetricsTracker(), getEventName() );
		}
	}
	
	public abstract void handleResponse( ApiResponse result );

	@Override
	public void onEvent( Object src, Object[] args ) {
		// Only String sources are matched; other sources are ignored.
		String event = src instanceof String ? (String) src : null;
		if ( event != null ) {
			switch ( event ) {
				case "verification_dismiss":
					onVerificationDismissed();
					break;
				default:
					break;
			}
		}

	}

}
