package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.obrito.plugin.widget.BarcodeImageView;
import com.solletor.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import pluginapi.HomeEndpoints;
import pluginapi.MoreEndpoints;

/**
 * Digital card, wallets, tutorials and e-statement enrollment as the plug-in shows
 * them after sign-in, against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class WalletsTutorialsTest {

    private PluginHarness harness;
    private SypiSdk sdk;

    /** Signs in with the config's features given turned on; the card holder verifies with CVV and DOB. */
    private void signIn(String... features) throws Exception {
        harness = new PluginHarness();
        JsonObject config = PluginHarness.config(features);
        JsonObject constants = config.getAsJsonObject("businessRules").getAsJsonObject("constants");
        constants.addProperty("digitalCardBarcodePattern", "NUM");
        constants.addProperty("digitalCardBarcodeType", "DATAMATRIX");
        harness.serveConfig(config);
        HomeEndpoints.install(harness.backend);
        harness.backend.state.put(MoreEndpoints.EBILLS, "PAPER");
        MoreEndpoints.install(harness.backend, PluginHarness.privateKey());
        JsonObject account = (JsonObject) harness.backend.state.get(HomeEndpoints.ACCOUNT);
        account.addProperty("account_number", PluginHarness.CARD);
        account.addProperty("last_name", "Lee");
        account.addProperty("cvv", "321");
        account.addProperty("dob", "07/14");
        account.addProperty("expiration_date", "12/29");
        account.addProperty("network_type", "Visa");
        account.addProperty("verify_by", "cvv");
        harness.startSignedIn();
        sdk = SypiSdk.getInstance();
        PluginHarness.idleUntil(() -> sdk.getTextWatcherHolder().getAccount() != null);
    }

    @After
    public void tearDown() {
        if (harness != null) {
            harness.close();
        }
    }

    private void show(ScreenFactory<?> screen) throws InterruptedException {
        sdk.getCachedView().navigate(PluginSection.ACCOUNT, screen);
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() == screen);
    }

    /** The shown view of that id on the digital card's bottom sheet, or null. */
    private View inDialog(int id) {
        DigitalCardBottomSheet sheet = (DigitalCardBottomSheet) harness.plugin.get().getSupportFragmentManager()
                .findFragmentByTag("digital_card");
        Dialog dialog = sheet == null ? null : sheet.getDialog();
        View view = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    private void typeInDialog(int id, String text) {
        ((TextInputLayout) inDialog(id)).getEditText().setText(text);
    }

    @Test
    public void digitalCardIsShownWithItsBarcodeAfterVerification() throws Exception {
        signIn("digitalCard", "digitalCardBarcode");
        PluginHarness.idleUntil(() -> harness.find(R.id.fabDigitalCard) != null);
        harness.click(R.id.fabDigitalCard);
        PluginHarness.idleUntil(() -> inDialog(R.id.cvvInput) != null);
        // The verification step makes the sheet not cancelable: a tap outside keeps it.
        inDialog(com.google.android.material.R.id.touch_outside).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(inDialog(R.id.cvvInput));

        typeInDialog(R.id.cvvInput, "321");
        typeInDialog(R.id.dobInput, "07/14");
        assertTrue(inDialog(R.id.btnSubmit).isEnabled());
        PluginHarness.press(inDialog(R.id.btnSubmit));
        PluginHarness.idleUntil(() -> inDialog(R.id.tvFullAccountNumber) != null);

        assertTrue(((TextView) inDialog(R.id.tvFullAccountNumber)).getText().toString().endsWith(PluginHarness.CARD));
        BarcodeImageView barcode = (BarcodeImageView) inDialog(R.id.ivBarcode);
        PluginHarness.idleUntil(() -> barcode.bitmap != null);
        assertEquals(PluginHarness.CARD, barcode.barcodeKey);
        assertNotNull(barcode.bitmap);
    }

    @Test
    public void walletScreensWithoutAWalletModule() throws Exception {
        signIn("googleWallet", "samsungWallet");
        WalletPresenter wallets = new WalletPresenter(sdk);
        show(wallets);
        PluginHarness.idleUntil(() -> wallets.viewRef.get().notAvailableGroup.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, wallets.viewRef.get().notAvailableGroup.getVisibility());
        assertEquals(View.INVISIBLE, wallets.viewRef.get().verifyGroup.getVisibility());

        WalletSettingsPresenter settings = new WalletSettingsPresenter(sdk);
        show(settings);
        PluginHarness.idleUntil(() -> settings.card != null && ((SamsungPayProvisioner) settings.samsungWalletHandler).walletCard != null);

        assertNotNull(harness.backend.lastCall("wallet_account_info"));
        assertFalse(harness.find(R.id.googlePay) != null || harness.find(R.id.samsungPay) != null);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushAlertsTutorialIsPagedThroughAndDeclined() throws Exception {
        signIn("pushNotificationTutorial", "alertsSettings");
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() instanceof TutorialControl);
        TutorialControl tutorial = (TutorialControl) sdk.getCachedView().getCurrentModel();

        harness.click(R.id.btnContinue);
        harness.click(R.id.btnContinue);

        assertEquals(tutorial.getPageCount() - 1, tutorial.getCurrentIndex());
        String decline = sdk.getAppContext().getString(R.string.sypi_alerts_tutorial_decline_cta);
        assertTrue(harness.shows(decline));
        harness.clickText(decline);
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() instanceof AccountPresenter);
        assertTrue(sdk.getCachedView().getCurrentModel() instanceof AccountPresenter);
    }

    @Test
    public void eStatementsAreEnrolledFromTheAccountHome() throws Exception {
        signIn("pdfStatements");
        sdk.getEStatementPresenter().refreshIfVisible();
        PluginHarness.idleUntil(() -> sdk.getEStatementPresenter().getStatus() == LoadState.LOAD_SUCCEED);
        sdk.dispatchEvent(PluginEventListener.PluginEvent.ESTATEMENTS);
        PluginHarness.idleUntil(() -> harness.find(R.id.paperlessCardFooter) != null);
        harness.click(R.id.paperlessCardFooter);
        PluginHarness.idleUntil(() -> harness.find(R.id.swEnrollPaperlessToggle) != null);

        harness.click(R.id.swEnrollPaperlessToggle);
        harness.click(R.id.btnTermsConfirmation);
        harness.click(R.id.btnSubmit);
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() instanceof EstatementsEnrollmentFactory);

        assertEquals("ELECTRONIC", harness.backend.state.get(MoreEndpoints.EBILLS));
        assertTrue(sdk.getEStatementPresenter().isElectronic());
        assertTrue(((EstatementsEnrollmentFactory) sdk.getCachedView().getCurrentModel()).enrolling);
        assertTrue(harness.shows("Statements for x1234 at Test Card now come electronically."));
    }
}
