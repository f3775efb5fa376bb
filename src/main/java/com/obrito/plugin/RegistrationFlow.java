/*
 * Starts the login and registration screens and holds small shared values for them: tags, a
 * one-shot pending text and an expedited flag. beginRegistration checks the registration setting:
 * when on, it opens the registration presenter in the login section and logs a screen view; when
 * off, it posts a dialog whose OK button opens the configured registration link. The expedited
 * flag changes only the tracking labels, not the route taken.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.network.NetworkHelper;

public class RegistrationFlow {
	public final SypiSdk host;
	public List<String> tags = new ArrayList<>();
	public String pendingText = "";
	public boolean expedited = false;

	public RegistrationFlow(SypiSdk host) {
		this.host = host;
	}

	public void startLogin() {
		OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder()
				.popToRoot(PluginSection.LOGIN);
		host.getCachedView().navigateTo(builder.build());
	}

	public void registerWithProfile(ApprovalInfo info) {
		RegistrationPresenter2 presenter = new RegistrationPresenter2(host);
		presenter.setAccount(info);
		beginRegistration(presenter);
	}

	public List<String> getTags() {
		return tags;
	}

	public void startRegistrationDefault() {
		RegistrationPresenter2 presenter = new RegistrationPresenter2(host);
		beginRegistration(presenter);
	}

	public boolean isExpedited() {
		return this.expedited;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public final void beginRegistration(RegistrationPresenter2 presenter) {
		// A missing setting counts as false, which sends users to the external-link dialog.
		if (NetworkHelper.readBooleanSetting(host, "registration", false)) {
			host.getCachedView().navigateWithModel(PluginSection.LOGIN, presenter);
			String trackLabel = isExpedited() ?
					"fetching your credit card information for expedited registration" :
					"register us";
			host.getMetricsTracker().screenView(trackLabel).setPrs("1").send();
		} else {
			DialogUtils.postDialogProvider(new RegistrationLinkDialog(host));
		}
	}

	/**
	 * One-shot read: the first call returns the stored text and clears it, so a second call
	 * returns "".
	 */
	public String takePendingText() {
		String pendingValue = this.pendingText;
		this.pendingText = "";
		return pendingValue;
	}

	public void createProfile(ApprovalInfo info) {
		RegistrationPresenter presenter = new RegistrationPresenter(host);
		presenter.setApplication(info);
		host.getCachedView().navigate(PluginSection.LOGIN, presenter);

		// The alias is added only in expedited mode; either way the event carries prs "3", where
		// beginRegistration sends "1".
		TrackingEvent screenEvent = host.getMetricsTracker().screenView("create profile");
		if (isExpedited()) {
			screenEvent.setApplicationAlias("expedited registration");
		}
		screenEvent.setPrs("3").send();
	}

	public void setPendingText(String value) {
		this.pendingText = value;
	}

	public void setExpedited(boolean value) {
		this.expedited = value;
	}

	public static class RegistrationLinkDialog implements DialogBus.DialogFactory {
		/**
		 * Both are read from configuration once, when the dialog provider is built.
		 */
		public final String url, message;

		public RegistrationLinkDialog(SypiSdk manager) {
			ConfigManager config = manager.getConfigManager();
			this.url = config.getBusinessRules().getLink("userRegistration");
			this.message = config.getContent("login", "registerMessage").getValue();
		}

		@Override
		public Dialog createDialog(Context context) {
			return new AlertDialog.Builder(context)
					.setMessage(this.message)
					.setPositiveButton(R.string.sypi_ok, (dialog, which) -> openLink(context, dialog, which))
					.setNegativeButton(R.string.sypi_cancel, null)
					.create();
		}

		private void openLink(Context context, DialogInterface dialog, int button) {
			// If no app can open the link, the ActivityNotFoundException is logged and nothing
			// else happens.
			try {
				Uri uri = Uri.parse(this.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Logger.logException(ex);
			}
		}
	}

}
