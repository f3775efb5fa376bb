/*
 * Shows the user's autopay enrollment on a summary screen and routes its two buttons to the cancel
 * and modify flows. The enrollment is read from the terms loader once, in the constructor, and
 * every later view shows that same value. Each createView detaches the previous view's listener,
 * builds a new view, themes it and fills it before attaching this object as listener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.model.AutoPayEnrollment;

import java.lang.ref.WeakReference;

public class AutopaySummaryPage
	implements ScreenFactory<AutopaySummaryView>, ToolbarConfigurable,
	AutopayFloatingView.FloatingViewListener, ScreenFactory.TitleProvider {

	public final SypiSdk host;
	/**
	 * Read once at construction; refreshSummary reuses this value rather than asking the loader
	 * again.
	 */
	public final AutoPayEnrollment account;
	public WeakReference<AutopaySummaryView> viewRef = new WeakReference<>(null);

	public AutopaySummaryPage(SypiSdk host) {
		this.host = host;
		this.account = host.getAutoPayTermsLoader().getAutoPayAccount();
	}

	@Override
	public AutopaySummaryView createView(Context context) {
		AutopaySummaryView view = this.viewRef.get();
		if (view != null) {
			view.setListener(null);
		}
		view = new AutopaySummaryView(context);
		this.viewRef = new WeakReference<>(view);

		ConfigManager theme = this.host.getConfigManager();
		view.applyConfig(theme);
		// Must run after viewRef is reassigned, because refreshSummary reads the view through that
		// reference and would otherwise fill the old view.
		refreshSummary();
		view.setListener(this);
		android.support.v4.media.d_2.k(this.host, "autopay details");
		return view;
	}

	public void refreshSummary() {
		AutopaySummaryView view = this.viewRef.get();
		if (view != null) {
			// Does nothing once the view has been collected.
			view.setAccount(this.account);
		}
	}

	@Override
	public void configureToolbar(ActionBarController actionBar) {
		Toolbar toolbar = actionBar.getToolbar();
		toolbar.setNavigationIcon(R.drawable.sypi_back);
		this.host.getConfigManager().getContent("autopay", "summary", "screenTitle")
				.applyToToolbar(toolbar);
	}

	@Override
	public void onSecondaryClick(View view) {
		android.support.v4.media.a_2.logEvent(this.host, "autopay", "cancel autopay", "tap");
		// Each flow is given a new AutoPayEnrollment built from the account, rather than the field
		// this page keeps displaying.
		AutopayCancelPresenter presenter = new AutopayCancelPresenter(this.host, new AutoPayEnrollment(this.account));
		this.host.getCachedView().navigateToModel(presenter);
	}

	@Override
	public void onPrimaryClick(View view) {
		android.support.v4.media.a_2.logEvent(this.host, "autopay", "modify autopay", "tap");
		ModifyAutopayFlow flow = new ModifyAutopayFlow(this.host, new AutoPayEnrollment(this.account));
		this.host.getCachedView().navigateToModel(flow);
	}

	@Override
	public String getTitle() {
		return "h1";
	}

	@Override
	public boolean isPersistent() {
		return true;
	}
}
