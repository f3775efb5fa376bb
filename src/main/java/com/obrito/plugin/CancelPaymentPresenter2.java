/*
 * Builds the cancel-payment failure screen and handles its actions. createView wires the view back
 * to this presenter, themes it from the shared ConfigManager and sends a screen-view metric whose
 * action text is read from configuration. onDone records a tap and hands the cached view an
 * operation list that leads to the account screen with a fresh AccountPresenter.
 */
package com.obrito.plugin;

import android.content.Context;

public class CancelPaymentPresenter2 implements ScreenFactory<CancelPaymentErrorView>, ToolbarConfigurable {

        public SypiSdk flow;
        /**
         * Taken from the SDK once in the constructor and reused for theming and the metric's
         * action text.
         */
        public final ConfigManager strings;

        public CancelPaymentPresenter2(SypiSdk flow) {
            this.flow = flow;
            this.strings = flow.getConfigManager();
        }

        @Override
        public CancelPaymentErrorView createView(Context context) {
            CancelPaymentErrorView view = newView(context);
            view.setPresenter(this);
            view.applyTheme(strings);
            // The action text comes from the "cancelPaymentTryAgainText" content entry, so
            // changing that entry changes what this metric reports.
            flow.getMetricsTracker().screenView("cancel payment failure")
                    .setSypiAction(strings.getContent("activity", "cancelPayment", "cancelPaymentTryAgainText").getValue())
                    .send();
            return view;
        }

        public CancelPaymentErrorView newView(Context context) {
                return new CancelPaymentErrorView(context);
        }

        public void dialNumber(String number) {
                ExternalLinks.dialPhone(number);
        }

        @Override
        public boolean isPersistent() {
                return false;
        }

        @Override
        public void configureToolbar(ActionBarController actionBar) {
                actionBar.setNavigationIcon(null);
        }

        public void onDone() {
                android.support.v4.media.a_2.logEvent(flow, "activity", "cancel payment failure", "tap done");

                // The list is built fresh on every tap, each time with a new AccountPresenter.
                OperationList navStack = new OperationList.OperationListBuilder()
                        .popAllThenViewControl(PluginSection.ACCOUNT, new AccountPresenter(flow))
                        .build();
                flow.getCachedView().navigateTo(navStack);
        }

}
