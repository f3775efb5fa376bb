package com.obrito.plugin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Basic event dispatcher.
 * Can have any number of listeners that receive an event and an optional argument.
 */
public class EventDispatcher<E> {

	public interface Listener<T> {
		void onEvent(T event, Object[] args);
	}


	/**
	 * Weak references keep a registered listener from being held alive by the dispatcher.
	 * Collected entries are pruned on dispatch and on add.
	 */
	public final List<WeakReference<Listener<E>>> listeners = new ArrayList<>();
	public final boolean asyncDispatch;



	/**
	 * @param asyncDispatch set true to post each event with a 10 ms delay,
	 *                      false to hand it to the executor right away
	 */
	public EventDispatcher(boolean asyncDispatch) {
		this.asyncDispatch = asyncDispatch;
	}

	/**
	 * Wraps the single argument in a one-element array, even when it is null.
	 */
	public void dispatch(final E event, final Object eventArg) {
		dispatchWithArgs(event, new Object[]{eventArg});
	}

	/**
	 * Each listener runs later, on the main handler or the SDK executor, not inside this call.
	 * Listeners added after the loop do not receive this event.
	 */
	public void dispatchWithArgs(final E event, final Object[] eventArgs)
	{
		synchronized (listeners) {
			Iterator<WeakReference<Listener<E>>> iter = listeners.iterator();
			while (iter.hasNext()) {
				final Listener<E> listener = iter.next().get();
				if (listener == null) {
					// Remove dead listener
					iter.remove();
					continue;
				}
				Runnable r = new Runnable() {
					@Override
					public void run() {
						listener.onEvent(event, eventArgs);
					}
				};
				if (asyncDispatch) {
					MainThread.postDelayed(r, 10L);
				}
				else {
					ShopperSdk.execute(r);
				}
			}
		}
	}

	/**
	 * At most one listener per concrete class is kept, so a new instance of a class replaces any
	 * earlier one.
	 */
	public void addListener(Listener<E> listener) {
		if (listener == null) return;
		synchronized (listeners) {
			Iterator<WeakReference<Listener<E>>> iter = listeners.iterator();
			// Clean up dead listeners and remove any dups
			while (iter.hasNext()) {
				Listener<E> registeredListener = iter.next().get();
				if (registeredListener == null) {
					// Remove dead listener
					iter.remove();
				}
				else if (registeredListener.getClass() == listener.getClass()) {
					// Same class - remove (will add this one later)
					iter.remove();
				}
			}
			listeners.add(new WeakReference<>(listener));
		}
	}
}
