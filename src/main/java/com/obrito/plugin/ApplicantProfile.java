/*
 * Holds one applicant's contact, address and income details as public fields with matching getters
 * and setters. An instance is built in one of two ways. It can start empty, with every text field
 * set to an empty string and income set to zero. It can also be filled from a JSON object whose
 * snake_case keys map one to one onto the fields.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public class ApplicantProfile {
    public String address1;
    public String address2;
    public String city;
    public String email;
    public String firstName;
    public String homePhoneNumber;
    public String workPhoneNumber;
    public String lastName;
    public String mobilePhoneNumber;
    public String territory;
    public String zip;
    /**
     * This is a boxed Integer, so it can hold null if a caller passes null to setAnnualNetIncome
     * or assigns it directly. Both constructors set an initial value.
     */
    public Integer annualNetIncome;

    /**
     * Every text field starts as an empty string rather than null. The getters therefore return
     * non-null values until a caller assigns null through a setter or the public field.
     */
    public ApplicantProfile() {
        address1 = "";
        address2 = "";
        city = "";
        email = "";
        firstName = "";
        homePhoneNumber = "";
        workPhoneNumber = "";
        lastName = "";
        mobilePhoneNumber = "";
        territory = "";
        zip = "";
        annualNetIncome = 0;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHomePhoneNumber() {
        return homePhoneNumber;
    }

    public Integer getAnnualNetIncome() {
        return annualNetIncome;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getTerritory() {
        return territory;
    }

    public String getWorkPhoneNumber() {
        return workPhoneNumber;
    }

    public String getZip() {
        return zip;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomePhoneNumber(String homePhoneNumber) {
        this.homePhoneNumber = homePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {

        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {

        this.workPhoneNumber = workPhoneNumber;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * The parameter name differs from the field, but the value lands in annualNetIncome. A null
     * argument is stored as is and comes back from getAnnualNetIncome.
     */
    public void setAnnualNetIncome(Integer income) {
        this.annualNetIncome = income;
    }

    /**
     * Each field is read from its snake_case key, for example first_name into firstName and
     * mobile_phone_number into mobilePhoneNumber. Text fields go through
     * JsonUtils.getStringOrEmpty. Income goes through JsonUtils.getInteger with 0 passed as the
     * fallback, so what a missing or wrongly typed key yields depends on those helpers.
     */
    public ApplicantProfile(JsonObject jsonApplicantProfile) {
        firstName = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "first_name");
        lastName = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "last_name");
        email = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "email");
        mobilePhoneNumber = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "mobile_phone_number");
        homePhoneNumber = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "home_phone_number");
        workPhoneNumber = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "work_phone_number");
        address1 = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "address1");
        address2 = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "address2");
        city = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "city");
        territory = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "territory");
        zip = JsonUtils.getStringOrEmpty(jsonApplicantProfile, "zip");
        annualNetIncome = JsonUtils.getInteger(jsonApplicantProfile, "annual_net_income", 0);
    }
}
