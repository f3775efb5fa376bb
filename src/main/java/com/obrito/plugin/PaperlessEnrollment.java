package com.obrito.plugin;

import android.content.Context;

/**
 * The paperless enrollment screen that the account home's "go paperless" opens: the chosen delivery
 * is submitted through the e-statement presenter, and its ESTATEMENTS event shows the result screen.
 */
public class PaperlessEnrollment implements ScreenFactory<PaperlessEnrollmentView>, PaperlessPresenter, PluginEventListener {

    public final SypiSdk host;
    public boolean submitted;

    public PaperlessEnrollment(SypiSdk host) {
        this.host = host;
    }

    @Override
    public PaperlessEnrollmentView createView(Context context) {
        PaperlessEnrollmentView view = new PaperlessEnrollmentView(context, this);
        view.bindContent(host.getConfigManager());
        view.bindCard(host);
        host.getMetricsTracker().screenView("go paperless").send();
        return view;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void selectDelivery(StatementDeliveryType type) {
        submitted = true;
        host.registerView(this);
        host.getEStatementPresenter().postDeliveryType(type);
    }

    @Override
    public void onEvent(PluginEvent event) {
        if (event == PluginEvent.ESTATEMENTS && submitted) {
            submitted = false;
            boolean enrolled = host.getEStatementPresenter().getStatus() == LoadState.LOAD_SUCCEED;
            host.getCachedView().navigate(PluginSection.ACCOUNT, new EstatementsEnrollmentFactory(host, enrolled));
        }
    }

    @Override
    public void onPaperlessChecked(boolean checked) {
        host.getMetricsTracker().event("estatements", "paperless toggle", checked ? "on" : "off").send();
    }

    @Override
    public void onTermsChecked(boolean checked) {
        host.getMetricsTracker().event("estatements", "terms and conditions", checked ? "checked" : "unchecked").send();
    }

    @Override
    public void onLinkClicked() {
        ExternalLinks.openUrl(host.getConfigManager().getBusinessRules().getLink("electronicConsent"));
    }
}
