package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentsManager {

	/**
	 * The payment lists are guarded by lock.
	 */
	public final Object lock = new Object();
	public final SypiSdk host;
	public SessionManager2 session;

	public final List<PaymentConfirmation> scheduledPayments = new ArrayList<>();
	public final List<PaymentConfirmation> processedPayments = new ArrayList<>();
	public List<BankAccount> pendingItems = new ArrayList<>();
	/**
	 * SimpleDateFormat is not thread-safe, and parseDate uses this one instance with no lock.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	public PaymentsManager(SypiSdk host) {
		this.host = host;
		session = host.getSessionManager();
	}

	public ServiceRequest buildScheduledRequest() {
		return PaymentRequests.createPendingPaymentActivityRequest(session.getLoginState().getAccountId());
	}

	/**
	 * Parses the api response. Based on the api response the following events will be emitted.
	 *
	 * <ul>
	 *     <li>{@link PluginEventListener.PluginEvent#PENDING_PAYMENT_ACTIVITY_ERROR} when the call was not successful</li>
	 *     <li>{@link PluginEventListener.PluginEvent#PENDING_PAYMENT_ACTIVITY} on success</li>
	 * </ul>
	 * @param resp The api response
	 * @return Indicator showing if the call was successful
	 */
	public boolean applyPaymentResponse(ApiResponse resp) {
		// A null body or any code other than "200" emits the error event and leaves the stored
		// lists as they were.
		if(resp.getJson() == null || !resp.getCode().equals("200")) {
			host.dispatchEvent(PluginEventListener.PluginEvent.PENDING_PAYMENT_ACTIVITY_ERROR);
			return false;
		}

		applyPaymentsResponse(resp);
		host.dispatchEvent(PluginEventListener.PluginEvent.PENDING_PAYMENT_ACTIVITY);
		return true;
	}

	public void fetchPayments() {
		ApiResponse resp = ApiResponse.parse(buildScheduledRequest());
		applyPaymentResponse(resp);
	}

	public void clearPayments() {
		synchronized (lock) {
			scheduledPayments.clear();
			processedPayments.clear();
			pendingItems.clear();
		}
	}

	public void refreshSession() {
		session = host.getSessionManager();
	}

	public void applyPaymentsResponse(ApiResponse resp) {
		// The two lists are replaced under separate lock holds, so a reader can see new scheduled
		// payments alongside old processed ones.
		if (resp.getCode().equalsIgnoreCase("200")) {
			synchronized (lock) {
				scheduledPayments.clear();
				scheduledPayments.addAll(parseScheduled(resp.getJson()));
			}

			synchronized (lock) {
				processedPayments.clear();
				processedPayments.addAll(parseProcessed(resp.getJson()));
			}
		}
	}

	/**
	 * Returns null for a date that is not MM/dd/yyyy, for example "2024-01-05".
	 */
	public final Date parseDate(String target) {
		try {
			return dateFormat.parse(target);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Processed dates are only kept if they are not in the past, while scheduled dates are kept
	 * regardless; unparsable dates are skipped.
	 */
	public List<Date> getUpcomingDates(String accountId) {
		ArrayList<Date> dates = new ArrayList<>();
		Date currentDate = new Date(System.currentTimeMillis());

		synchronized (lock) {
			for (PaymentConfirmation processedPayment : processedPayments) {
				if(!processedPayment.getAccountId().equals(accountId)) {
					continue;
				}

				Date next = parseDate(processedPayment.getDate());
				if (next == null || next.before(currentDate))
					continue;
				dates.add(next);
			}

			for (PaymentConfirmation scheduledPayment : scheduledPayments) {
				if(!scheduledPayment.getAccountId().equals(accountId)) {
					continue;
				}

				Date next = parseDate(scheduledPayment.getDate());

				if (next == null)
					continue;
				dates.add(next);
			}
		}

		return dates;
	}

	/**
	 * Parses the scheduled payments from the raw json response.
	 * @param resp The api response
	 * @return The scheduled payments
	 */
	public List<PaymentConfirmation> parseScheduled(JsonObject resp) {
		JsonArray payments = JsonUtils.getArray(resp, "scheduled_payments");
		return new ArrayList<>(PaymentConfirmation.fromArray(payments));
	}
	/**
	 * Parses the processed payments from the raw json response.
	 * @param resp The api response
	 * @return The processed payments
	 */
	public List<PaymentConfirmation> parseProcessed(JsonObject resp) {
		JsonArray payments = JsonUtils.getArray(resp, "processed_payments");
		return new ArrayList<>(PaymentConfirmation.fromArray(payments));
	}

	/**
	 * If no scheduled payment id matches, the input itself is used as the payment id.
	 */
	public ServiceRequest buildPaymentRequest(String accountId) {
		String paymentId = accountId;
		synchronized (lock) {
			for (PaymentConfirmation scheduledPayment : scheduledPayments) {
				if (scheduledPayment.getId().equals(accountId)) {
					paymentId = scheduledPayment.getId();
					break;
				}
			}
		}
        return PaymentRequests.createCancelPaymentRequest(paymentId);
	}

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    public List<PaymentConfirmation> getScheduledPayments() {
        synchronized (lock) {
            return new ArrayList<>(scheduledPayments);
        }
    }
}
