package com.obrito.plugin;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class ApplyPreFillData implements Serializable {

    /**
     * Matches any single non-digit character, so replacing every match with "" keeps only the
     * digits, for example "(555) 123-4567" becomes "5551234567".
     */
    public static final String NUMERICAL_REGEX = "[^\\d]";
    /**
     * An instance field rather than static, so every object compiles its own Pattern and Gson
     * serializes it along with the data in toString.
     */
    public final Pattern NUMERICAL = Pattern.compile(NUMERICAL_REGEX);
    public enum FieldName {
        FIRST_NAME,
        LAST_NAME,
        ADDRESS1,
        ADDRESS2,
        CITY,
        STATE,
        ZIP,
        PHONE,
        EMAIL,
        CONFIRM_EMAIL,
        REWARDS_NUMBER,
        CUSTOMER_ID,
        MEMBER_NUMBER,
        MEMBER_ALTERNATE_ID,
    }

    /**
     * A TreeMap keyed by the enum keeps at most one rule per field and iterates in declaration
     * order, so getFieldRules returns rules in that order.
     */
    private final TreeMap<FieldName, FieldRule> fieldRules = new TreeMap<FieldName, FieldRule>();
    /**
     * Extra key/value pairs passed through for the SDP, kept sorted by key. A later put with the
     * same key replaces the earlier value.
     */
    private final TreeMap<String, String> sdpData = new TreeMap<String, String>();

    private boolean isNoPhoneDeaf = false;
    private boolean isPreApproved = false;
    private boolean isMobilePhone = false;

    private String city = "";
    private String address2 = "";
    private String address1 = "";
    private String last_name = "";
    private String first_name = "";
    private String rewards_number = "";
    private String email = "";
    private String phone = "";
    private String zip = "";
    private String state = "";
    private String productCode = "";
    private String preApprovedCreditLine = "";
    private String finderFileNo = "";
    private String customerId = "";
    private String member_since = "";
    private String member_type = "";
    private String member_number = "";
    private String test_cohort = "";
    private String site_code = "";
    private String session_id = "";
    private String cart_amount = "";
    private String alt_member_number = "";
    private String member_expiry_date = "";

    /**
     * Add additional information to the Sdp to be passed to the Apply Workflow
     * @param key - the key for the sdp record
     * @param value - the value for the sdp record
     */
    public void addSdpProperty(String key, String value) {
        this.sdpData.put(key, value);
    }

    /**
     * Retrieves the address line 1
     * @return The address line 1 or an empty string if it is not set
     */
    public String getAddress1() {
        return address1;
    }

    /**
     * Retrieves the address line 2
     * @return The address line 2 or an empty string if it is not set
     */
    public String getAddress2() {
        return address2;
    }

    /**
     * Retrieves the alternate member ID
     * @return The alternate member ID or an empty string if it is not set
     */
    public String getAlternateID() {
        return alt_member_number;
    }

    /**
     * Gets the cart amount
     * @return the cart amount or an empty string
     */
    public String getCartAmount() {
        return cart_amount;
    }

    /**
     * Retrieves the city
     * @return The city or an empty string if it is not set
     */
    public String getCity() {
        return city;
    }

    /**
     * Retrieves the customer ID
     * @return The customer ID or an empty string if it is not set
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Retrieves the email address
     * @return The email address or an empty string if it is not set
     */
    public String getEmailAddress() {
        return email;
    }

    /**
     * Returns a new array on each call, so callers can change it without touching the stored
     * rules. An empty map gives a zero-length array.
     */
    public FieldRule[] getFieldRules() {
        if (fieldRules.isEmpty())
            return new FieldRule[0];
        return fieldRules.values().toArray(new FieldRule[0]);
    }

    /**
     * Retrieves the Finder File Number
     * @return The finder file number or an empty string if it is not set
     */
    public String getFinderFileNo() {
        return finderFileNo;
    }

    /**
     * Retrieves the first name
     * @return The first name or an empty string if it is not set
     */
    public String getFirstName() {
        return first_name;
    }

    /**
     * Retrieves the last name
     * @return The last name or an empty string if it is not set
     */
    public String getLastName() {
        return last_name;
    }

    /**
     * Retrieves a member's expiry date
     * @return The expiry date or an empty string if it is not set
     */
    public String getMemberExpiryDate() {
        return member_expiry_date;
    }

    /**
     * Retrieves a member's number
     * @return The member number or an empty string if it is not set
     */
    public String getMemberNumber() {
        return member_number;
    }

    /**
     * Retrieves a member since date
     * @return The member since date or an empty string if it is not set
     */
    public String getMemberSince() {
        return member_since;
    }

    /**
     * Retrieves a member's type
     * @return The member type or an empty string if it is not set
     */
    public String getMemberType() {
        return member_type;
    }

    /**
     * Retrieves a customer's pre-approved credit line
     * @return The pre-approved credit line text or an empty string if it is not set
     */
    public String getPreApprovedCreditLine() {
        return preApprovedCreditLine;
    }

    /**
     * Retrieves the primary phone number
     * @return The pre-filled primary phone or an empty string if it is not set
     */
    public String getPrimaryPhone() {
        return phone;
    }

    /**
     * Get the credit card products the customer is pre-approved for
     * @return The Product code or an empty string if it is not set
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Retrieves the rewards number
     * @return The rewards number or an empty string if it is not set
     */
    public String getRewardsNumber() {
        return rewards_number;
    }

    /**
     * Gets the map of data used by the SDP
     * @return the map containing the SDP data fields
     */
    public Map<String, String> getSdpData() {
        return sdpData;
    }

    /**
     * Get the session id
     * @return the session id
     */
    public String getSessionId() {
        return session_id;
    }

    /**
     * Get the site code
     * @return the site code
     */
    public String getSiteCode() {
        return site_code;
    }

    /**
     * Retrieves the state
     * @return The state or an empty string if it is not set
     */
    public String getState() {
        return state;
    }

    /**
     * Get the sdp test cohort
     * @return the sdp test cohort
     */
    public String getTestCohort() {
        return test_cohort;
    }

    /**
     * Retrieves the zip code
     * @return The zip code or an empty string if it is not set
     */
    public String getZipCode() {
        return zip;
    }

    /**
     * Retrieves whether the primary phone is a mobile phone
     * @return Whether the primary phone is a mobile phone
     */
    public boolean isMobilePhone() {
        return isMobilePhone;
    }
    
    /**
     * Retrieves whether the customer has no phone on an account
     * @return Whether the customer has no phone on record
     */
    public boolean isNoPhoneDeaf() {
        return isNoPhoneDeaf;
    }

    /**
     * Retrieves whether the customer is pre-approved
     * @return Whether the customer is pre-approved
     */
    public boolean isPreApproved() {
        return isPreApproved;
    }

    /**
     * Sets the address line 1
     * @param address1 The address line 1
     */
    public void setAddress1(String address1) {
        this.setAddress1(address1, false, false);
    }

    /**
     * Sets the address line 2
     * @param address2 The address line 2
     */
    public void setAddress2(String address2) {
        this.setAddress2(address2, false, false);
    }

    /**
     * Set the cart amount
     * @param cart_amount the cart amount
     */
    public void setCartAmount(String cart_amount) {
        this.cart_amount = cart_amount;
    }

    /**
     * Sets the city
     * @param city The city
     */
    public void setCity(String city) {
        this.setCity(city, false, false);
    }

    /**
     * Sets the customer ID
     * @param customerId The customer ID
     */
    public void setCustomerId(String customerId) {
        this.setCustomerId(customerId, false, false);
    }

    /**
     * Sets the email address
     * @param email The email address
     */
    public void setEmailAddress(String email) {
        this.setEmailAddress(email, false, false);
    }

    /**
     * Sets the Finder File Number
     * @param finderFileNo The finder file number
     */
    public void setFinderFileNo(String finderFileNo) {
        this.finderFileNo = finderFileNo;
    }

    /**
     * Sets the first name
     * @param firstName The first name
     */
    public void setFirstName(String firstName) {
        this.setFirstName(firstName, false, false);
    }

    /**
     * Sets whether the primary phone is a mobile phone
     * @param isMobilePhone Whether the primary phone is a mobile phone
     */
    public void setIsMobilePhone(boolean isMobilePhone) {
        this.isMobilePhone = isMobilePhone;
    }

    /**
     * Sets whether the customer has no phone on an account
     * @param isNoPhoneDeaf Whether the customer has no phone on an account
     */
    public void setIsNoPhoneDeaf(boolean isNoPhoneDeaf) {
        this.isNoPhoneDeaf = isNoPhoneDeaf;
    }

    /**
     * Sets whether the customer is pre-approved
     * @param isPreApproved Whether the customer is pre-approved
     */
    public void setIsPreApproved(boolean isPreApproved) {
        this.isPreApproved = isPreApproved;
    }

    /**
     * Sets the last name
     * @param lastName The last name
     */
    public void setLastName(String lastName) {
        this.setLastName(lastName, false, false);
    }

    /**
     * Sets the member alternate ID
     * @param alternateId The member alternate ID
     */
    public void setMemberAlternateID(String alternateId) {
        this.setMemberAlternateId(alternateId, false, false);
    }

    /**
     * Sets the member expiry date
     * @param expiryDate The expiry date
     */
    public void setMemberExpiryDate(String expiryDate) {
        this.member_expiry_date = expiryDate;
    }

    /**
     * Sets the member number
     * @param memberNumber The member number
     */
    public void setMemberNumber(String memberNumber) {
        this.setMemberNumber(memberNumber, false, false);
    }

    /**
     * Sets the member since date
     * @param memberSince The member since date
     */
    public void setMemberSince(String memberSince) {
        this.member_since = memberSince;
    }

    /**
     * Sets the member type
     * @param memberType The member type
     */
    public void setMemberType(String memberType) {
        this.member_type = memberType;
    }

    /**
     * Sets the pre-approved credit line text
     * @param preApprovedCreditLine The pre-approved credit line text
     */
    public void setPreApprovedCreditLine(String preApprovedCreditLine) {
        this.preApprovedCreditLine = preApprovedCreditLine;
    }

    /**
     * Sets the primary phone number
     * @param primaryPhone The primary phone number
     */
    public void setPrimaryPhone(String primaryPhone) {
        this.setPrimaryPhone(primaryPhone, false, false);
    }

    /**
     * Sets the product code that a customer is pre-approved for
     * @param productCode The product code
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Sets the rewards number
     * @param rewardsNumber The rewards number
     */
    public void setRewardsNumber(String rewardsNumber) {
        this.setRewardsNumber(rewardsNumber, false, false);
    }

    /**
     * Creates or replaces the rule for one field. Only the latest masked and locked flags for a
     * field are kept.
     */
    public void setRule(FieldName name, boolean isMasked, boolean isLocked) {
        FieldRule rule = new FieldRule(name, isMasked, isLocked);
        fieldRules.put(name, rule);
    }

    /**
     * Set the session id
     * @param session_id the session id for sdp
     */
    public void setSessionId(String session_id) {
        this.session_id = session_id;
    }

    /**
     * Set the site code
     * @param site_code the site code
     */
    public void setSiteCode(String site_code) {
        this.site_code = site_code;
    }

    /**
     * Sets the state
     * @param state The state
     */
    public void setState(String state) {
        this.setState(state, false, false);
    }

    /**
     * Set the sdp test cohort
     * @param test_cohort the cohort defined by sdp
     */
    public void setTestCohort(String test_cohort) {
        this.test_cohort = test_cohort;
    }

    /**
     * Sets the zip
     * @param zip The zip
     */
    public void setZipCode(String zip) {
        this.setZipCode(zip, false, false);
    }

    /**
     * Outputs this object as a JSON string
     * @return JSON string of this object
     */
    @Override
    public String toString() {
        // Gson reflects over every field, including the compiled Pattern. Any failure, even an
        // Error, falls back to Object.toString so logging never throws.
        try {
            Gson gson = new Gson();
            return gson.toJson(this, ApplyPreFillData.class);
        } catch (Throwable throwable) {
            return super.toString();
        }
    }

    /**
     * The three-argument setters store the value and record a rule for the field together. The
     * one-argument setters pass false, false, which still creates a rule that is neither masked
     * nor locked.
     */
    public void setAddress1(String address1, boolean isMasked, boolean isLocked) {
        this.address1 = address1;
        setRule(FieldName.ADDRESS1, isMasked, isLocked);
    }

    public void setAddress2(String address2, boolean isMasked, boolean isLocked) {
        this.address2 = address2;
        setRule(FieldName.ADDRESS2, isMasked, isLocked);
    }

    public void setCity(String city, boolean isMasked, boolean isLocked) {
        this.city = city;
        setRule(FieldName.CITY, isMasked, isLocked);
    }

    public void setCustomerId(String customerId, boolean isMasked, boolean isLocked) {
        this.customerId = customerId;
        setRule(FieldName.CUSTOMER_ID, isMasked, isLocked);
    }

    /**
     * A single email value drives two rules, so EMAIL and CONFIRM_EMAIL are always masked and
     * locked alike.
     */
    public void setEmailAddress(String email, boolean isMasked, boolean isLocked) {
        this.email = email;
        setRule(FieldName.EMAIL, isMasked, isLocked);
        setRule(FieldName.CONFIRM_EMAIL, isMasked, isLocked);
    }

    public void setFirstName(String firstName, boolean isMasked, boolean isLocked) {
        this.first_name = firstName;
        setRule(FieldName.FIRST_NAME, isMasked, isLocked);
    }

    public void setLastName(String lastName, boolean isMasked, boolean isLocked) {
        this.last_name = lastName;
        setRule(FieldName.LAST_NAME, isMasked, isLocked);
    }

    public void setMemberNumber(String memberNumber, boolean isMasked, boolean isLocked) {
        this.member_number = memberNumber;
        setRule(FieldName.MEMBER_NUMBER, isMasked, isLocked);
    }

    /**
     * Sets the alternate Id value and rules
     * @param alternateId value set by the programmatic calls to this function
     * @param isMasked Masked Value
     * @param isLocked Locked Value
     */
    public void setMemberAlternateId(String alternateId, boolean isMasked, boolean isLocked) {
        this.alt_member_number = alternateId;
        setRule(FieldName.MEMBER_ALTERNATE_ID, isMasked, isLocked);
    }

    /**
     * Keeps only the digits of the number. A null argument makes matcher throw; the catch then
     * leaves the previous phone and its rule as they were, so null clears nothing.
     */
    public void setPrimaryPhone(String primaryPhone, boolean isMasked, boolean isLocked) {
        try {
            this.phone = NUMERICAL.matcher(primaryPhone).replaceAll("");
            setRule(FieldName.PHONE, isMasked, isLocked);
        } catch (Throwable t) {
            // No phone
        }
    }

    public void setRewardsNumber(String rewardsNumber, boolean isMasked, boolean isLocked) {
        this.rewards_number = rewardsNumber;
        setRule(FieldName.REWARDS_NUMBER, isMasked, isLocked);
    }

    public void setState(String state, boolean isMasked, boolean isLocked) {
        this.state = state;
        setRule(FieldName.STATE, isMasked, isLocked);
    }

    public void setZipCode(String zip, boolean isMasked, boolean isLocked) {
        this.zip = zip;
        setRule(FieldName.ZIP, isMasked, isLocked);
    }

    /**
     * Copy constructor. A null source gives an object with only default values and no rules.
     */
    public ApplyPreFillData(ApplyPreFillData applyPreFillData) {
        this();
        if (applyPreFillData == null) {
            return;
        }

        // Copies the booleans, then every field through the one-argument setters. Those setters
        // add default unmasked, unlocked rules, which are replaced at the end.
        setIsMobilePhone(applyPreFillData.isMobilePhone());
        setIsPreApproved(applyPreFillData.isPreApproved());
        setIsNoPhoneDeaf(applyPreFillData.isNoPhoneDeaf());

        setFirstName(applyPreFillData.getFirstName());
        setLastName(applyPreFillData.getLastName());
        setAddress1(applyPreFillData.getAddress1());
        setAddress2(applyPreFillData.getAddress2());
        setCity(applyPreFillData.getCity());
        setState(applyPreFillData.getState());
        setZipCode(applyPreFillData.getZipCode());
        // The source phone holds digits only, so stripping non-digits again leaves it the same.
        setPrimaryPhone(applyPreFillData.getPrimaryPhone());
        setEmailAddress(applyPreFillData.getEmailAddress());
        setRewardsNumber(applyPreFillData.getRewardsNumber());
        setCustomerId(applyPreFillData.getCustomerId());
        setFinderFileNo(applyPreFillData.getFinderFileNo());
        setPreApprovedCreditLine(applyPreFillData.getPreApprovedCreditLine());
        setProductCode(applyPreFillData.getProductCode());
        setMemberNumber(applyPreFillData.getMemberNumber());
        setMemberType(applyPreFillData.getMemberType());
        setMemberSince(applyPreFillData.getMemberSince());
        setCartAmount(applyPreFillData.getCartAmount());
        setSessionId(applyPreFillData.getSessionId());
        setSiteCode(applyPreFillData.getSiteCode());
        setTestCohort(applyPreFillData.getTestCohort());
        setMemberExpiryDate(applyPreFillData.getMemberExpiryDate());
        setMemberAlternateID(applyPreFillData.getAlternateID());

        // Must come after the setters. They add default rules, and clearing here makes the copy
        // keep exactly the source's masked and locked flags.
        fieldRules.clear();
        fieldRules.putAll(applyPreFillData.fieldRules);
        // sdpData is copied entry by entry, so later changes to either map do not affect the
        // other.
        sdpData.putAll(applyPreFillData.sdpData);
    }

    public ApplyPreFillData() {
    }

    /**
     * Per-field display rule: whether the prefilled value is masked and whether it is locked.
     * Objects are made only through setRule.
     */
    public static class FieldRule implements Serializable {
        public final FieldName fieldName;
        public final boolean isMasked;
        public final boolean isLocked;

        private FieldRule(FieldName fieldName, boolean isMasked, boolean isLocked) {
            //noinspection ConstantConditions
            if (fieldName == null) {
                throw new IllegalArgumentException("");
            }
            this.fieldName = fieldName;
            this.isMasked = isMasked;
            this.isLocked = isLocked;
        }
    }
}
