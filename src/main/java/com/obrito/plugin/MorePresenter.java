/*
 * Builds the More menu screen. Each new view replaces the old one's listener, is held weakly, and
 * receives a list assembled from configuration, session state and feature checks. Item titles are
 * written into the shared MenuItem enum constants before the list is built. A click logs a label
 * derived from the title and then navigates to that item's screen, opens a document, or prompts
 * for logout.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.obrito.plugin.MoreMenuView.MenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MorePresenter implements ScreenFactory<MoreMenuView>, ToolbarConfigurable, ScreenFactory.TitleProvider {

    public WeakReference<MoreMenuView> viewRef = new WeakReference<>(null);
    public SypiSdk host;

    public MorePresenter(SypiSdk host) {
        this.host = host;
    }

    @Override
    public MoreMenuView createView(Context context) {
        MoreMenuView oldView = viewRef.get();
        if (oldView != null) {
            // Detaches the previous view so it cannot call back into this presenter.
            oldView.setListener((MorePresenter) null);
        }

        MoreMenuView view = new MoreMenuView(context);
        viewRef = new WeakReference<>(view);
        view.setSession(host.getConfigManager());
        view.setListener(this);
        // Must follow the viewRef assignment, because buildMenuItems reads viewRef and returns
        // without doing anything when it is empty.
        buildMenuItems();

        android.support.v4.media.d_2.k(host, "more");

        return view;
    }

    /**
     * The menu items are shared enum values, so setting their titles here changes them for every
     * user of MenuItem.
     */
    public final void buildMenuItems() {
        MoreMenuView view = viewRef.get();
        if (view == null) {
            return;
        }

        ConfigManager configManager = host.getConfigManager();

        // options menu
        MenuItem.ITEM_VIEW_PROFILE.title = configManager.getContent("more", "menu", "profile").getValue();
        MenuItem.ITEM_NOTIFICATIONS.title = configManager.getContent("more", "menu", "alertsSettings").getValue();
        MenuItem.ITEM_LOGIN_SETTINGS.title = configManager.getContent("more", "menu", "loginSettings").getValue();
        MenuItem.ITEM_BIOMETRICS.title = configManager.getContent("more", "menu", "biometric").getValue();
        MenuItem.ITEM_FREEZE_CARD.title = configManager.getContent("more", "menu", "freezeUnfreezeCard").getValue();
        MenuItem.ITEM_WALLETS.title = configManager.getContent("more", "menu", "googleWallet").getValue();
        MenuItem.ITEM_TERMS.title = configManager.getContent("more", "menu", "terms").getValue();
        MenuItem.ITEM_PRIVACY.title = configManager.getContent("more", "menu", "privacyPolicy").getValue();
        MenuItem.ITEM_CONTACT.title = configManager.getContent("more", "menu", "contactUs").getValue();
        MenuItem.ITEM_LOGOUT.title = configManager.getContent("more", "menu", "logout").getValue();

        ArrayList<MenuItem> menuItems = new ArrayList<>();

        // Order is fixed: logged-in users first get each gated item whose check passes, then
        // everyone gets terms, privacy and contact, then logout appears only for logged-in users,
        // and version is always last. A logged-out user sees terms, privacy, contact, version.
        boolean isLoggedIn = host.getSessionManager().isLoggedIn();
        if (isLoggedIn) {
            // The profile and alerts flags are read with false as the fallback value.
            if (configManager.getFeatures().getBoolean("profile", false)) {
                menuItems.add(MenuItem.ITEM_VIEW_PROFILE);
            }

            if (configManager.getFeatures().getBoolean("alertsSettings", false)) {
                menuItems.add(MenuItem.ITEM_NOTIFICATIONS);
            }

            if (PersistentLogin.isPersistentLoginEnabled()) {
                menuItems.add(MenuItem.ITEM_LOGIN_SETTINGS);
            }

            if (BiometricPrefs.isBiometricAvailable(host.getAppContext())) {
                menuItems.add(MenuItem.ITEM_BIOMETRICS);
            }

            if (host.getFreezeController().isFreezeCardEnabled()) {
                menuItems.add(MenuItem.ITEM_FREEZE_CARD);
            }

            if (FeatureGateKt.isFeatureEnabled(host)) {
                menuItems.add(MenuItem.ITEM_WALLETS);
            }
        }

        menuItems.add(MenuItem.ITEM_TERMS);
        menuItems.add(MenuItem.ITEM_PRIVACY);
        menuItems.add(MenuItem.ITEM_CONTACT);

        if (isLoggedIn) {
            menuItems.add(MenuItem.ITEM_LOGOUT);
        }
        // Unlike the other items, the version item's title is not set in this method.
        menuItems.add(MenuItem.ITEM_VERSION);

        view.setItems(menuItems);
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        ConfigManager configManager = host.getConfigManager();
        actionBarController.setTitle(configManager.getContent("more", "menu", "screenTitle").getValue());
    }

    /**
     * Builds the analytics label: an empty title logs an empty label, biometrics always logs
     * "biometrics" whatever its configured title, and any other title is lower-cased with
     * Locale.US, so "Contact Us" logs "contact us".
     */
    public void onItemClicked(MenuItem menuItem) {

        String label = "";
        if (!TextUtils.isEmpty(menuItem.title)) {
            label = menuItem == MenuItem.ITEM_BIOMETRICS ? "biometrics" : menuItem.title.toLowerCase(Locale.US);
        }
        android.support.v4.media.a_2.logEvent(host, "more", label, "tap");

        // Version has no case here, so tapping it only logs the event.
        switch (menuItem) {
            case ITEM_VIEW_PROFILE:
                host.getCachedView().navigateToModel(new ProfileViewController(host));
                break;
            case ITEM_NOTIFICATIONS:
                host.getCachedView().navigateToModel(new AlertsSettingsPresenter(host));
                break;
            case ITEM_CONTACT:
                host.getCachedView().navigateToModel(new ContactUsPresenter(host));
                break;
            case ITEM_LOGIN_SETTINGS:
                host.getCachedView().navigateToModel(new LoginSettingsScreen(host));
                break;
            case ITEM_BIOMETRICS:
                host.getCachedView().navigateToModel(new BiometricsPresenter(host));
                break;
            case ITEM_FREEZE_CARD:
                host.getCachedView().navigateToModel(new FreezeCardFeature(host));
                break;
            case ITEM_WALLETS:
                host.getCachedView().navigateToModel(new WalletPresenter(host));
                break;
            case ITEM_TERMS: {
                // Uses the configured title and the terms_and_conditions link from business rules,
                // but a fixed event label so analytics do not depend on configured text.
                DocumentPage doc = new DocumentPage(host, MenuItem.ITEM_TERMS.title, host.getConfigManager().getBusinessRules().getLink("terms_and_conditions"));
                doc.setEventLabel("terms & conditions");
                host.getCachedView().navigateToModel(doc);
                break;
            }
            case ITEM_PRIVACY: {
                DocumentPage doc = new DocumentPage(host, MenuItem.ITEM_PRIVACY.title, host.getConfigManager().getBusinessRules().getLink("privacy_policy"));
                doc.setEventLabel("privacy policy");
                host.getCachedView().navigateToModel(doc);
                break;
            }
            case ITEM_LOGOUT:
                // Shows a prompt instead of logging out directly, so the user can still cancel.
                PmDataManager.showLogoutPrompt(host);
                break;
        }
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public String getTitle() {
        return "j7";
    }
}
