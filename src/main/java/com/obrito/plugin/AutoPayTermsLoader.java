/*
 * Tracks automatic payment enrollment and downloads its terms document. load makes two service
 * calls, eligibility first and the enrollment only when eligible. It then publishes the account,
 * the eligibility and loadState together under the instance lock. requestTerms downloads the
 * terms, saves them as a PDF in app storage and exposes a Uri for it. Enrollment changes end with
 * an AUTOMATIC_PAYMENT event and terms work ends with AUTOPAYMENT_TERMS, whether or not the work
 * succeeded.
 */
package com.obrito.plugin;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.obrito.plugin.model.AutoPayEnrollment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import kotlin.io.ByteStreamsKt;

public class AutoPayTermsLoader {

    public final SypiSdk host;
    public AutoPayEnrollment autoPayAccount;
    public EligibilityInfo eligibility;
    public Uri termsUri;
    public LoadState loadState = LoadState.NOT_STARTED;

    public AutoPayTermsLoader(SypiSdk mgr) {
        host = mgr;
    }

    public void refreshIfNeeded() {
        if (shouldRefresh()) {
            host.execute(this::fetchTerms);
        }
    }

    public boolean shouldRefresh() {
        return false;
    }

    public void fetchTerms() {
        requestTerms(host.createRequest(null));
    }

    /**
     * Hands out a new AutoPayEnrollment built from the stored one rather than the field itself.
     */
    public synchronized AutoPayEnrollment getAutoPayAccount() {
        return new AutoPayEnrollment(autoPayAccount);
    }

    public Uri getTermsUri() {
        return termsUri;
    }

    public Date getLastChecked() {
        return eligibility.getDueDate();
    }

    public synchronized LoadState getLoadState() {
        return loadState;
    }

    public synchronized boolean isAutoPayEnrolled() {
        return autoPayAccount != null && autoPayAccount.isEnrolled();
    }

    /**
     * Requires a successful load. load marks success only when an enrollment came back, so an
     * ineligible account ends in LOAD_FAILED and this returns false.
     */
    public boolean isEligible() {
        return LoadState.LOAD_SUCCEED == getLoadState() &&
                eligibility != null &&
                eligibility.getEnrollmentEligible();
    }

    public synchronized void reset() {
        this.loadState = LoadState.NOT_STARTED;
        this.autoPayAccount = null;
        this.eligibility = null;
        this.termsUri = null;
    }

    /**
     * The service calls run outside the lock, so readers see LOADING with null account and
     * eligibility in the meantime. Both fields and the final state are then set in one locked
     * step. Success needs eligibility plus a JSON body with code "200" from autopay_get.
     */
    public void load() {
        AutoPayEnrollment payment = null;
        EligibilityInfo eligibility;

        synchronized (this) {
            loadState = LoadState.LOADING;
            autoPayAccount = null;
            this.eligibility = null;
        }

        eligibility = parseEligibility(new ServiceRequest("autopay_eligibility"));
        if (eligibility.getEnrollmentEligible()) {
            final ApiResponse response = ApiResponse.parse(new ServiceRequest("autopay_get"));
            final JsonObject json = response.getJson();
            if (json != null && "200".equalsIgnoreCase(response.getCode())) {
                payment = new AutoPayEnrollment(json);
            }
        }

        synchronized (this) {
            this.autoPayAccount = payment;
            this.eligibility = eligibility;
            this.loadState = (payment != null) ?
                    LoadState.LOAD_SUCCEED : LoadState.LOAD_FAILED;
        }

        host.dispatchEvent(PluginEventListener.PluginEvent.AUTOMATIC_PAYMENT);
    }

    public final EligibilityInfo parseEligibility(final ServiceRequest serviceRequest) {
        final ApiResponse response = ApiResponse.parse(serviceRequest);
        return new EligibilityInfo(response.getJson());
    }

    /**
     * The account becomes null but the state stays LOAD_SUCCEED, so isEligible can still be true
     * while isAutoPayEnrolled is false.
     */
    public synchronized void clearAccount() {
        autoPayAccount = null;
        loadState = LoadState.LOAD_SUCCEED;
        host.dispatchEvent(PluginEventListener.PluginEvent.AUTOMATIC_PAYMENT);
    }

    public synchronized void setAccount(AutoPayEnrollment account) {
        this.autoPayAccount = new AutoPayEnrollment(account);
        this.autoPayAccount.setEnrolled(true);
        loadState = LoadState.LOAD_SUCCEED;
        host.dispatchEvent(PluginEventListener.PluginEvent.AUTOMATIC_PAYMENT);
    }

    /**
     * The response reaches saveTermsPdf through the callback, which returns null because nothing
     * is parsed. If PluginException2 is thrown, it is logged, AUTOPAYMENT_TERMS is still sent and
     * termsUri keeps its earlier value.
     */
    public final void requestTerms(ServiceRequest request) {

        final String url = host.getConfigManager().getBusinessRules().getLink("autopay");
        try {
            request.setCallback(new JsonResponseParser() {
                @Override
                public JsonObject parse(ResponseData responseData) {
                    handleTermsResponse(AutoPayTermsLoader.this, responseData);
                    return null;
                }
            });
            request.setMethod(RequestBuilder.HttpMethod.GET);
            request.setUrl(url);
            request.executeParsed();

        } catch (PluginException2 e) {
            Logger.logException(e);
            host.dispatchEvent(PluginEventListener.PluginEvent.AUTOPAYMENT_TERMS);
        }
    }

    public static void handleTermsResponse(AutoPayTermsLoader loader, ResponseData response) {
        loader.saveTermsPdf(response);
    }

    /**
     * Overwrites AutoPayTerms.pdf in the app's files directory. termsUri changes only after the
     * full copy succeeds and is left as it was on an IOException. Both streams are closed before
     * the event is dispatched.
     */
    public final void saveTermsPdf(final ResponseData data) {

        final Context ctx = host.getAppContext();
        final File pdfFile = new File(ctx.getFilesDir(), "AutoPayTerms.pdf");

        try (
                final OutputStream fos = new BufferedOutputStream(new FileOutputStream(pdfFile));
                final InputStream is = new BufferedInputStream(data.getStream())
        ) {
            ByteStreamsKt.copyTo(is, fos, 8192);
            synchronized (this) {
                termsUri = PdfStatementHandler.getPdfUri(ctx, pdfFile);
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        host.dispatchEvent(PluginEventListener.PluginEvent.AUTOPAYMENT_TERMS);
    }

}
