/*
 * Builds the apply-profile form screen and keeps a weak handle to the latest page so later events
 * can reach it. The form's data lives in preFill, which createView, onEvent, onContinue and both
 * close handlers share. It is filled from this object's earlier value, then from the apply
 * controller's saved state, then from the host's prefill data. The expedited flag picks the
 * toolbar: a plain close that resets and goes back, or the shared close item, which first asks
 * NavigationActions with the consent flag.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

public class ApplyPage
	implements ScreenFactory<ActivityStore>, PluginEventListener, ActionCallback, ToolbarConfigurable {

	public final SypiSdk host;
	public final MetricsTracker analytics;
	public final boolean expedited;
	/**
	 * Starts empty, so get() returns null until createView runs; the weak hold means this factory
	 * does not keep a discarded page alive.
	 */
	public WeakReference<ActivityStore> pageRef = new WeakReference<>(null);
	/**
	 * A null value means no form data has been resolved yet, which is what makes applyPreFill fall
	 * through to the controller and host sources.
	 */
	public PreFillData preFill = null;

	public ApplyPage(SypiSdk host) {
		this(host, false);
	}

	public ApplyPage(SypiSdk host, boolean expedited) {
		this.host = host;
		this.analytics = host.getMetricsTracker();
		this.expedited = expedited;
	}

	@Override
	public ActivityStore createView(Context context) {
		ActivityStore page = newView(context);
		// Detaching the previous page's listener stops an old page still on screen from driving
		// this object once a new page replaces it.
		ActivityStore existing = this.pageRef.get();
		if (existing != null) {
			existing.setListener(null);
		}
		this.pageRef = new WeakReference<>(page);
		page.setListener(this);
		page.bindContent(this.host.getConfigManager());
		page.setMemberNumberVisible(host.getConfigManager(),
				this.host.getApplyController().isApplyFormMembershipEnabled());
		// Runs before the screen-view event so that the alias and the prefilled flag are computed
		// from the resolved preFill, not from null.
		applyPreFill(page);

		this.analytics.screenView("apply profile")
				.setApplicationAlias(ApplyController.paymentMethodName(this.preFill))
				.setPrs("1")
				.setApplyPrefilled(ApplyController.isPreApprovedApply(this.preFill))
				.send();
		return page;
	}

	public ActivityStore newView(Context context) {
		return new ActivityStore(context);
	}

	@Override
	public void onComplete() {
		// Clears the controller's saved state but keeps the local preFill, so trackBackNavigation
		// still receives the form data.
		this.host.getApplyController().setApplyState((PreFillData) null);
		this.host.getApplyController().trackBackNavigation(this.preFill);
	}

	public void trackHearingToggle(Boolean checked) {
		// The Boolean is unboxed here, so a null argument throws a NullPointerException; true
		// sends "tap enable" and false sends "tap disabled".
		String action = checked ? "enable" : "disabled";
		this.analytics.event("apply", "deaf or hard of hearing", "tap " + action).send();
	}

	public void trackMobileToggle(Boolean checked) {
		String action = checked ? "enable" : "disabled";
		this.analytics.event("apply", "this is a mobile phone", "tap " + action).send();
	}

	@Override
	public boolean isPersistent() {
		return true;
	}

	@Override
	public void onEvent(PluginEventListener.PluginEvent event) {
		switch (event) {
			case NEW_APPLY_DATA:
				// Cleared before the page check, so stale data is dropped even when no page is
				// alive; if the host has no prefill data, preFill stays null and the form is left
				// as it was.
				this.preFill = null;
				ActivityStore page = this.pageRef.get();
				if (page == null) {
					return;
				}
				ApplyPreFillData data = this.host.getPreFillData();
				if (data != null) {
					this.preFill = new PreFillData(data);
					this.preFill.verified = true;
					page.setFormData(this.preFill);
				}
				break;
			default:
		}
	}

	public void onContinue() {
		// Needs createView to have run and the page to be still reachable; otherwise get() returns
		// null and this line throws.
		this.preFill = this.pageRef.get().buildFormData();
		this.host.getApplyController().setApplyState(this.preFill);
		this.host.getApplyController().openApplyScreen();
		this.analytics.event("apply", "profile continue", "tap")
				.setApplicationAlias(ApplyController.paymentMethodName(this.preFill))
				.send();
	}

	@Override
	public void configureToolbar(ActionBarController actionBar) {
		// Expedited mode removes the navigation listener and adds its own close item, which skips
		// the consent check that shouldProceed passes to NavigationActions.
		if (this.expedited) {
			actionBar.setNavigationListener(null);
			String close = "Close";
			actionBar.addMenuItem(close, R.drawable.sypi_apply_icon_close, this::saveAndExit);
		} else {
			NavigationActions.addCloseItem(actionBar, this::shouldProceed);
		}
	}

	private boolean shouldProceed(MenuItem item) {
		// Consent counts as false when no form data has been resolved.
		boolean consent = this.preFill != null && this.preFill.consent;
		return NavigationActions.applyAndSubmit(this.host, consent);
	}

	public static boolean onProceedClick(ApplyPage page, MenuItem item) {
		return page.shouldProceed(item);
	}

	public static boolean onSaveClick(ApplyPage page, MenuItem item) {
		return page.saveAndExit(item);
	}

	private boolean saveAndExit(MenuItem item) {
		ApplyController controller = this.host.getApplyController();
		boolean consent = this.preFill != null && this.preFill.consent;
		controller.trackClose(consent);
		controller.reset();
		this.host.getCachedView().goBack();
		return true;
	}

	/**
	 * Worked order: an existing preFill wins; else the controller's saved state; else the host's
	 * prefill data wrapped and marked verified; if all are null the page is not touched.
	 */
	public final void applyPreFill(ActivityStore page) {
		if (this.preFill != null) {
			page.setFormData(this.preFill);
			return;
		}

		this.preFill = this.host.getApplyController().getApplyState();
		if (this.preFill != null) {
			page.setFormData(this.preFill);
		} else {
			ApplyPreFillData data = this.host.getPreFillData();
			if (data != null) {
				this.preFill = new PreFillData(data);
				this.preFill.verified = true;
				page.setFormData(this.preFill);
			}
		}
	}

}
