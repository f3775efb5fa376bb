package com.obrito.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.google.gson.JsonObject;
import com.obrito.plugin.model.AutoPayEnrollment;
import com.obrito.plugin.payments.view.MakePaymentView;
import com.obrito.plugin.payments.view.PaymentDateView;
import com.solletor.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import pluginapi.HomeEndpoints;
import pluginapi.PaymentEndpoints;

/** Payments and autopay on the plug-in's screens against the backend stand-in. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class PaymentsTest {

    private PluginHarness harness;
    private SypiSdk sdk;
    private String bankId;

    @Before
    public void signedIn() throws Exception {
        harness = new PluginHarness();
        HomeEndpoints.install(harness.backend);
        PaymentEndpoints.install(harness.backend);
        bankId = PaymentEndpoints.addBank(harness.backend, "123456789", "021000021", "C", "Main");
        harness.startSignedIn();
        sdk = SypiSdk.getInstance();
        PluginHarness.idleUntil(() -> sdk.getTextWatcherHolder().getAccount() != null);
    }

    @After
    public void close() {
        harness.close();
    }

    private <T> T screen(Class<T> type) throws InterruptedException {
        PluginHarness.idleUntil(() -> type.isInstance(sdk.getCachedView().getCurrentModel()));
        return type.cast(sdk.getCachedView().getCurrentModel());
    }

    /** The user's account as the backend knows it. */
    private String accountId() {
        return ((JsonObject) harness.backend.state.get(HomeEndpoints.ACCOUNT)).get("account_id").getAsString();
    }

    /** The home's Make a Payment, its options and banks loaded. */
    private MakePaymentView openPayment() throws InterruptedException {
        screen(AccountPresenter.class).onPaymentTapped();
        return openedPayment();
    }

    private MakePaymentView openedPayment() throws InterruptedException {
        MakePaymentPresenter payment = screen(MakePaymentPresenter.class);
        PluginHarness.idleUntil(() -> payment.paymentState != null && payment.viewRef.get() != null
                && payment.viewRef.get().optionGroup.getOptionCount() > 0);
        return payment.viewRef.get();
    }

    @Test
    public void paymentRefusedAtZeroThenMadeAndConfirmed() throws Exception {
        MakePaymentView view = openPayment();

        // "Other amount" left at $0.00: the code's own check keeps Continue off.
        PluginHarness.press(view.optionGroup.getOption(2));
        assertFalse(view.continueButton.isEnabled());

        PluginHarness.press(view.optionGroup.getOption(0));
        assertTrue(view.continueButton.isEnabled());
        PluginHarness.press(view.continueButton);

        PaymentConfirmationPresenter confirmation = screen(PaymentConfirmationPresenter.class);
        String number = PaymentEndpoints.payments(harness.backend).get(0).get("confirmation_number").getAsString();
        assertEquals(number, confirmation.viewRef.get().confNumberValue.getText().toString());
        assertEquals(2500, harness.backend.lastCall("make_payment").body.get("amount").getAsInt());
        assertEquals(bankId, harness.backend.lastCall("make_payment").body.get("bank_accountID").getAsString());
    }

    @Test
    public void bankAddedAndDeleted() throws Exception {
        PluginHarness.press(openPayment().editSourcesButton);
        DeleteBankPresenter editBanks = screen(DeleteBankPresenter.class);
        PaymentSummary banks = editBanks.bankData;
        AddBankView add = editBanks.viewRef.get().getPaymentAddBankView();
        add.routingNumberField.setText("011000015");
        add.accountNumberField.setText("987654321");
        add.confirmAccountNumberField.setText("987654321");
        add.nicknameField.setText("Savings");
        harness.click(R.id.btnDone);
        PluginHarness.idleUntil(() -> banks.getBankAccounts().size() == 2);
        BankAccount added = banks.findSelectedBank();
        assertEquals("Savings 4321", added.getDisplayName());

        editBanks.onEvent(DeleteBankPresenter.DeleteBankEvent.DELETE_BANK_SUCCESS, new Object[]{added});
        PluginHarness.idleUntil(() -> banks.getBankAccounts().size() == 1);
        assertEquals(1, PaymentEndpoints.banks(harness.backend).size());
        assertEquals(accountId(), harness.backend.lastCall("get_bank_accounts").body.get("accountID").getAsString());
        assertEquals("", banks.getSelectedBankName());
    }

    @Test
    public void paymentScheduledOnTheCalendarThenCancelled() throws Exception {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 5);
        PluginHarness.press(openPayment().changeDateButton);
        PaymentDateView dates = screen(SelectDatePresenter.class).viewRef.get();
        dates.calendarView.dateSelectListener.onDateSelected(later.getTime()); // a tap on that day's cell
        PluginHarness.press(dates.selectButton);
        MakePaymentView view = openedPayment();
        PluginHarness.press(view.continueButton);
        PluginHarness.idleUntil(() -> !PaymentEndpoints.scheduled(harness.backend).isEmpty());
        sdk.execute(() -> SignInController.refreshFromCache(sdk));
        PluginHarness.idleUntil(() -> !sdk.getPaymentsManager().getScheduledPayments().isEmpty());
        PaymentConfirmation scheduled = sdk.getPaymentsManager().getScheduledPayments().get(0);
        assertEquals(accountId(), harness.backend.lastCall("pending_payment_activity").body.get("accountID").getAsString());

        PendingPaymentPresenter details = new PendingPaymentPresenter(sdk, new Transaction(scheduled));
        sdk.getCachedView().navigate(PluginSection.ACCOUNT, details);
        screen(PendingPaymentPresenter.class).cancelPayment();

        screen(CancelPaymentPresenter.class);
        assertTrue(PaymentEndpoints.scheduled(harness.backend).isEmpty());
        assertEquals(scheduled.getReferenceId(), harness.backend.lastCall("cancel_payment").body.get("reference_id").getAsString());
    }

    @Test
    public void autopayEnrolledModifiedAndCancelled() throws Exception {
        PluginHarness.idleUntil(() -> sdk.getAutoPayTermsLoader().isEligible());
        screen(AccountPresenter.class).onAutopayTapped();
        AutopayPresenter2 enroll = screen(AutopayPresenter2.class);
        PluginHarness.idleUntil(() -> enroll.paymentSources != null && enroll.viewRef.get().paymentOptionGroup.getOptionCount() > 0);
        enroll.openTerms();
        android.content.Intent[] viewer = new android.content.Intent[1];
        PluginHarness.idleUntil(() -> viewer[0] != null || (viewer[0] = shadowOf(harness.plugin.get()).getNextStartedActivity()) != null);
        assertArrayEquals(PaymentEndpoints.TERMS_PDF, Files.readAllBytes(new File(sdk.getAppContext().getFilesDir(), "AutoPayTerms.pdf").toPath()));
        assertEquals("application/pdf", viewer[0].getType());
        PluginHarness.press(enroll.viewRef.get().paymentOptionGroup.getOption(0));
        enroll.viewRef.get().agreeCheckBox.setChecked(true);
        PluginHarness.press(enroll.viewRef.get().continueButton);
        PluginHarness.press(screen(AutopayPresenter.class).viewRef.get().primaryButton);
        PluginHarness.press(screen(AutoPaySetupPresenter.class).viewRef.get().primaryButton);
        JsonObject enrolled = PaymentEndpoints.autopay(harness.backend);
        assertEquals("MINIMUM_PAYMENT_DUE", enrolled.get("payment_option").getAsString());
        assertEquals(bankId, enrolled.getAsJsonObject("bank_account").get("bank_id").getAsString());

        // Modify keeps the amount (the picker shows it alone) and changes the bank.
        String savings = PaymentEndpoints.addBank(harness.backend, "555566667777", "011000015", "S", "Savings");
        screen(AccountPresenter.class).onAutopayTapped();
        PluginHarness.press(screen(AutopaySummaryPage.class).viewRef.get().primaryButton);
        ModifyAutopayFlow modify = screen(ModifyAutopayFlow.class);
        PluginHarness.idleUntil(() -> modify.paymentSources != null && modify.viewRef.get().paymentSourceGroup.getChildCount() == 2);
        modify.viewRef.get().paymentSourceGroup.check(1);
        modify.viewRef.get().agreeCheckBox.setChecked(true);
        PluginHarness.press(modify.viewRef.get().continueButton);
        PluginHarness.press(screen(AutopayModifyPresenter.class).listenerRef.get().primaryButton);
        PluginHarness.press(screen(AutoPaySetupPresenter.class).viewRef.get().primaryButton);
        assertEquals(savings, PaymentEndpoints.autopay(harness.backend).getAsJsonObject("bank_account").get("bank_id").getAsString());
        assertEquals(AutoPayEnrollment.PaymentOption.MINIMUM_PAYMENT_DUE,
                sdk.getAutoPayTermsLoader().getAutoPayAccount().getPaymentOption());

        screen(AccountPresenter.class).onAutopayTapped();
        PluginHarness.press(screen(AutopaySummaryPage.class).viewRef.get().secondaryButton);
        PluginHarness.press(screen(AutopayCancelPresenter.class).viewRef.get().primaryButton);
        screen(AutoPaySetupPresenter.class); // the cancellation's result, shown once the state has reloaded
        assertFalse(PaymentEndpoints.autopay(harness.backend).get("enrolled").getAsBoolean());
        assertFalse(sdk.getAutoPayTermsLoader().isAutoPayEnrolled());
    }
}
