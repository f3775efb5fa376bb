/*
 * Shows DialogFragments through a weakly held FragmentManager and keeps weak references to the
 * dialogs it shows so they can be dismissed together. Requests from any thread are posted to the
 * main thread, checked against the manager's saved state and the host's cached view, and then
 * shown. dismissAll likewise posts a sweep that dismisses and forgets every tracked dialog. The
 * controller also listens on DialogBus and sends a metrics event when a lockout dialog button is
 * tapped.
 */
package com.obrito.plugin;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class DialogController implements DialogBus.DialogListener {
    /**
     * Guarded by this object's lock; entries are weak so a tracked dialog is not kept reachable by
     * this list alone.
     */
    public final ArrayList<WeakReference<DialogFragment>> dialogs = new ArrayList<>();
    public final SypiSdk host;
    /**
     * Starts empty, so showDialogNow does nothing until setFragmentManager is called, and does
     * nothing again once the manager has been collected.
     */
    public WeakReference<FragmentManager> fragmentManager = new WeakReference<>(null);

    public DialogController(SypiSdk host) {
        this.host = host;
        DialogBus.register(this);
    }

    public void showDialog(final DialogFragment dialog, final String tag) {
        MainThread.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                DialogController.this.showDialogNow(dialog, tag);
            }
        });
    }

    public void showDialogNow(DialogFragment dialog, String tag) {
        MainThread.assertMainThread();
        if (dialog == null) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        // Nothing is shown while no fragment manager is set, or once its state is saved.
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        // In sandbox mode the dialog is shown without checking the host view and is not tracked,
        // so dismissAll does not close it.
        if (SypiSdk.isSandbox()) {
            dialog.show(manager, tag);
        } else if (this.host.getCachedView().isActive()) {
            dialog.show(manager, tag);
            synchronized (this) {
                this.dialogs.add(new WeakReference<>(dialog));
            }
        }
    }

    public final synchronized FragmentManager getFragmentManager() {
        return this.fragmentManager.get();
    }

    public synchronized void setFragmentManager(FragmentManager fm) {
        this.fragmentManager = new WeakReference<>(fm);
    }

    public void dismissAll() {
        MainThread.post(this::dismissTracked);
    }

    @Override // com.obrito.plugin.DialogBus.DialogListener
    public void onEvent(Object event, Object[] args) {
        if (event == null) {
            return;
        }
        if (event.equals("lockout_dialog_positive") || event.equals("lockout_dialog_negative")) {
            boolean primary = event.equals("lockout_dialog_positive");
            // Lockout events carry the title at args[0] and the message at args[1]. For title
            // "Locked", a positive tap sends "error", "Locked contact us alert" and "tap call",
            // with the message as detail.
            String title = (String) args[0];
            String message = (String) args[1];
            String clickEvent = String.format("tap %s", primary ? "call" : "cancel");
            this.host.getMetricsTracker().event("error", String.format("%s contact us alert", title), clickEvent).withDetail(message).send();
        }
    }

    public final synchronized void dismissTracked() {
        // Every entry is removed, whether its dialog was dismissed or already collected, so the
        // list is empty afterwards; dismissAllowingStateLoss lets the sweep run even after the
        // activity state is saved.
        Iterator<WeakReference<DialogFragment>> i = this.dialogs.iterator();
        while (i.hasNext()) {
            DialogFragment dialog = i.next().get();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            i.remove();
        }
    }
}
