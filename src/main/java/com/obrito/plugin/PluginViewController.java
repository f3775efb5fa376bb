/*
 * Hosts plugin screens in a root view. It checks readiness, themes the toolbar, icons and content
 * frame once, and renders each NavigationState from the ViewRouter by setting the toolbar and
 * swapping the content view. Most navigation methods get a new state from the router and post it
 * through postScreen to the main thread, where it is rendered only if the controller is still
 * active; goBack and showNextScreen render at once instead. attached records that theming
 * finished, resumed follows onPause and onResume, and navigatingBack marks the last render as a
 * back step. startIfReady runs the intended order: checks, show, first screen, then timer.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrito.plugin.ViewRouter.NavigationState;

import java.util.concurrent.atomic.AtomicBoolean;

public class PluginViewController implements PluginEventListener {

    public final ViewRouter presenter;
    public final SypiSdk plugin;
    /**
     * Set only at the end of show, once the config is ready; isDetached and isBackAvailable both
     * depend on it.
     */
    public final AtomicBoolean attached = new AtomicBoolean(false);
    /**
     * Starts true, so a controller with a root view counts as active before any onResume.
     */
    public final AtomicBoolean resumed = new AtomicBoolean(true);
    public final ViewGroup rootView;

    public Button skipButton;
    public ProgressController inactivityTimer;
    public MessageBar inactivityWatcher;
    public SypiErrorView bannerController;
    public ActionBarController toolbarHelper;
    public ViewGroup contentFrame;
    public Drawable backIcon;
    public Drawable closeIcon;
    /**
     * Set when the screen shown last came from goBack; every posted screen clears it.
     */
    public boolean navigatingBack = false;

    public final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only a completed, non-canceled release of the back key is handled; returning false
            // when back isn't possible leaves the key to the rest of the view and activity chain.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && !keyEvent.isCanceled()) {
                if (isBackAvailable()) {
                    goBack();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The root view must hold the interaction frame and skip button, because listeners are set on
     * them right away. With a plugin that isn't ready, release puts whichever helpers were passed
     * in into their unavailable state.
     */
    public PluginViewController(ViewGroup rootView, SypiSdk plugin, ActionBarController toolbarHelper, ProgressController inactivityTimer, MessageBar inactivityWatcher, SypiErrorView bannerController) {
        this.plugin = plugin;
        this.rootView = rootView;
        this.presenter = plugin.getViewRouter();
        this.toolbarHelper = toolbarHelper;
        this.inactivityTimer = inactivityTimer;
        this.inactivityWatcher = inactivityWatcher;
        this.bannerController = bannerController;
        
        TextView debugTitle = rootView.findViewById(R.id.tvDebugTitle);
        this.contentFrame = rootView.findViewById(R.id.sypi_contentFrame);
        View interactionFrame = rootView.findViewById(R.id.sypi_userInteractionFrame);
        interactionFrame.setOnTouchListener(new InteractionTimer.InteractionTouchListener(plugin));
        rootView.setOnKeyListener(keyListener);
        skipButton = rootView.findViewById(R.id.skipbutton);
        skipButton.setOnClickListener(v -> focusFrom(v, this));
        Resources resources = rootView.getResources();
        backIcon = resources.getDrawable(R.drawable.sypi_back);
        closeIcon = resources.getDrawable(R.drawable.sypi_apply_icon_close);
        if (!plugin.isReady()) {
            release();
        }
    }

    public PluginViewController(ViewGroup rootView, SypiSdk plugin) {
        // The delegated constructor runs release while all four helpers are null, so its checks
        // skip them; the second release below is what resets the helpers created here.
        this(rootView, plugin, null, null, null, null);
        this.toolbarHelper = new ActionBarController(rootView, this);
        this.inactivityTimer = new ProgressController(rootView, this, plugin.getReferenceCounter());
        this.inactivityWatcher = new MessageBar(rootView, this);
        this.bannerController = new SypiErrorView(rootView, this);
        if (!plugin.isReady()) {
            release();
        }
    }

    /**
     * Headless form: with no root view, isActive is false, so goBack, startIfReady and posted
     * renders all return early. The content frame, icons and banner are never set.
     */
    public PluginViewController(SypiSdk plugin) {
        this.plugin = plugin;
        this.rootView = null;
        this.presenter = plugin.getViewRouter();
        this.inactivityTimer = new ProgressController(null, this, plugin.getReferenceCounter());
        this.inactivityWatcher = new MessageBar(null, this);
        this.bannerController = null;
        this.toolbarHelper = new ActionBarController(null, this);
    }

    /**
     * Moves focus from the skip button into the content frame; clearing first drops any focus
     * already held inside the frame before focus is requested again.
     */
    private void focusView(View view) {
        contentFrame.clearFocus();
        contentFrame.requestFocus();
    }

    /**
     * Runs four checks in order and stops at the first failure, hiding the content frame and
     * returning false. The first, third and fourth checks also schedule the progress display to
     * hide and show an error banner, the third with a retry option; a plugin that isn't ready only
     * hides the frame. Passing every check hides the retry frame.
     */
    public boolean checkPreconditions() {
        Context context = rootView.getContext();
        if (!ExternalLinks.isOnlineAndPlayReady(context)) {
            inactivityTimer.scheduleHide();
            setVisibility(View.GONE);
            bannerController.showError("Version of OS not supported");
            return false;
        }
        if (!plugin.isReady()) {
            setVisibility(View.GONE);
            return false;
        }
        ConfigManager manager = plugin.getConfigManager();
        if (!manager.isReady()) {
            inactivityTimer.scheduleHide();
            setVisibility(View.GONE);
            bannerController.showErrorWithRetry("");
            return false;
        }

        boolean networkAvailable = plugin.isNetworkAvailable();
        if (networkAvailable) {
            inactivityTimer.scheduleHide();
            setVisibility(View.GONE);
            bannerController.showError("Can not use on a rooted device");
            return false;
        }
        bannerController.hideRetryFrame();
        return true;
    }

    public void postScreen(final NavigationState nextState) {
        // Cleared at once, before the render runs, so isNavigatingBack reads false as soon as any
        // forward navigation is requested.
        navigatingBack = false;
        // The render is deferred, and renderFrom drops it if the controller has been paused or has
        // lost its root view in the meantime.
        MainThread.post(() -> renderFrom(this, nextState));
    }

    public void show() {
        // Visibility is restored on every call, but the theming below runs only once because
        // attached is checked first.
        this.setVisibility(View.VISIBLE);
        if (attached.get()) {
            return;
        }
        presenter.initControls();
        ConfigManager manager = plugin.getConfigManager();
        manager.isReady();
        // Returning here leaves attached false, so a later call tries the theming again.
        if (!manager.isReady()) {
            return;
        }
        manager.getStyles().styleToolbar(toolbarHelper.getToolbar());

        backIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        closeIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);

        inactivityTimer.bindTo(manager);
        inactivityWatcher.applyTheme(manager);

        // Stale content is removed before the background is applied; the next render adds the new
        // screen.
        contentFrame.removeAllViewsInLayout();
        manager.getStyles().applyBackground(contentFrame);
        attached.set(true);
    }

    public PluginSection getCurrentPage() {
        return presenter.getCurrentSection();
    }

    public ScreenFactory<?> getCurrentModel() {
        return presenter.getCurrentControl();
    }

    public ActionBarController getToolbarHelper() {
        return toolbarHelper;
    }

    public void reshow() {
        NavigationState state = presenter.getState();
        if (rootView == null) {
            return;
        }
        postScreen(state);
    }

    public void stopTimer() {
        inactivityTimer.scheduleHide();
    }

    public void stopInactivityWatch() {
        inactivityWatcher.hide();
    }

    public void startTimer() {
        inactivityTimer.scheduleUpdate();
    }

    public boolean isInactivityPending() {
        return inactivityWatcher.isShowing();
    }

    public boolean isEnabled() {
        return plugin.getReferenceCounter().isPositive();
    }

    public final void showNextScreen() {
        // Renders synchronously, so callers must be on the main thread, which render asserts;
        // nothing happens until show has set attached.
        if (isDetached() || !plugin.isReady()) {
            return;
        }
        NavigationState state = presenter.buildCurrentState();
        render(state);
    }

    public boolean isNavigatingBack() {
        return navigatingBack;
    }

    public boolean isDetached() {
        return rootView == null || !attached.get();
    }

    public void goBack() {
        if (!isActive()) {
            return;
        }
        // Dialogs are dismissed before the flag is set and the refreshed state is rendered; the
        // flag stays true until the next postScreen.
        MainThread.assertMainThread();
        plugin.getDialogController().dismissAll();
        navigatingBack = true;
        NavigationState state = presenter.refreshCurrent();
        render(state);
    }

    public final void startIfReady() {
        if (!isActive()) {
            return;
        }
        // show must run before showNextScreen, since showNextScreen returns early until show has
        // set attached.
        if (checkPreconditions()) {
            show();
            showNextScreen();
            startTimer();
        }
    }

    @Override
    public void onEvent(PluginEvent event) {
        switch (event) {
            case INITIALIZE:
                startIfReady();
                break;
            default:
                break;
        }
    }

    public void onPause() {
        // Pending work is cleared even without a root view. Setting resumed to false makes later
        // posted renders, goBack and the back key do nothing until onResume.
        presenter.clearPending();
        if (rootView == null) {
            return;
        }
        presenter.saveState(rootView);
        resumed.set(false);
    }

    public void onResume() {
        presenter.pause();
        if (rootView == null) {
            return;
        }
        // resumed is set before the checks so that renders posted from here on are accepted;
        // restoreState runs whether or not the checks pass.
        resumed.set(true);
        if (checkPreconditions()) {
            show();
            showNextScreen();
        }
        presenter.restoreState(rootView);
    }

    public void release() {
        // Each helper may still be null when a constructor calls this, hence the checks.
        if (bannerController != null) {
            bannerController.showUnavailable();
        }
        if (inactivityTimer != null) {
            inactivityTimer.resetView();
        }
        if (toolbarHelper != null) {
            toolbarHelper.reset();
        }
    }

    public void onDetach() {
        // A headless controller has nothing to release or refresh.
        if (rootView == null) {
            return;
        }
        release();
        plugin.refreshGroups();
    }

    /** The progress overlay stays up while the reference counter is positive, as isEnabled reports. */
    public boolean isLoading() {
        return isEnabled();
    }

    public void goHome() {
        postScreen(presenter.resetToAccount());
    }

    public void clear() {
        presenter.restoreFromStacks();
    }

    public void resetTimer() {
        inactivityTimer.onPause();
    }

    public boolean isActive() {
        return rootView != null && resumed.get();
    }

    public boolean isBackAvailable() {
        // Needs a root view, a resumed state and finished theming before the router is asked.
        if (!isActive()) {
            return false;
        }
        if (isDetached()) {
            return false;
        }
        return presenter.canGoBack();
    }

    public void closeOrBack() {
        if (isBackAvailable()) {
            goBack();
        } else {
            // With no back step left, the host activity is finished, if one is referenced.
            Activity ref = SynchronyPlugInActivity.getReference();
            if (ref != null) {
                ref.finish();
            }
        }
    }

    public void setVisibility(int visibility) {
        contentFrame.setVisibility(visibility);
    }

    public void showMessage(String message) {
        inactivityTimer.setMessage(message);
    }

    public void navigate(PluginSection section, ScreenFactory<?> model) {
        // Sections flagged as a flow go through goTo, and all others through navigateTo.
        postScreen(section.isFlow ? presenter.goTo(section, model) : presenter.navigateTo(section, model));
    }

    public void navigate(PluginSection section) {
        navigateWithModel(section, null);
    }

    public void navigateToModel(ScreenFactory<?> model) {
        PluginSection page = presenter.getCurrentSection();
        postScreen(presenter.goTo(page, model));
    }

    public void navigateTo(OperationList builder) {
        postScreen(presenter.applyRoute(builder));
    }

    public void showStatus(int titleId, String messageData) {
        inactivityWatcher.show(titleId, messageData);
    }

    public void showScreen(String section, String page) {
        // If either part is empty, the request is ignored entirely.
        if (TextUtils.isEmpty(section) || TextUtils.isEmpty(page)) return;
        NavigationState state = presenter.navigateToUrl(section, page);
        // The router has already moved to the new state, but while paused nothing is posted and
        // dialogs stay open.
        if (!resumed.get()) {
            return;
        }
        postScreen(state);
        // This runs before the posted render, so open dialogs close before the new screen appears.
        plugin.getDialogController().dismissAll();
    }

    public void addContent(NavigationState state) {
        try {
            // An unchanged state keeps the current view and the message bar as they are.
            if (state.changed) {
                stopInactivityWatch();
                Context context = rootView.getContext();
                View contentView = state.currentControl.createView(context);
                // A View can have only one parent, so a reused view is detached first; otherwise
                // addView would throw.
                ViewUtils.removeFromParent(contentView);
                contentFrame.removeAllViewsInLayout();
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                if (params == null) {
                    // The default layout is full width, with height wrapping the content.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                contentFrame.addView(contentView, params);
            }
        } catch (Throwable exception) {
            // Any failure is logged and swallowed, so render still hides the keyboard and resumes
            // the progress controller.
            Logger.logException(exception);
        }
    }

    public void render(NavigationState state) {
        int title;
        Drawable icon;
        // A state that can exit gets the close icon and label; any other state gets the back icon
        // and the navigate-up label.
        if (state.canExit) {
            title = R.string.sypi_close;
            icon = closeIcon;
        } else {
            icon = backIcon;
            title = R.string.sypi_navigate_up;
        }

        // Screens that configure the toolbar pass themselves, so the helper can use their
        // settings.
        if (state.currentControl instanceof ToolbarConfigurable) {
            ToolbarConfigurable toolbarModel = (ToolbarConfigurable) state.currentControl;
            toolbarHelper.show(icon, toolbarModel, title);
        } else {
            toolbarHelper.show(icon, title);
        }
        MainThread.assertMainThread();
        PluginSection section = state.currentSection;
        handleRoute(section);
        contentFrame.scrollTo(0, 0);
        addContent(state);
        ExternalLinks.hideKeyboard();
        inactivityTimer.onResume();
    }

    public void handleRoute(PluginSection section) {
        if (section == null) return;
        // Entering ACCOUNT or LOGIN clears the login state's snapshot; other sections, and null,
        // leave it as it is.
        switch (section) {
            case ACCOUNT:
            case LOGIN:
                plugin.getSessionManager().getLoginState().clearSnapshot();
                break;
            default:
                break;
        }
    }

    public void navigateWithModel(PluginSection page, ScreenFactory<?> model) {
        postScreen(presenter.goTo(page, model));
    }

    /**
     * Checked when the posted task finally runs, not when it was posted.
     */
    private void renderIfVisible(NavigationState state) {
        if (!isActive()) {
            return;
        }
        render(state);
    }

    /**
     * Static bridges used by the lambdas in postScreen and in the skip button listener.
     */
    public static void renderFrom(PluginViewController controller, NavigationState state) {
        controller.renderIfVisible(state);
    }

    public static void focusFrom(View target, PluginViewController controller) {
        controller.focusView(target);
    }

}
