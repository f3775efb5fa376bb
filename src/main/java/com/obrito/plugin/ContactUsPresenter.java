/*
 * Shows customer-service contacts fetched from a web service. createView creates and themes a
 * ContactView, becomes its listener, then calls loadContactInfo. That method either repopulates
 * the view from contacts already parsed or hands one GET for the contact_us link to
 * ShopperSdk.execute. parseResponse fills customerServices and helpText from the first entry of
 * the response array and posts refreshView to the main thread through finishLoading. The loading
 * flag, cleared in a finally block, stops a second request while one is running. The cached view's
 * timer is reset when a request starts and started again once parsing ends. Tap handlers open the
 * address, dialer or mail app, and the address and email taps also log metrics.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactUsPresenter implements ScreenFactory<View>, ToolbarConfigurable {

    /**
     * Weak reference to the latest view; refreshView does nothing once it is cleared.
     */
    public WeakReference<ContactView> viewRef = new WeakReference<>(null);

    public final SypiSdk session;

    /**
     * Null until a response with a contact_us array arrives, then replaced with a new list; it
     * stays empty when that entry has no customer_service items, so the next loadContactInfo
     * fetches again.
     */
    public List<ContactView.ContactInfo> customerServices = null;
    public String helpText = null;

    /**
     * Volatile because onResponseReceived clears it on the thread ShopperSdk.execute uses, while
     * loadContactInfo reads it on the caller's thread.
     */
    private volatile boolean loading = false;

    public ContactUsPresenter(SypiSdk session) {
        this.session = session;
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        ConfigManager theme = this.session.getConfigManager();
        final Toolbar toolbar = controller.getToolbar();
        theme.getContent("more", "menu", "contactUs").applyToToolbar(toolbar);
    }

    @Override
    public View createView(Context context) {

        ContactView view = new ContactView(context);
        ContactView oldInstance = viewRef.get();
        if (oldInstance != null) {
            oldInstance.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyTheme(this.session.getConfigManager());

        // Called after viewRef points at the new view, so both the cached path and the later
        // posted refresh populate this view.
        loadContactInfo();

        android.support.v4.media.d_2.k(this.session, "contact us");

        return view;
    }

    /** shows the contacts already loaded, or loads them from the
     * web service
     */
    public final void loadContactInfo() {

        // A non-empty cache is shown at once with no network call.
        if (customerServices != null && customerServices.size() > 0) {
            refreshView();
        }
        else if (!loading) {
            // Set before the task is queued, so calls made before it runs see the request as
            // already started.
            loading = true;
            ServiceRequest request = new ServiceRequest("");
            request.setMethod(RequestBuilder.HttpMethod.GET);
            request.setUrl(this.session.getConfigManager().getBusinessRules().getLink("contact_us"));
            // Paired with startTimer in parseResponse or onErrorDialog once the request has been
            // handled.
            this.session.getCachedView().resetTimer();
            ShopperSdk.execute(() -> handleResponse(this, request));
        }
    }

    public final void parseResponse(ServiceRequest request) {

        JsonObject   response = null;
        // A failed request is logged and swallowed, leaving response null for the array lookup
        // below.
        try {
            response = request.performRequest();
        }
        catch (Throwable t) {
            Logger.logException(t);
        }
        JsonArray contacts = JsonUtils.getArray(response, "contact_us");
        if (contacts != null && contacts.size() > 0) {
            // Only the first array element is read, and it must be a JSON object for this cast.
            JsonObject companyObject = (JsonObject) contacts.get(0);
            // parse
            customerServices = new ArrayList<>();
            helpText = JsonUtils.getStringOrEmpty(companyObject, "help_text");
            JsonArray customerServicesArray = JsonUtils.getArrayOrDefault(companyObject, "customer_service", new JsonArray());
            if (customerServicesArray != null && customerServicesArray.size() > 0) {
                for (JsonElement element : customerServicesArray) {
                    JsonObject object = element.getAsJsonObject();
                    ContactView.ContactInfo info = new ContactView.ContactInfo(object);
                    customerServices.add(info);
                }
                // View updates are posted to the main thread; this path refreshes the view and
                // then restarts the timer in onErrorDialog.
                MainThread.post(() -> finishLoading(this));
                return;
            }
            else {
                // No customer_service items: the timer restarts but the view is not repopulated.
                this.session.getCachedView().startTimer();
                return;
            }
        }
        else {
            this.session.getCachedView().startTimer();
            return;
        }
    }

    public final void refreshView() {

        ContactView view = viewRef.get();
        if (view != null) {
            view.populateContacts(this.session.getConfigManager(), customerServices, helpText);
        }
    }

    /**
     * The finally block clears loading even when parseResponse throws, so a later createView can
     * retry.
     */
    private void onResponseReceived(ServiceRequest request) {

        try {
            parseResponse(request);
        }
        finally {
            loading = false;
        }
    }

    /**
     * Runs on the main thread after a successful parse: shows the contacts, then restarts the
     * cached view's timer.
     */
    private void onErrorDialog() {

        refreshView();
        this.session.getCachedView().startTimer();
    }

    public void onAddressTapped(String address) {

        ExternalLinks.openUrl(address);
        // The tapped address becomes part of the event label, as "tap " followed by the address.
        this.session.getMetricsTracker().event("contact us", "contact customer service", String.format("tap %s", address)).send();
    }

    public void onPhoneTapped(String phoneNumber) {

        // Unlike the address and email taps, a phone tap logs no event.
        ExternalLinks.dialPhone(phoneNumber);
    }

    public void onEmailTapped(String email) {
        ExternalLinks.sendEmail(email);
        android.support.v4.media.a_2.logEvent(this.session, "contact us", "contact customer service", "tap email address");
    }

    /**
     * Static bridges called from the lambdas in loadContactInfo and parseResponse.
     */
    public static void handleResponse(ContactUsPresenter presenter, ServiceRequest request) {
        presenter.onResponseReceived(request);
    }

    public static void finishLoading(ContactUsPresenter presenter) {
        presenter.onErrorDialog();
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
