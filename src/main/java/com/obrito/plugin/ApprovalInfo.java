/*
 * Builds a snapshot of an approval response in which every field is final and assigned once in the
 * constructor. Consent, verification and zip code come from the prefill data; the rest is read
 * from the response JSON, where string keys go through getStringOrEmpty. The response action
 * becomes an ApprovalType and the product type string becomes a ProductKind. Optional nested
 * objects become TempPass, FirstPurchaseDiscount or the raw sdp2 object, or null when absent.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 ** the information returned from an approval service request
 **/
public class ApprovalInfo {
    public final ApprovalType approvalType;
    public final String firstName, zipCode;
    public final boolean isNewAccount;
    public final boolean isPreapproved;
    public final String creditLine, productType;
    public final ProductKind productKind;
    public final String tempCreditLine;
    public final String dcMmcCode;
    public final TempPass tempPass;
    public final FirstPurchaseDiscount firstPurchaseDiscount;
    public final String keyCode;
    public final String customerServicePhone;
    public final String referenceNumber;
    public final DocumentSource extraDetails;
    public final JsonObject sdp2Json;
    public final SypiApprovalData approvalData;

    public ApprovalInfo(ApiResponse response, PreFillData preFillData) {
        //get data from prefill we still need to store
        isNewAccount = preFillData.consent;
        isPreapproved = preFillData.verified;
        zipCode = preFillData.getZipCode();
        preFillData.getSuffix();

        //grab data we want
        JsonObject sdpJson = response.getJson();
        approvalType = parseApprovalType(response.getAction());
        referenceNumber = JsonUtils.getStringOrEmpty(sdpJson, "transaction_id");
        keyCode = JsonUtils.getStringOrEmpty(sdpJson, "key_code");
        customerServicePhone = JsonUtils.getStringOrEmpty(sdpJson, "customer_service_phone");
        firstName = JsonUtils.getStringOrEmpty(sdpJson, "first_name");
        // The last_name and product_name reads keep no result, so missing or changed keys there
        // affect nothing stored.
        JsonUtils.getStringOrEmpty(sdpJson, "last_name");
        productType = JsonUtils.getStringOrEmpty(sdpJson, "product_type");
        // Must stay after productType is assigned, because resolveProductKind reads it through
        // getProductType and calls toUpperCase on it; before that assignment the field is still
        // null and the call would throw.
        productKind = resolveProductKind();
        tempCreditLine = JsonUtils.getStringOrEmpty(sdpJson, "temp_credit_line");
        // Unlike the other strings, this one is read with getStringOrDefault and given
        // "apply_approval_plcc" as its default.
        dcMmcCode = JsonUtils.getStringOrDefault(sdpJson, "dc_mmc_code", "apply_approval_plcc");
        creditLine = JsonUtils.getStringOrEmpty(sdpJson, "credit_line");
        JsonUtils.getStringOrEmpty(sdpJson, "product_name");
        // A missing first_purchase_discount object leaves the field null, so callers of
        // getFirstPurchaseDiscount must check for null; temp_pass and sdp2 below follow the same
        // rule.
        JsonObject discountObject = JsonUtils.getObjectOrDefault(sdpJson, "first_purchase_discount", (JsonObject) null);
        if (discountObject != null) firstPurchaseDiscount = new FirstPurchaseDiscount(discountObject);
        else firstPurchaseDiscount = null;
        JsonObject tempPassJson = JsonUtils.getObjectOrDefault(sdpJson, "temp_pass", (JsonObject) null);
        if (tempPassJson != null) tempPass = new TempPass(tempPassJson);
        else tempPass = null;
        extraDetails = DocumentSource.parse(sdpJson);
        sdp2Json = JsonUtils.getObjectOrDefault(sdpJson, "sdp2", (JsonObject) null);
        approvalData = new SypiApprovalData(sdpJson);
    }

    /**
     * Matches case-insensitively against five fixed words, so "Declined" gives DECLINED. Calling
     * equalsIgnoreCase on the literal means a null action is allowed and, like any unknown word,
     * yields OTHER.
     */
    public static ApprovalType parseApprovalType(String action) {
        if ("approval".equalsIgnoreCase(action)) return ApprovalType.APPROVAL;
        else if ("delivery".equalsIgnoreCase(action)) return ApprovalType.DELIVERY;
        else if ("fraud".equalsIgnoreCase(action)) return ApprovalType.FRAUD;
        else if ("declined".equalsIgnoreCase(action)) return ApprovalType.DECLINED;
        else if ("referred".equalsIgnoreCase(action)) return ApprovalType.REFERRED;
        else return ApprovalType.OTHER;
    }

    public SypiApprovalData getApprovalData() { return approvalData; }

    public String getCreditLine() { return creditLine; }

    public String getReferenceNumber() { return referenceNumber; }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public String getDcMmcCode() {
        return dcMmcCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public FirstPurchaseDiscount getFirstPurchaseDiscount() {
        return firstPurchaseDiscount;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public DocumentSource getExtraDetails() { return extraDetails; }

    public String getProductType() {
        return productType;
    }

    public ProductKind getProductKind() {
        return productKind;
    }

    public JsonObject getSdp2Json() {
        return sdp2Json;
    }

    public String getTempCreditLine() {
        return tempCreditLine;
    }

    public TempPass getTempPass() {
        return tempPass;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Upper-cases the product type before matching, so "dc" gives DC and "Plcc" gives PLCC. An
     * empty string, which is what a missing product_type key is stored as, gives UNKNOWN.
     */
    public final ProductKind resolveProductKind() {
        switch (getProductType().toUpperCase()) {
            case "DC": return ProductKind.DC;
            case "PLCC": return ProductKind.PLCC;
            default: return ProductKind.UNKNOWN;
        }
    }



    public enum ProductKind {
        DC, PLCC, UNKNOWN
    }

    public ApprovalType getApprovalType() {
        return approvalType;
    }

    public enum ApprovalType {
        APPROVAL, FRAUD, DECLINED, REFERRED, DELIVERY, OTHER
    }
}
