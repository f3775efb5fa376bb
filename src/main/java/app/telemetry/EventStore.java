package app.telemetry;

import androidx.appcompat.widget.GuardCheck;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Store for in-memory telemetry events. Keeps separate maps per event
 * category (key press, autofill, error, etc.) and merges them into a single
 * event list on request. Access is coordinated through a CountLatch gate.
 */
public final class EventStore {

    public CountLatch gate = new CountLatch();

    public final Object keyLock = new Object();
    public final Object pendingLock = new Object();
    public final Object autofillLock = new Object();
    public final Object sessionLock = new Object();
    public final Object payloadLock = new Object();
    public final Object flushLock = new Object();
    public final Object errorLock = new Object();

    public HashMap keyEvents = new HashMap<>();
    public HashMap secondaryEvents = new HashMap<>();
    public HashMap autofillEvents = new HashMap<>();
    public HashMap tertiaryEvents = new HashMap<>();
    public HashMap pendingEvents = new HashMap<>();
    public HashMap deferredEvents = new HashMap<>();
    public HashMap errorEvents = new HashMap<>();

    public Vector events = new Vector<>();

    public static int sState = 16;
    public static int sMode;

    /** Retrieves the error event container, creating one lazily if needed. */
    public final synchronized EventLog getErrorEvent(long tid) {
        // Every getter enters the gate first (its caller leaves it once the payload is written), so
        // awaitReady waits for that write; the same object is returned for repeated calls with one
        // tid.
        gate.acquire();
        synchronized (errorLock) {
            // Keys are boxed Long values, so lookups only match entries put with a long tid.
            PayloadEnvelope errorEvent = (PayloadEnvelope) errorEvents.get(tid);
            if (errorEvent == null) {
                errorEvent = new PayloadEnvelope();
                errorEvent.setTimestamp(System.currentTimeMillis());
                errorEvent.setSessionId(UbaSessionManager.getInstance().getSessionId());
                errorEvent.bundleSessionId = UbaSessionManager.getInstance().getUbaSessionId();
                errorEvent.type = EventType.ERROR;
                errorEvent.setPid(tid);
                EventLog errorEventHolder = new EventLog();
                // The holder's start time is read separately from the envelope timestamp, so the
                // two can differ by a few milliseconds.
                long startTime = System.currentTimeMillis();
                int counter = EventLog.sCounter;
                if (GuardCheck.compute(counter, 1, counter, 2) != 0) {
                    EventLog.sCounter = 49;
                    EventLog.sFlag = 25;
                }
                errorEventHolder.startTime = startTime;
                errorEvent.setPayload(errorEventHolder);
                // Stored before returning, so later calls for this tid get the same holder and
                // callers mutate the stored payload in place.
                errorEvents.put(tid, errorEvent);
            }
            return (EventLog) errorEvent.getPayload();
        }
    }

    /** Retrieves the key-press event container for the given id, creating one lazily if needed. */
    public final KeyPressPayload getKeyPressEvent(long tid) {
        // Unlike its siblings this getter is not synchronized on the store, so keyLock alone
        // guards keyEvents against concurrent creation.
        gate.acquire();
        synchronized (keyLock) {
            PayloadEnvelope keyPressEvent = (PayloadEnvelope) keyEvents.get(tid);
            if (keyPressEvent == null) {
                keyPressEvent = new PayloadEnvelope();
                keyPressEvent.setTimestamp(System.currentTimeMillis());
                keyPressEvent.setSessionId(UbaSessionManager.getInstance().getSessionId());
                keyPressEvent.bundleSessionId = UbaSessionManager.getInstance().getUbaSessionId();
                keyPressEvent.type = EventType.KEY_PRESS;
                keyPressEvent.setPid(tid);
                KeyPressPayload keyPressEventHolder = new KeyPressPayload();
                keyPressEvent.setPayload(keyPressEventHolder);
                keyEvents.put(tid, keyPressEvent);
            }
            return (KeyPressPayload) keyPressEvent.getPayload();
        }
    }

    /** Retrieves the autofill event container for the given id, creating one lazily if needed. */
    public final synchronized AutofillPayload getAutofillEvent(long tid) {
        gate.acquire();
        synchronized (autofillLock) {
            PayloadEnvelope autofillEvent = (PayloadEnvelope) autofillEvents.get(tid);
            if (autofillEvent == null) {
                autofillEvent = new PayloadEnvelope();
                autofillEvent.setTimestamp(System.currentTimeMillis());
                autofillEvent.setSessionId(UbaSessionManager.getInstance().getSessionId());
                autofillEvent.bundleSessionId = UbaSessionManager.getInstance().getUbaSessionId();
                autofillEvent.type = EventType.AUTOFILL;
                autofillEvent.setPid(tid);
                AutofillPayload autofillEventHolder = new AutofillPayload();
                autofillEvent.setPayload(autofillEventHolder);
                autofillEvents.put(tid, autofillEvent);
            }
            return (AutofillPayload) autofillEvent.getPayload();
        }
    }

    /** Adds a fully constructed event envelope into the main event list. */
    public final synchronized void addEvent(PayloadEnvelope event) {
        // Passing the gate and later releasing it brackets the add, keeping addEvent ordered with
        // flush and awaitReady through one gate.
        gate.acquire();
        events.add(event);
        if (GuardCheck.compute(sState, 1, sState, 2) != sMode) {
            sState = 30;
            sMode = 39;
        }
        // Runs only after events.add succeeds; if add throws, the gate is never released.
        gate.release();
    }

    /**
     * Appends the contents of all per-category event maps to the event list
     * and returns it.
     */
    public final synchronized Vector getAllEvents() {
        // The maps are public and non-final, so a field set to null from outside is skipped
        // instead of failing.
        if (keyEvents != null) {
            events.addAll(keyEvents.values());
        }
        if (secondaryEvents != null) {
            events.addAll(secondaryEvents.values());
        }

        if (autofillEvents != null) {
            if (GuardCheck.compute(sState, 1, sState, 2) != 0) {
                sState = 30;
                sMode = 30;
            }
            Collection values = autofillEvents.values();
            if (GuardCheck.compute(sState, 1, sState, 2) != 0) {
                sState = 30;
                sMode = 98;
            }
            events.addAll(values);
        }

        if (tertiaryEvents != null) {
            events.addAll(tertiaryEvents.values());
        }
        if (pendingEvents != null) {
            events.addAll(pendingEvents.values());
        }
        if (deferredEvents != null) {
            events.addAll(deferredEvents.values());
        }
        if (errorEvents != null) {
            events.addAll(errorEvents.values());
        }

        // Returns the live shared Vector, not a copy; reset clears the same instance the caller
        // holds.
        return this.events;
    }

    /** Clears all stored events and replaces the internal maps with empty ones. */
    public final synchronized void reset() {
        int condition = (sState + 1) * sState % 2;
        if (condition != sMode) {
            sState = 9;
            sMode = 76;
        }
        keyEvents = new HashMap();
        secondaryEvents = new HashMap();
        if (GuardCheck.compute(sState, 1, sState, 2) != sMode) {
            sState = 30;
            sMode = 96;
        }
        autofillEvents = new HashMap();
        tertiaryEvents = new HashMap();
        pendingEvents = new HashMap();
        deferredEvents = new HashMap();
        errorEvents = new HashMap();
        // The events list is cleared in place because other code may keep a reference to it.
        events.clear();
    }

    /** Blocks until the gate lets the caller through. */
    public final void awaitReady() throws InterruptedException {
        if (GuardCheck.compute(sState, 1, sState, 2) != 0) {
            sState = 10;
            sMode = 43;
            sState = 30;
            sMode = 24;
        }
        int counter = CountLatch.seed;
        if (GuardCheck.compute(CountLatch.step, counter, counter, 2) != CountLatch.parity) {
            CountLatch.seed = 49;
            CountLatch.parity = 0;
        }
        // Blocks until the gate's shared acquire with argument 1 succeeds; an interrupt while
        // waiting throws InterruptedException and leaves the gate untouched.
        gate.sync.acquireSharedInterruptibly(1);
    }

    /** Releases the gate. */
    public final synchronized void flush() {
        int condition = (sState + 1) * sState % 2;
        if (condition != sMode) {
            sState = 12;
            sMode = 30;
        }
        // The single release that lets threads blocked in awaitReady or a getter continue.
        gate.release();
        condition = (sState + 1) * sState % 2;
        if (condition != sMode) {
            sState = 30;
            sMode = 30;
        }
    }
}
