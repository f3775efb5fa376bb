/*
 * Abstract base for a back-press callback: it holds an enabled flag set at construction, a
 * thread-safe list of Cancellable entries and an optional Boolean consumer, and subclasses supply
 * handleOnBackPressed.
 */
package androidx.activity;

import java.util.concurrent.CopyOnWriteArrayList;

import androidx.core.util.Consumer;

public abstract class i_2 {
    /**
     * Copy-on-write, so iterating the list stays valid while entries are added or removed
     * concurrently.
     */
    public CopyOnWriteArrayList<Cancellable> callbacks = new CopyOnWriteArrayList<>();
    public Consumer<Boolean> enabledConsumer;
    public boolean enabled;

    public abstract void handleOnBackPressed();

    public i_2(boolean enabled) {
        this.enabled = enabled;
    }
}
