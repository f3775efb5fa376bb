/*
 * Tracks navigation across plugin sections. `controls` holds the control shown for each section,
 * indexed by `PluginSection.order`, and `backStacks` holds that section's earlier controls. Pushes
 * use `addFirst` and pops use `pollFirst`, so the front of a deque is its top and the last element
 * is the section's root. `initControls` must run first, since an empty `backStacks` list means
 * "not initialised" and most methods bail out or defer on it. Operations mostly set
 * `targetSection`; `resolveSection` or `goTo` then copies it into `currentSection`, and
 * `buildState` turns the result into a `NavigationState` snapshot.
 */
package com.obrito.plugin;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Holds one root control and one back stack per PluginSection, indexed by its order; every
 * state change goes through lock.
 */
public final class ViewRouter {

    /**
     * Java monitors are reentrant, so synchronized methods here call one another freely; for
     * example `applyRoute` leads to `popSection` and then `re_init`, all under this lock.
     */
    public final Object lock = new Object();
    public final SypiSdk context;

    /**
     * Filled only by `loadStores`; `initControls` and `handleUrlRoute` dereference these, so
     * `loadStores` must run before them.
     */
    public ApplyController sessionStore;
    public SessionManager2 configStore;

    /**
     * Sized to PluginSection.count; a null slot means that section has no control yet.
     */
    public final ScreenFactory[] controls;
    /**
     * Filled by `initControls` and emptied by `clearAll`; empty means the router is not
     * initialised yet.
     */
    public final List<Deque<ScreenFactory>> backStacks = new ArrayList<>();

    /**
     * `paused` lets `buildState` record `currentControl` and lets `deferNavigation` act at once.
     * `hasPendingNavigation` marks a deferred target for `initControls` to replay, and
     * `initMarked` makes the next `initControls` open an `ApplyPage`.
     */
    public boolean paused = false, hasPendingNavigation = false, initMarked = false;

    public PluginSection currentSection;
    public PluginSection selectedTab;
    /**
     * The destination while a navigation operation runs; it becomes `currentSection` only when
     * `resolveSection`, `navigateTo` or `goTo` copy it over.
     */
    public PluginSection targetSection;
    /**
     * The control most recently reported in a `NavigationState`; `buildState` compares the
     * resolved control against it to set `changed`.
     */
    public ScreenFactory currentControl;
    public PluginSection pendingSection;
    public ScreenFactory pendingControl;

    /**
     * One shared buffer: `saveState` writes into it and `restoreState` applies it once, then
     * clears it.
     */
    public final SparseArray<Parcelable> savedState = new SparseArray<>();

    public ViewRouter(SypiSdk context) {
        this.context = context;
        controls = new ScreenFactory[PluginSection.count];
    }

    public static final class NavigationResult {
        /**
         * Stays null unless `re_init` redirects; only `QUICK_SCREEN` sets it, to `LOGIN`.
         */
        public PluginSection target = null;
    }

    public static final class NavigationState {

        public final PluginSection currentSection;
        public final PluginSection selectedTab;
        public final ScreenFactory currentControl;
        /**
         * Always the control in the `CARD` slot, whatever section is current.
         */
        public final ScreenFactory fgControl;

        public final boolean changed;
        public final boolean changedTab;
        /**
         * Callers pass true when the current section's back stack is empty.
         */
        public final boolean canExit;

        public NavigationState(PluginSection currentSection, PluginSection selectedTab,
                               ScreenFactory currentControl, ScreenFactory fgControl,
                               boolean changed, boolean changedTab, boolean canExit) {

            this.currentSection = currentSection;
            this.selectedTab = selectedTab;
            this.currentControl = currentControl;
            this.fgControl = fgControl;
            this.changed = changed;
            this.changedTab = changedTab;
            this.canExit = canExit;

        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder("Current Section ");

            if (currentSection != null) {
                sb.append(currentSection.name());
            } else {
                sb.append("null");
            }

            sb.append(" Selected Tab ");

            if (selectedTab != null) {
                sb.append(selectedTab.name());
            } else {
                sb.append("null");
            }

            sb.append("\nCurrent Ctrl ");

            if (currentControl != null) {
                sb.append(currentControl.getClass().getSimpleName());
            } else {
                sb.append("null");
            }

            sb.append(" fgCtrl ");
            if (fgControl != null) {
                sb.append(fgControl.getClass().getSimpleName());
            } else {
                sb.append("null");
            }
            sb.append("\nchanged ").append(changed);

            return sb.toString();
        }
    }

    public void loadStores() {

        sessionStore = context.getApplyController();
        configStore = context.getSessionManager();

    }

    public void pause() {

        synchronized (lock) {
            paused = true;
        }

    }

    public void markInit() {

        synchronized (lock) {
            initMarked = true;
        }

    }

    public void saveState(View fromView) {

        if (fromView != null)
            fromView.saveHierarchyState(savedState);

    }

    public void restoreState(View toView) {

        // Restores only if something was saved, and clears afterwards, so a second call does
        // nothing.
        if (toView != null && savedState.size() > 0) {
            toView.restoreHierarchyState(savedState);
            savedState.clear();
        }

    }

    /**
     * Checks run in priority order: not initialised, then inner `LookupFlow` steps, then the back
     * stack, then whether a flow section still has a control. `currentSection` must be non-null
     * once the stacks exist.
     */
    public boolean canGoBack() {

        synchronized (lock) {

            if (backStacks.isEmpty()) {
                return false;
            }

            ScreenFactory curr = currentControl;
            if (curr instanceof LookupFlow && ((LookupFlow) curr).hasSteps()) {
                return true;
            }

            int idx = currentSection.order;
            if (!backStacks.get(idx).isEmpty()) {
                return true;
            }

            if (currentSection.isFlow) {
                return controls[idx] != null;
            }

            // apply falls back to login
            if (currentSection == PluginSection.APPLY) {
                // This query changes state: `currentSection` becomes `LOGIN` before any back
                // action runs.
                currentSection = PluginSection.LOGIN;
                return true;
            }

            return false;
        }

    }

    /**
     * A snapshot that leaves `selectedTab` and `currentControl` untouched and always reports
     * `changed` and `changedTab` as false.
     */
    public NavigationState getState() {

        synchronized (lock) {

            boolean cannotExit = true;
            if (!backStacks.isEmpty()) {
                // Before initialisation the flag stays true and `currentSection` is not read, so a
                // null section does not throw here.
                cannotExit = backStacks.get(currentSection.order).isEmpty();
            }

            return new NavigationState(
                    currentSection,
                    selectedTab,
                    currentControl,
                    controls[PluginSection.CARD.order],
                    false, false,
                    cannotExit);
        }

    }

    /**
     * Throws `IllegalStateException` when there is no current section or that section has no
     * control.
     */
    public NavigationState buildCurrentState() {

        return buildState(false);

    }

    public void clearPending() {

        synchronized (lock) {
            paused = false;
            // Nulling this makes the next `buildState` report `changed` as true, since any
            // resolved control differs from null.
            currentControl = null;
        }

    }

    public void initControls() {

        synchronized (lock) {

            // Runs once per stack build; a second call returns until `clearAll` empties
            // `backStacks`.
            if (!backStacks.isEmpty()) {
                return;
            }

            for (int i = 0; i < PluginSection.count; i++) {
                backStacks.add(new ArrayDeque<>());
            }

            // Sections not assigned here, such as `CARD`, start with a null control.
            controls[PluginSection.ACCOUNT.order] = new AccountPresenter(context);
            controls[PluginSection.ACTIVITY.order] = new PlaceholderView(context);
            controls[PluginSection.PAYMENT.order] = new MakePaymentPresenter(context);
            controls[PluginSection.OFFERS.order] = new PlaceholderView(context);
            controls[PluginSection.REWARDS.order] = new PlaceholderView(context);
            controls[PluginSection.MORE.order] = new MorePresenter(context);
            controls[PluginSection.LOGIN.order] = new LoginPresenter(context);
            controls[PluginSection.APPLY.order] = new ApplyPresenter(context);

            // login or apply
            if (initMarked) {

                currentSection = PluginSection.APPLY;
                controls[PluginSection.APPLY.order] = new ApplyPage(context, true);
                initMarked = false;

            } else if (hasPendingNavigation) {

                goTo(pendingSection, pendingControl);
                // Reset so the next snapshot counts the replayed control as a change.
                currentControl = null;

                pendingSection = null;
                pendingControl = null;
                hasPendingNavigation = false;

            } else if (sessionStore.isApplyPromptPending()) {
                currentSection = PluginSection.APPLY;
            } else {
                currentSection = PluginSection.LOGIN;
            }

        }

    }

    /**
     * Leaves `currentSection`, `selectedTab` and the pending fields as they are; the next
     * `initControls` rebuilds stacks and controls.
     */
    public void clearAll() {

        synchronized (lock) {

            backStacks.clear();
            for (int i = 0; i < PluginSection.count; i++) {
                controls[i] = null;
            }

        }

    }

    /**
     * `swapControl` collapses the section's history to its root and puts `ctrl` on top, so back
     * from `ctrl` returns straight to that root.
     */
    public NavigationState navigateTo(PluginSection target, ScreenFactory ctrl) {

        if (target == null || ctrl == null) {
            throw new IllegalArgumentException();
        }

        synchronized (lock) {
            swapControl(target, ctrl);
            targetSection = target;
            currentSection = targetSection;
            return buildCurrentState();
        }

    }

    /**
     * With a null `ctrl` only the section changes, and `buildCurrentState` throws if that section
     * has no control.
     */
    public NavigationState goTo(PluginSection target, @Nullable ScreenFactory ctrl) {

        synchronized (lock) {

            if (ctrl != null) {
                pushControl(target, ctrl);
            } else {
                targetSection = target;
            }

            currentSection = targetSection;
            return buildCurrentState();

        }

    }

    public NavigationState navigateToUrl(String action, String value) {

        synchronized (lock) {

            if (TextUtils.isEmpty(action) || TextUtils.isEmpty(value)) {
                return getState();
            }

            NavigationState state = getState();

            // Matched case-insensitively: "url" opens a `DocumentPage` in the router, "exturl"
            // opens the link outside and leaves navigation as is, and other actions return the
            // unchanged snapshot.
            switch (action.toUpperCase(Locale.US)) {

                case "URL":
                    return handleUrlRoute(state, action, value);

                case "EXTURL":
                    ExternalLinks.openUrl(value);
                    break;

                default:
                    break;
            }

            return state;
        }

    }

    /**
     * Performs one back step on the current section and resolves the result, for example popping
     * one control or stepping a `LookupFlow` back.
     */
    public NavigationState refreshCurrent() {

        synchronized (lock) {

            targetSection = currentSection;
            popSection(targetSection);
            resolveSection();
            return buildCurrentState();

        }

    }

    public void release() {
    }

    /**
     * Collapses each stack to its root: LOGIN gets a fresh LoginPresenter, CARD is left as is, and
     * other sections restore the bottom of their stack when it is non-empty.
     */
    public final void restoreFromStacks() {

        synchronized (lock) {

            if (backStacks.isEmpty()) {
                return;
            }

            for (int i = 0; i < PluginSection.count; i++) {

                Deque<ScreenFactory> stack = backStacks.get(i);
                ScreenFactory ctrl = null;

                if (i == PluginSection.LOGIN.order) {
                    ctrl = new LoginPresenter(context);
                } else if (i != PluginSection.CARD.order) {
                    // `pollLast` takes the oldest entry, the section's root, because pushes go to
                    // the front.
                    if (!stack.isEmpty()) ctrl = stack.pollLast();
                }

                // Sections with an empty stack, other than `LOGIN`, keep their current control.
                if (ctrl != null) {
                    controls[i] = ctrl;
                    stack.clear();
                }

            }

        }

    }

    public NavigationState resetToAccount() {

        synchronized (lock) {

            // The lock is reentrant, so this nested synchronized call is allowed. After it,
            // `selectedTab` already equals `ACCOUNT`, so `buildState` computes `changedTab` as
            // false; passing true forces it back to true.
            restoreFromStacks();
            selectedTab = PluginSection.ACCOUNT;
            currentSection = PluginSection.ACCOUNT;

            return buildState(true);

        }

    }

    @Nullable
    public ScreenFactory<?> getCurrentControl() {

        synchronized (lock) {
            return currentControl;
        }

    }

    public PluginSection getCurrentSection() {

        synchronized (lock) {

            // Falls back to `LOGIN` before any section has been set.
            return currentSection != null ? currentSection : PluginSection.LOGIN;
        }

    }

    public final NavigationResult re_init(PluginSection section) {

        synchronized (lock) {

            NavigationResult result = new NavigationResult();

            // A null section throws `NullPointerException` here, as a `switch` on a null enum
            // does; `popSection` always passes its non-null target.
            switch (section) {
                case PWD_RESET:

                    // The reset and lookup controllers are started through `ShopperSdk.execute`
                    // instead of being called inline under the lock.
                    ShopperSdk.execute(new Runnable() {
                        @Override
                        public void run() {

                            context.getPasswordResetController().startPasswordReset();
                        }
                    });

                    break;
                case LOOKUP_ID:

                    ShopperSdk.execute(new Runnable() {
                        @Override
                        public void run() {

                            context.getUserIdLookupController().startUserIdLookup();
                        }
                    });

                    break;
                case QUICK_SCREEN:
                    result.target = PluginSection.LOGIN;
                    break;
                default:
                    break;
            }

            return result;
        }

    }

    public final void pushControl(PluginSection target, ScreenFactory ctrl) {

        synchronized (lock) {
            int idx = target.order;

            Deque<ScreenFactory> backStack = backStacks.get(idx);
            ScreenFactory curr = controls[idx];


            // Only persistent controls are kept. For example, with persistent A shown, pushing B
            // leaves the stack as [A]; pushing C while non-persistent B is shown still leaves [A],
            // so back from C skips B.
            if (curr != null && curr.isPersistent()) {
                backStack.addFirst(controls[idx]);
            }

            controls[idx] = ctrl;
            targetSection = target;
        }

    }

    public final void swapControl(PluginSection target, ScreenFactory ctrl) {

        synchronized (lock) {

            int idx = target.order;

            Deque<ScreenFactory> backStack = backStacks.get(idx);
            ScreenFactory curr;

            // The root is the bottom stack entry, or the current control when the stack is empty;
            // `ArrayDeque.addFirst` throws on null, so the section needs one of them.
            if (backStack.isEmpty()) {
                curr = controls[idx];
            } else {
                curr = backStack.pollLast();
            }

            backStack.clear();
            backStack.addFirst(curr);
            controls[idx] = ctrl;
        }

    }

    public final void replaceControl(PluginSection target, ScreenFactory ctrl) {

        synchronized (lock) {
            int idx = target.order;
            backStacks.get(idx).clear();
            controls[idx] = ctrl;
        }

    }

    /**
     * Order matters: inner `LookupFlow` steps are consumed before any stack pop. The
     * `ActionCallback` is notified for `currentControl`, which may belong to a section other than
     * `target`.
     */
    public final void popSection(PluginSection target) {

        synchronized (lock) {
            ScreenFactory curr = currentControl;

            if (curr instanceof LookupFlow) {
                LookupFlow lookUp = (LookupFlow) curr;

                if (lookUp.hasSteps()) {
                    lookUp.stepBack();
                    return;
                }
            }

            if (curr instanceof ActionCallback) {
                ((ActionCallback) curr).onComplete();
            }

            int idx = target.order;
            Deque<ScreenFactory> backStack = backStacks.get(idx);

            if (backStack.isEmpty()) {

                // A flow section with nothing to go back to loses its control, and
                // `resolveSection` later redirects away from it.
                if (target.isFlow) {
                    controls[idx] = null;
                }

                NavigationResult result = re_init(target);

                if (result != null && result.target != null) {
                    targetSection = result.target;
                }

                return;
            }


            // With an empty stack after this pop, `LOGIN` is forced as the target, which also
            // undoes a different target set earlier in the same route.
            controls[idx] = backStack.pollFirst();

            if (target == PluginSection.LOGIN && backStack.isEmpty()) {
                targetSection = PluginSection.LOGIN;
            }

        }

    }

    public final void popToTag(PluginSection target, String tag) {

        synchronized (lock) {

            int idx = target.order;

            Deque<ScreenFactory> backStack = backStacks.get(idx);

            if (backStack.isEmpty()) {

                if (target == PluginSection.TUTORIAL) {
                    controls[idx] = null;
                }

                return;
            }

            // Pops until a `TitleProvider` whose title matches the tag, ignoring case. If none
            // matches, the root ends up shown and the stack is empty.
            while (!backStack.isEmpty()) {

                controls[idx] = backStack.pollFirst();

                ScreenFactory ctrl = controls[idx];

                if (ctrl instanceof ScreenFactory.TitleProvider && tag.equalsIgnoreCase(
                        ((ScreenFactory.TitleProvider) ctrl).getTitle())) {
                    return;
                }

            }
        }

    }

    /**
     * Used by `TO_SECTION` route steps; it refuses sections with no control instead of letting
     * `resolveSection` fail later.
     */
    public final void setTargetSection(PluginSection section) {

        synchronized (lock) {

            int idx = section.order;

            if (controls[idx] == null) {
                throw new IllegalStateException("Trying to navigate to null View Control " + section.name());
            }

            targetSection = section;
        }

    }

    public final void popToRoot(PluginSection target) {

        synchronized (lock) {

            int idx = target.order;
            Deque<ScreenFactory> backStack = backStacks.get(idx);

            // Keeps the root (last entry), or the current control when there is no history.
            ScreenFactory ctrl = backStack.isEmpty() ? controls[idx] : backStack.pollLast();

            backStack.clear();
            controls[idx] = ctrl;
        }

    }

    /**
     * Afterwards `resolveSection` throws if this is the target and not a flow; flow sections are
     * redirected instead.
     */
    public final void clearSection(PluginSection target) {

        synchronized (lock) {

            int idx = target.order;
            backStacks.get(idx).clear();
            controls[idx] = null;
        }

    }

    public final void resolveSection() {

        synchronized (lock) {
            ScreenFactory ctrl = controls[targetSection.order];

            if (ctrl == null) {

                // Only flow sections may be empty, and they redirect to `selectedTab` when logged
                // in, otherwise to `LOGIN`.
                if (!targetSection.isFlow) {
                    throw new IllegalStateException("Trying to navigate to null View Control " + targetSection.name());
                }

                if (context.getSessionManager().getLoginState().getState() == AccountSession.SessionState.LOGGED_IN) {
                    targetSection = selectedTab;
                } else {
                    targetSection = PluginSection.LOGIN;
                }
            }

            currentSection = targetSection;
        }

    }

    public final void deferNavigation(PluginSection showTarget, ScreenFactory targetCtrl) {

        synchronized (lock) {

            // Navigates immediately only when initialised and paused. Otherwise the target is
            // stored until the next `initControls` that builds the stacks replays it.
            if (!backStacks.isEmpty() && paused) {
                goTo(showTarget, targetCtrl);
                currentControl = null;
                return;
            }

            pendingSection = showTarget;
            pendingControl = targetCtrl;
            hasPendingNavigation = true;
        }

    }

    /**
     * Not synchronized itself; `navigateToUrl` calls it with the lock held, and `goTo` and
     * `deferNavigation` take the lock again.
     */
    public final NavigationState handleUrlRoute(NavigationState state, String type,
                                                String value) {

        DocumentPage webView = new DocumentPage(context, "", value);

        if (backStacks.isEmpty()) {
            deferNavigation(PluginSection.LOGIN, webView);
            return state;
        }

        // The page is pushed onto `ACCOUNT` when logged in, otherwise onto `LOGIN`; this needs
        // `configStore` from `loadStores`.
        return goTo(configStore.isLoggedIn() ? PluginSection.ACCOUNT :
                PluginSection.LOGIN, webView);

    }

    public NavigationState applyRoute(@NonNull OperationList builder) {

        if (builder == null)
            throw new IllegalArgumentException("Route can not be null");

        targetSection = currentSection;

        synchronized (lock) {

            // Operations run in list order and `resolveSection` runs once at the end, so only the
            // final target counts. For example, `BACK` on `ACCOUNT` followed by `TO_SECTION`
            // `PAYMENT` pops `ACCOUNT` but shows `PAYMENT`.
            for (OperationList.Operation operation : builder.operations) {

                switch (operation.opCode) {
                    case BACK:
                        popSection(operation.section);
                        break;

                    case POP_ALL:
                        clearSection(operation.section);
                        break;

                    case POP_TO_ROOT:
                        popToRoot(operation.section);
                        break;

                    case POP_TO_TAG:
                        popToTag(operation.section, operation.tag);
                        break;

                    case POP_ALL_THEN_VC:
                        replaceControl(operation.section, operation.viewControl);
                        break;

                    case TO_SECTION:
                        setTargetSection(operation.section);
                        break;

                    case TO_VIEW_CONTROL:
                        pushControl(operation.section, operation.viewControl);
                        break;

                    default:
                        break;
                }

            }

            resolveSection();

            return buildCurrentState();
        }

    }

    public NavigationState buildState(boolean didReInit) {

        synchronized (lock) {

            if (currentSection == null) {
                throw new IllegalStateException();
            }

            ScreenFactory ctrl = controls[this.currentSection.order];

            if (ctrl == null) {
                throw new IllegalStateException();
            }

            // Compares by identity, so pushing a new instance counts as a change.
            boolean changed = ctrl != currentControl;
            // Only sections flagged `enabled` move the selected tab; other sections show without
            // changing it.
            boolean changedTab = currentSection.enabled && selectedTab != currentSection;

            if (changedTab) {
                selectedTab = this.currentSection;
            } else if (didReInit) {
                changedTab = true;
            }

            boolean cannotExit = backStacks.get(currentSection.order).isEmpty();

            // Outside the paused state `currentControl` is not updated, so later snapshots keep
            // comparing against the last control recorded while paused.
            if (paused) {
                currentControl = ctrl;
            }

            return new NavigationState(currentSection,
                    selectedTab,
                    currentControl,
                    controls[PluginSection.CARD.order], changed,
                    changedTab,
                    cannotExit);

        }

    }

}
