/*
 * Builds a submit_feedback ServiceRequest. Null text or contact becomes an empty string, while
 * category is passed through unchanged.
 */
package com.obrito.plugin;

public class FeedbackRequestFactory {
	public static ServiceRequest createSubmitFeedbackRequest(String category, String text, String userContact) {
		String cleanText = text != null ? text : "";
		String cleanContact = userContact != null ? userContact : "";

		ServiceRequest req = new ServiceRequest("submit_feedback");
		req.addStringField("category", category);
		req.addStringField("text", cleanText);
		req.addStringField("user_contact", cleanContact);
		return req;
	}
}
