/*
 * Holds the approval details that go to the host app through Callback.onDecision alongside an
 * ApplyDecision. An instance is either built empty and filled through setters, or read from a Gson
 * JsonObject whose keys match the snake_case field names.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * This is a public facing JSON POJO which consumer app can receive the approval data from SDK
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class SypiApprovalData {

	// DATA FIELDS

	private String last_4_ssn;
	private String last_name;
	private String phone_number;
	private String reference_number;
	private String signature;
	private String zip;


	// The outcome passed with the data to onDecision, or on its own to onCloseEvent.
	public enum ApplyDecision {
		APPROVAL_SUCCESS,
		APPROVAL_PENDING,
		APPROVAL_CONDITIONAL,
		APPROVAL_DECLINED,
		APPROVAL_FRAUD,
		QUICK_SCREEN_DECLINE,
		QUICK_SCREEN_NOT_ME,
		QUICK_SCREEN_SUCCESS
	}

	// Leaves every field null until the setters fill them.
	public SypiApprovalData() {
	}

	public String getLast4ssn() {
		return last_4_ssn;
	}

	public String getLastName() {
		return last_name;
	}

	@SuppressWarnings("unused")
	public String getPhoneNumber() {
		return phone_number;
	}

	public String getReferenceNumber() {
		return reference_number;
	}
	public String getSignature() {
		return signature;
	}
	public String getZip() {
		return zip;
	}

	public void setLast4ssn(String last_4_ssn) {
		this.last_4_ssn = last_4_ssn;
	}
	public void setLastName(String last_name) {
		this.last_name = last_name;
	}
	public void setPhoneNumber(String phone_number) {
		this.phone_number = phone_number;
	}
	public void setReferenceNumber(String reference_number) {
		this.reference_number = reference_number;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}

	// Each field is read with JsonUtils.getStringOrNull under its own snake_case key, so a field
	// can end up null.
	public SypiApprovalData(JsonObject json) {
		reference_number = JsonUtils.getStringOrNull(json, "reference_number");
		last_name = JsonUtils.getStringOrNull(json, "last_name");
		phone_number = JsonUtils.getStringOrNull(json, "phone_number");
		last_4_ssn = JsonUtils.getStringOrNull(json, "last_4_ssn");
		signature = JsonUtils.getStringOrNull(json, "signature");
		zip = JsonUtils.getStringOrNull(json, "zip");
	}

	public interface Callback {
		void onDecision(ApplyDecision decision, SypiApprovalData data);

		/**
		 * The close event carries only the decision and no approval data.
		 */
		void onCloseEvent(ApplyDecision decision);
	}

}
