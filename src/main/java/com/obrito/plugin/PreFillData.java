/*
 * Holds applicant prefill fields on top of ApplyPreFillData: name parts, suffix, SSN, consent, a
 * three-state optional flag, and verified and skipped markers. The copy constructor copies the
 * parent's data through super and copies these fields only when the source is itself a
 * PreFillData. The no-arg constructor starts the strings empty and the flag null. setFirstName2
 * and setSsn remove what NUMERICAL matches before storing the value.
 */
package com.obrito.plugin;

/** container for prefilling data */
public class PreFillData extends ApplyPreFillData {

    public String firstName;
    public String lastName;
    public String middleName;
    public String suffix;
    public String ssn;
    public boolean consent;

    /**
     * Boxed, so it can hold null as well as true and false; the no-arg constructor leaves it null.
     */
    public Boolean optionalFlag;

    public boolean verified;
    public boolean skipped;

    /** Copies the values of {@code other} when it is a PreFillData.
     *
     * @param other prefill object to copy
     */
    public PreFillData(ApplyPreFillData other) {
        super(other);
        // For a plain ApplyPreFillData source these fields keep Java defaults, so strings are null
        // rather than the empty strings the no-arg constructor sets.
        if (other instanceof PreFillData) {
            PreFillData prefillData = (PreFillData) other;
            this.ssn = prefillData.ssn;
            this.suffix = prefillData.suffix;
            this.middleName = prefillData.middleName;
            this.lastName = prefillData.lastName;
            this.firstName = prefillData.firstName;
            this.consent = prefillData.consent;
            this.optionalFlag = prefillData.optionalFlag;
            this.verified = prefillData.verified;
            this.skipped = prefillData.skipped;
        }
    }

    public PreFillData() {
        firstName = "";
        lastName = "";
        middleName = "";
        suffix = "";
        ssn = "";
        consent = false;
        optionalFlag = null;
        verified = false;
        skipped = false;
    }
    public String getFirstName2() {
        return firstName;
    }
    public String getLastName2() {
        return lastName;
    }
    public String getMiddleName() {
        return middleName;
    }
    public String getSuffix() {
        return suffix;
    }
    public String getSsn() {
        return ssn;
    }
    public Boolean getOptionalFlag() {
        return optionalFlag;
    }
    public void setFirstName2(String firstName) {
        try {
            // A null argument makes matcher throw; the catch swallows it and the previous value
            // stays.
            this.firstName = NUMERICAL.matcher(firstName).replaceAll("");
        } catch (Throwable t) {
            // do nothing
        }
    }
    public void setLastName2(String lastName) {
        // Stored as given, null included, with no pattern stripping.
        this.lastName = lastName;
    }
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
    public void setSsn(String ssn) {
        try {
            // Same handling as setFirstName2: matches are removed, and a null input leaves the old
            // value.
            this.ssn = NUMERICAL.matcher(ssn).replaceAll("");
        } catch (Throwable t) {
            // do nothing
        }
    }
    public void setOptionalFlag(Boolean optionalFlag) {
        this.optionalFlag = optionalFlag;
    }
    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }
}
