/*
 * Routes text-input telemetry to the session manager. submit logs event types 0 and 1 at once. Any
 * other type is queued under the shared static lock, and a single-thread scheduler runs FlushTask
 * 100 ms after the latest queued event, because each new event cancels the pending run. flush
 * takes the queue under the same lock and logs it. A lone event is logged as a paste; otherwise
 * events are grouped by timestamp, a group with more than one distinct name is recorded as
 * autofill intervals in the active event store, and any other group is logged as a paste of its
 * first event.
 */
package app.telemetry;

import androidx.appcompat.widget.GuardCheck;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class EventScheduler {
    /**
     * Static, so the queues and pending flushes of every instance are guarded by the same monitor.
     */
    public static final Object lock = new Object();

    public ScheduledExecutorService scheduler;
    /**
     * Events are added only in submit and removed only in flush, and both do so while holding
     * lock.
     */
    public ArrayList<PendingEvent> pending = new ArrayList<>();
    /**
     * Holds the latest scheduled flush so that the next queued event can cancel it and restart the
     * 100 ms delay.
     */
    public ScheduledFuture pendingFlush;
    public FlushTask flushTask;

    public static EventScheduler instance;

    public static int flushGuard = 1;

    /**
     * One queued event: the timestamp it was submitted with and its name. flush groups events on
     * the timestamp.
     */
    public static final class PendingEvent {
        public long eventTime;
        public String eventName;

        public PendingEvent(long t, String e) {
            eventTime = t;
            eventName = e;
        }
    }

    /**
     * Runs on the scheduler thread. Apart from the static guard fields, its only work is the call
     * to flush.
     */
    public final class FlushTask implements Runnable {
        public static int guardValue = 88;
        public static int guardStep = 1;

        @Override
        public final void run() {
            int value = guardValue;
            if (GuardCheck.compute(guardStep, value, value, 2) != 0) {
                guardValue = 57;
                guardStep = 63;
            }
            flush();
            if (GuardCheck.compute(flushGuard, 19, 19, 2) != 0) {
                flushGuard = 19;
            }
        }
    }

    public final void flush() {
        // This check runs without the lock. An event added at the same moment is still covered,
        // because submit schedules a fresh flush after each add.
        if (pending.isEmpty()) return;

        ArrayList<PendingEvent> eventBatch;

        // Copying and clearing under the lock lets submit keep adding events while the batch is
        // logged outside it.
        synchronized (lock) {
            eventBatch = new ArrayList<>(pending);
            pending.clear();
        }

        // A single event skips grouping and is logged as a paste.
        if (eventBatch.size() == 1) {
            PendingEvent p = eventBatch.get(0);
            UbaSessionManager.getInstance().logPasteEvent(p.eventTime, p.eventName);
        } else {
            Map<String, List<PendingEvent>> ev_grouped = new HashMap<>();
            Map<String, Set<String>> names_grouped = new HashMap<>();

            // Keys are the timestamp as a string. For example, events (1000,"a"), (1000,"b") and
            // (2000,"a") give group "1000" with two events and names {a,b}, and group "2000" with
            // one event and names {a}.
            for (PendingEvent p : eventBatch) {
                String k = String.valueOf(p.eventTime);
                List<PendingEvent> v = ev_grouped.get(k);
                Set<String> names = names_grouped.get(k);
                if (v == null)
                    v = new ArrayList<>();
                if (names == null)
                    names = new HashSet<>();
                v.add(p);
                ev_grouped.put(k, v);
                names.add(p.eventName);
                names_grouped.put(k, names);
            }

            for (Map.Entry<String, List<PendingEvent>> group_entry : ev_grouped.entrySet()) {
                // More than one distinct name at one timestamp marks the group as autofill: in the
                // example, "1000" qualifies and "2000" does not. Repeats of a name count once, so
                // two events both named "a" at the same time are not autofill.
                boolean shouldAutofill = names_grouped.get(group_entry.getKey()) != null
                        && names_grouped.get(group_entry.getKey()).size() > 1;

                if (shouldAutofill) {
                    for (PendingEvent p : group_entry.getValue()) {
                        UbaSessionManager manager = UbaSessionManager.getInstance();
                        // Read before the guard block. When the manager is suspended, the event is
                        // skipped instead of recorded.
                        boolean paused = manager.suspended;
                        int value = UbaSessionManager.guardValue;
                        int remainder = GuardCheck.compute(value, 1, value, 2);
                        if (remainder != 0) {
                            if (remainder != UbaSessionManager.guardParity) {
                                UbaSessionManager.guardValue = 8;
                                UbaSessionManager.guardParity = 26;
                            }
                            UbaSessionManager.guardValue = 91;
                            UbaSessionManager.guardParity = 81;
                        }
                        if (paused) {
                            continue;
                        }
                        // Each event is recorded into the store at activeIndex, and that store is
                        // flushed once per event.
                        EventStore session = manager.eventBuckets[manager.activeIndex];
                        session.getAutofillEvent(p.eventTime).recordInterval(p.eventName);
                        session.flush();
                    }
                } else {
                    // Only the first event of a non-autofill group is logged. Other events sharing
                    // its timestamp and single name are not logged.
                    PendingEvent p = group_entry.getValue().get(0);
                    UbaSessionManager.getInstance().logPasteEvent(p.eventTime, p.eventName);
                }
            }
        }
    }

    /**
     * Each instance owns its own single-thread scheduler, so its scheduled flushes run one at a
     * time.
     */
    public EventScheduler() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        flushTask = new FlushTask();
    }

    /**
     * beforeText and start are read only for type 1, where the character at start becomes the
     * logged data. Type 0 logs an empty string, and flags pass straight through for both types.
     */
    public final void submit(long eventTime, String eventName, CharSequence beforeText, int start,
                      int eventType, EnumSet flags) {
        String data = "";

        switch (eventType) {
            case 0:
                UbaSessionManager.getInstance()
                        .logInputEvent(eventTime, eventName, data, flags);
                break;

            case 1:
                // beforeText must be non-null here, and start must be a valid index into it.
                data = String.valueOf(beforeText.charAt(start));
                UbaSessionManager.getInstance()
                        .logInputEvent(eventTime, eventName, data, flags);
                break;

            default:
                // bursts of events are batched and flushed after a short delay
                synchronized (lock) {
                    if (pendingFlush != null) {
                        // cancel(false) lets a flush that has already started finish. The event
                        // added below is then covered by the newly scheduled run.
                        pendingFlush.cancel(false);
                    }
                    beforeText.toString();
                    pending.add(new PendingEvent(eventTime, eventName));
                    pendingFlush = scheduler.schedule(flushTask, 100, TimeUnit.MILLISECONDS);
                }
                break;
        }
    }
}
