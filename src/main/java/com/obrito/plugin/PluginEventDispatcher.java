/*
 * Sends plugin notifications to two audiences. Config listeners kept in a set receive
 * initialization and login-status callbacks, which are posted through MainThread. Views registered
 * by weak reference receive PluginEvent objects through MainThread.run. Holding views weakly keeps
 * registration from keeping a view alive, and registerView keeps at most one view of each class.
 */
package com.obrito.plugin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A utility type to simplify and enforce how events are dispatched to views.
 */

public class PluginEventDispatcher {

    public final List<WeakReference<PluginEventListener>> viewListeners = new ArrayList<>();
    /**
     * A HashSet ignores a listener added twice, and add and remove return whether the set changed.
     */
    public final Set<SynchronyPlugIn.ConfigListener> configListeners = new HashSet<>();

    public boolean removeConfigListener(SynchronyPlugIn.ConfigListener listener){
        return configListeners.remove(listener);
    }

    public boolean addConfigListener(SynchronyPlugIn.ConfigListener listener){
        return configListeners.add(listener);
    }

    public void notifyPluginInitialized(final boolean init) {
        // The initialization callback is posted with a delay of 5, while the login status callback
        // is posted without one.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!configListeners.isEmpty()){
                    for (SynchronyPlugIn.ConfigListener l: configListeners){
                        l.onPluginInitializeComplete(init);
                    }
                }
            }
        }, 5L);
    }

    public void postLogInStatusChanged(final boolean loggedIn) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                notifyLogInStatusChanged(loggedIn);
            }
        });
    }

    private void notifyLogInStatusChanged(final boolean loggedIn) {

        if (!configListeners.isEmpty()){
            for (SynchronyPlugIn.ConfigListener l: configListeners){
                l.onLogInStatusChanged(loggedIn);
            }
        }
    }


    public void registerView(PluginEventListener view) {
        // Pruning and adding happen under the list's lock, which dispatchEvent also takes.
        synchronized (viewListeners) {
            Iterator<WeakReference<PluginEventListener>> iter = viewListeners.iterator();
            while (iter.hasNext()) {
                PluginEventListener l = iter.next().get();
                if (l == null) {
                    iter.remove();
                } else if (l.getClass() == view.getClass()) {
                    iter.remove();
                }
            }
            viewListeners.add(new WeakReference<>(view));
        }
    }

    /**
     *
     * @param event  event that occurred
     */
    public void dispatchEvent(final PluginEventListener.PluginEvent event) {
        synchronized (viewListeners) {
            for (WeakReference<PluginEventListener> ref : viewListeners) {
                final PluginEventListener listener = ref.get();
                // References already cleared are skipped here and removed at the next
                // registerView.
                if (listener == null) {
                    continue;
                }
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(event);
                    }
                });
            }
        }
    }


}
