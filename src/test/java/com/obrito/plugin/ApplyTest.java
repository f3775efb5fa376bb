package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrito.plugin.widget.BarcodeImageView;
import com.solletor.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import pluginapi.ApplyEndpoints;

/** Applying for credit on the plug-in's real screens against the backend stand-in, prefilled by the host. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class ApplyTest {

    private static final String APPROVED_SSN = "123456789";
    private static final String DECLINED_SSN = "987654321";

    private PluginHarness harness;
    private SypiApprovalData.ApplyDecision decision;
    private SypiApprovalData decisionData;
    /** The host's approval callback (the plug-in holds it weakly). */
    private final SypiApprovalData.Callback callback = new SypiApprovalData.Callback() {
        @Override
        public void onDecision(SypiApprovalData.ApplyDecision applyDecision, SypiApprovalData data) {
            decision = applyDecision;
            decisionData = data;
        }

        @Override
        public void onCloseEvent(SypiApprovalData.ApplyDecision applyDecision) {
        }
    };

    @Before
    public void openOnTheApplyForm() throws Exception {
        ShadowBuild.setTags("release-keys");
        harness = new PluginHarness();
        ApplyEndpoints.install(harness.backend);
        ApplyEndpoints.addApplicant(harness.backend, APPROVED_SSN, new ApplyEndpoints.Applicant("approval",
                JsonParser.parseString("{'credit_line': '250000', 'product_type': 'PLCC', 'temp_pass': {'account_number':"
                        + " '6011000000009876', 'cvv': '123', 'expiration_date': '20270131'}, 'first_purchase_discount':"
                        + " {'reward_number': '4012345678', 'reward_code': 'FPD15', 'expiration_date': '20270131'}}")
                        .getAsJsonObject(), true));
        ApplyEndpoints.addApplicant(harness.backend, DECLINED_SSN,
                new ApplyEndpoints.Applicant("declined", new JsonObject(), false));
        // The program offers apply: the plug-in opens on the apply interstitial.
        JsonObject config = PluginHarness.config();
        merge(config, JsonParser.parseString(new String(PluginHarness.resource("/pluginapi/apply-config.json"),
                StandardCharsets.UTF_8)).getAsJsonObject());
        harness.serveConfig(config);
        harness.startApp().open();

        SynchronyPlugIn.getInstance().setApplyApprovalCallback(callback);
        ApplyPreFillData prefill = new ApplyPreFillData();
        prefill.setFirstName("Ann");
        prefill.setLastName("Lee");
        prefill.setAddress1("1 Peach St");
        prefill.setCity("Atlanta");
        prefill.setState("GA");
        prefill.setZipCode(PluginHarness.ZIP);
        prefill.setEmailAddress("ann@example.com");
        prefill.setPrimaryPhone("4045550100");
        SynchronyPlugIn.getInstance().setPreFillApplyData(prefill);
        harness.click(R.id.btnApply);
        PluginHarness.idleUntil(() -> harness.find(R.id.etSsn) != null);
    }

    @After
    public void close() {
        harness.close();
    }

    @Test
    public void approvedApplicationShowsTheDiscountBarcodeAndTellsTheHost() throws Exception {
        submit(APPROVED_SSN);
        PluginHarness.idleUntil(() -> harness.find(R.id.deliveryGroup) != null);
        harness.click(R.id.btnNext);
        PluginHarness.idleUntil(() -> harness.find(R.id.otpInput) != null);
        harness.type(R.id.otpInput, (String) harness.backend.state.get(ApplyEndpoints.PASSCODE));
        harness.click(R.id.btnVerify);
        PluginHarness.idleUntil(() -> harness.find(R.id.ivBarcode) != null && decision != null
                && ((BarcodeImageView) harness.find(R.id.ivBarcode)).bitmap != null);

        assertTrue(harness.shows("6011 0000 0000 9876"));
        assertTrue(harness.shows("FPD15"));
        assertNotNull(((BarcodeImageView) harness.find(R.id.ivBarcode)).bitmap);
        assertEquals(SypiApprovalData.ApplyDecision.APPROVAL_SUCCESS, decision);
        assertEquals("T00000001", decisionData.getReferenceNumber());
        assertEquals("6789", decisionData.getLast4ssn());
        assertEquals(PluginHarness.ZIP, decisionData.getZip());
    }

    @Test
    public void declinedApplicationShowsTheDecision() throws Exception {
        submit(DECLINED_SSN);
        PluginHarness.idleUntil(() -> harness.shows("We can't approve your application right now"));

        assertTrue(harness.shows("We can't approve your application right now"));
        assertEquals(SypiApprovalData.ApplyDecision.APPROVAL_DECLINED, decision);
        assertNull(harness.find(R.id.ivBarcode));

        // Closing the decision ends the apply flow on the login screen.
        harness.click(R.id.btnCallToAction);
        PluginHarness.idleUntil(() -> SypiSdk.getInstance().getCachedView().presenter.currentSection == PluginSection.LOGIN);
        assertEquals(PluginSection.LOGIN, SypiSdk.getInstance().getCachedView().presenter.currentSection);
    }

    @Test
    public void formMissingTheIncomeIsNotSent() throws Exception {
        harness.type(R.id.etConfirmEmailAddr, "ann@example.com");
        harness.type(R.id.etSsn, APPROVED_SSN);
        harness.type(R.id.etDob, "04/07/1990");

        assertFalse(harness.find(R.id.btnCallToAction).isEnabled());
        assertNull(harness.backend.lastCall("credit_card_apply"));
    }

    /** Completes the prefilled form, picks electronic statements, accepts the terms and submits. */
    private void submit(String ssn) throws InterruptedException {
        harness.type(R.id.etConfirmEmailAddr, "ann@example.com");
        harness.type(R.id.etSsn, ssn);
        harness.type(R.id.etDob, "04/07/1990");
        harness.type(R.id.etIncome, "52000");
        assertTrue(harness.find(R.id.btnCallToAction).isEnabled());
        harness.click(R.id.btnCallToAction);
        PluginHarness.idleUntil(() -> harness.find(R.id.optElectronic) != null);
        harness.click(R.id.optElectronic);
        harness.click(R.id.btnCallToAction);
        PluginHarness.idleUntil(() -> harness.find(R.id.cbAccept) != null);
        harness.click(R.id.cbAccept);
        harness.click(R.id.btnCallToAction);
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            JsonElement old = into.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue());
            }
        }
    }
}
