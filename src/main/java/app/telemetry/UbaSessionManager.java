/*
 * Records user-interaction telemetry (screen starts and ends, key input, pastes, taps, gestures,
 * clicks, device details and errors), buffers it, and posts it as JSON to a server URL read from
 * the application manifest. Writers always add to the bucket at activeIndex in a two-slot array of
 * EventStore buckets. A flush flips that index under lockSwap, waits on the bucket it left, and
 * moves its events into pendingEvents. A fixed-delay scheduler runs the flush every send interval,
 * and upload runs it on demand. Events older than clearEventsAfter are pruned, and events a send
 * does not accept are kept and retried on the next flush.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.WebView;
import android.widget.EditText;

import com.belnevio.uba.DataAbstraction;
import com.belnevio.uba.Payload;
import com.belnevio.uba.Uba;
import com.belnevio.uba.UbaUrlNotSetException;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the Uba interface. State is split between per-instance fields and static locks and
 * counters that all instances share.
 */
public final class UbaSessionManager implements Uba {

    /**
     * Returned by getInstance. The aggregating log methods read session ids from it, not from
     * this, when they create a new cached envelope.
     */
    public static UbaSessionManager instance;
    public static final Object lockInit;
    /**
     * Guards screenStart, screenEnd, setSessionId and the lazy creation of ubaId, so a screen
     * change never interleaves with a session id change.
     */
    public static final Object lockScreen;
    /**
     * Serializes flushes. flushAll holds it while calling flushPending, which takes it again; Java
     * monitors are reentrant, so that nested lock does not deadlock.
     */
    public static final Object lockFlush;
    /**
     * Taken both by enqueue and by each index flip, so an enqueued event cannot land in a bucket
     * after a flush has switched away from it.
     */
    public static final Object lockSwap;
    // state for the GuardCheck.compute parity checks of WebTokenCallback and EventScheduler
    public static int sCounter;
    public static int sFlag;
    public static int guardValue;
    public static int guardParity;
    public Context context;
    /**
     * Handle of the periodic refreshSession task. flushAll does nothing while it is null.
     */
    public ScheduledFuture flushFuture;
    public String serverUrl;
    public SharedPreferences sessionPrefs;
    public SharedPreferences idPrefs;
    /**
     * Set only through setSessionId; until then every envelope carries a null session id.
     */
    public String sessionId;
    /**
     * A random UUID made once per manager. Every envelope carries it as bundleSessionId.
     */
    public String ubaSessionId;
    /**
     * Volatile so the unlocked first check in getUbaId sees a value published by another thread.
     */
    public volatile String ubaId = null;
    /**
     * Makes the device session event go out only with the first screenStart of this manager.
     */
    public boolean firstScreen = true;
    /**
     * While true, the log methods return at once and enqueue drops events; flushPending still
     * prunes but does not send.
     */
    public boolean suspended = false;
    /**
     * Key of the view tag that resolveViewName prefers; each screenStart replaces it.
     */
    public Integer viewTagKey = null;
    /**
     * Milliseconds between periodic flushes; the manifest value, or 10000 by default.
     */
    public int sendInterval;
    /**
     * Maximum age in milliseconds an unsent event is kept; never less than twice sendInterval.
     */
    public int clearEventsAfter;
    /**
     * Always 0 or 1. Flushes flip it as (index + 1) % 2 under lockSwap.
     */
    public volatile int activeIndex = 0;
    public final EventStore[] eventBuckets = new EventStore[2];
    /**
     * Events drained from the buckets but not yet accepted by the server. flushPending replaces
     * the list with its pruned copy on each run.
     */
    public ArrayList pendingEvents = new ArrayList();

    @SuppressLint("ApplySharedPref")
    public UbaSessionManager(Context context) throws UbaUrlNotSetException, PackageManager.NameNotFoundException {
        this.context = context;

        // The package manager is obtained through a reflective lookup
        PackageManager packageManager;
        try {
            Method accessor = Class.forName(StringDecryptor.decode("", (char) (RotatingRng.nextInt() ^ 0x373f92bb), (char) (XorRng.nextInt() ^ 0xde1d090f), (char) (StateMixer.nextInt() ^ 0x10b13258)))
                    .getMethod(StringDecryptor.unmask("", (char) (SplitMixRng.nextInt() ^ 0x7c6a693c), (char) (StateMixer.nextInt() ^ 0x10b13251)));
            try {
                packageManager = (PackageManager) accessor.invoke(context, new Object[0]);
            } catch (InvocationTargetException exception) {
                // Unwraps the reflective call's wrapper, so the caller sees the exception the
                // invoked method threw.
                throw exception.getCause();
            }
        } catch (Throwable throwable) {
            // sneakyThrow lets any checked Throwable leave a constructor that does not declare it,
            // without wrapping.
            throw sneakyThrow(throwable);
        }
        // GET_META_DATA is needed for info.metaData to be filled; without it the bundle is null
        // and the constructor always throws.
        ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = info.metaData;
        // A missing bundle, a missing key and an empty string are all treated as "not set".
        if (bundle == null || bundle.getString("com.belnevio.uba.server_url") == null || bundle.getString("com.belnevio.uba.server_url").isEmpty()) {
            throw new UbaUrlNotSetException("UBA_URL_NOT_SET", "", "Uba URL not set. Please add Uba URL to the manifest.");
        }
        this.serverUrl = bundle.getString("com.belnevio.uba.server_url");
        this.sendInterval = bundle.getInt("com.belnevio.uba.send_interval", 10000);
        this.clearEventsAfter = bundle.getInt("com.belnevio.uba.clear_events_after", 1800000);
        // Raises the retention to two send intervals. Example: send_interval 10000 and
        // clear_events_after 15000 give clearEventsAfter 20000, so an unsent event survives at
        // least two send cycles before pruning.
        if (this.clearEventsAfter <= this.sendInterval * 2) {
            this.clearEventsAfter = this.sendInterval * 2;
        }
        // Both buckets must exist before any log call, since the log methods index the array
        // without null checks.
        for (int i = 0; i < this.eventBuckets.length; i++) {
            this.eventBuckets[i] = new EventStore();
        }
        this.sessionPrefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // Synchronously wipes every key in sessionPrefs, so page mappings left by an earlier
        // process are gone before the first screenStart writes new ones.
        this.sessionPrefs.edit().clear().commit();
        this.idPrefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        String uuid = UUID.randomUUID().toString();
        this.ubaSessionId = uuid;
        ScheduledThreadPoolExecutor dispatcherScheduler = new ScheduledThreadPoolExecutor(1);
        // Fixed delay means each run starts sendInterval after the previous one finishes, so a
        // slow send never overlaps the next. The first run comes one interval after construction.
        this.flushFuture = dispatcherScheduler.scheduleWithFixedDelay(this::refreshSession, this.sendInterval, this.sendInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Enqueues an APP_RESTORE event stamped with the restore time, then reports input methods and
     * orientation for the same page id.
     */
    public void logAppRestore(long pid) {
        if (this.suspended) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        PayloadEnvelope event = new PayloadEnvelope();
        event.setTimestamp(currentTime);
        event.setSessionId(this.sessionId);
        event.bundleSessionId = this.ubaSessionId;
        event.type = EventType.APP_RESTORE;
        event.setPid(pid);
        TimestampPayload2 timestamp = new TimestampPayload2();
        timestamp.time = currentTime;
        event.setPayload(timestamp);
        this.enqueue(event);
        InputMethodReporter.reportInputMethods(pid);
        ScreenTimer.reportOrientation();
    }

    /**
     * Gravity codes used in this class: 1 view walk, 2 serialization, 3 and 4 interrupted bucket
     * waits, 5 send failure, 6 screen scan, 9 orientation scheduling. Any exception while
     * recording is swallowed, so reporting an error never throws into the caller.
     */
    public void recordError(int gravity, String message) {
        if (this.suspended) {
            return;
        }
        try {
            EventStore bucket = this.eventBuckets[this.activeIndex];
            // The entry is filed under the current page id, as returned by getPageId.
            bucket.getErrorEvent(this.getPageId()).addEntry(gravity, message);
            synchronized (bucket) {
                bucket.gate.release();
            }
        } catch (Exception ex) {
            // Failures while recording an error are dropped
        }
    }

    /**
     * Looks up the long stored under pid, with the key built as text. Returns -1 when no such key
     * exists.
     */
    public long loadTimestamp(long pid) {
        SharedPreferences prefs = this.sessionPrefs;
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(pid);
        return prefs.getLong(sb.toString(), -1L);
    }

    @Override
    public long getPageId() {
        // Always keys on the main looper's thread id, whatever thread calls, so every caller sees
        // the same current page.
        long threadId = Looper.getMainLooper().getThread().getId();
        long pageId = loadTimestamp(threadId);
        return pageId;
    }

    @Override
    public String getSessionId() {
        return this.sessionId;
    }

    @Override
    public boolean getSuspended() {
        return this.suspended;
    }

    @Override
    public String getUbaSessionId() {
        return this.ubaSessionId;
    }

    /**
     * The keyText list is stored in the payload as given, so later changes to it by the caller
     * show in the event.
     */
    public void logKeyboardEvent(long pid, ArrayList keyText, String keyboardInfo) {
        if (this.suspended) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        PayloadEnvelope event = new PayloadEnvelope();
        event.setTimestamp(currentTime);
        event.setSessionId(this.sessionId);
        event.bundleSessionId = this.ubaSessionId;
        event.type = EventType.KEYBOARD_TYPE;
        event.setPid(pid);
        KeyListPayload keys = new KeyListPayload();
        keys.keys = keyText;
        keys.category = keyboardInfo;
        event.setPayload(keys);
        this.enqueue(event);
    }

    public void enqueue(PayloadEnvelope event) {
        if (this.suspended) {
            return;
        }
        synchronized (lockSwap) {
            // The index is read inside lockSwap; reading it outside could pick a bucket a flush
            // has just started draining.
            EventStore activeBucket = eventBuckets[activeIndex];
            activeBucket.addEvent(event);
        }
    }

    /**
     * Adds one input record to the per-pid KeyPressPayload of the active bucket, rather than
     * creating a new envelope per keystroke.
     */
    public void logInputEvent(long pid, String varName, String typeName, EnumSet<KeyPressPayload.InputFlag> flags) {
        if (this.suspended) {
            return;
        }
        EventStore bucket = this.eventBuckets[this.activeIndex];
        KeyPressPayload payload = bucket.getKeyPressEvent(pid);
        payload.record(varName, typeName, flags);
        bucket.gate.release();
    }

    /**
     * All pastes for one pid go into a single PASTE envelope cached in the bucket's
     * secondaryEvents. It is created on first use under the bucket monitor and pendingLock, then
     * filled under the static Analytics.lock, which all Analytics payloads share.
     */
    public void logPasteEvent(long pid, String key) {
        if (this.suspended) {
            return;
        }
        EventStore bucket = this.eventBuckets[this.activeIndex];
        Analytics payload;
        synchronized (bucket) {
            // Paired with the release at the end of the method. The lookup and create step runs
            // between the two.
            bucket.gate.acquire();
            synchronized (bucket.pendingLock) {
                PayloadEnvelope secondaryCacheEvent = (PayloadEnvelope) bucket.secondaryEvents.get(pid);
                if (secondaryCacheEvent == null) {
                    secondaryCacheEvent = new PayloadEnvelope();
                    long currentTime = System.currentTimeMillis();
                    secondaryCacheEvent.setTimestamp(currentTime);
                    secondaryCacheEvent.setSessionId(getInstance().getSessionId());
                    secondaryCacheEvent.bundleSessionId = getInstance().getUbaSessionId();
                    secondaryCacheEvent.type = EventType.PASTE;
                    secondaryCacheEvent.setPid(pid);
                    secondaryCacheEvent.setPayload(new Analytics());
                    bucket.secondaryEvents.put(pid, secondaryCacheEvent);
                }
                payload = (Analytics) secondaryCacheEvent.getPayload();
            }
        }

        // Times are stored relative to the first entry of the payload
        synchronized (Analytics.lock) {
            long currentTime = System.currentTimeMillis();
            // Example: a first paste at 1000 ms sets time to 1000 and stores offset 0; a paste at
            // 1750 ms then stores 750.
            if (payload.payloads.isEmpty()) {
                payload.time = currentTime;
            }
            long offset = currentTime - payload.time;
            // A new per-key Vector is put back into the map, so the first paste under a key
            // creates its entry.
            Vector times = (Vector) payload.payloads.get(key);
            if (times == null) {
                times = new Vector();
            }
            times.add(Long.valueOf(offset));
            payload.payloads.put(key, times);
            // Counts pastes across all keys of this payload.
            payload.count++;
        }

        synchronized (bucket) {
            bucket.gate.release();
        }
    }

    /**
     * Replaces the whole tag list of the thread's autofill event on each call, then flushes that
     * bucket.
     */
    public void logVisibleViews(ArrayList viewNames, long threadId) {
        if (this.suspended) {
            return;
        }
        EventStore bucket = this.eventBuckets[this.activeIndex];
        AutofillPayload payload = bucket.getAutofillEvent(threadId);
        payload.tags = new Vector(viewNames);
        bucket.flush();
    }

    /**
     * Aggregates clicks per thread into one BUTTON_CLICK envelope in tertiaryEvents, grouped by
     * the ip string. Each sample holds its time offset, phase and eventCount.
     */
    public void logButtonClick(int phase, int eventCount, long threadId, String ip) {
        if (this.suspended) {
            return;
        }
        EventStore bucket = this.eventBuckets[this.activeIndex];
        GroupedEventLog payload;
        synchronized (bucket) {
            bucket.gate.acquire();
            synchronized (bucket.sessionLock) {
                PayloadEnvelope tertiaryCacheEvent = (PayloadEnvelope) bucket.tertiaryEvents.get(threadId);
                if (tertiaryCacheEvent == null) {
                    tertiaryCacheEvent = new PayloadEnvelope();
                    long currentTime = System.currentTimeMillis();
                    tertiaryCacheEvent.setTimestamp(currentTime);
                    tertiaryCacheEvent.setSessionId(getInstance().getSessionId());
                    tertiaryCacheEvent.bundleSessionId = getInstance().getUbaSessionId();
                    tertiaryCacheEvent.type = EventType.BUTTON_CLICK;
                    tertiaryCacheEvent.setPid(threadId);
                    GroupedEventLog newPayload = new GroupedEventLog();
                    // Provisional only: the first sample overwrites it below, because groups is
                    // still empty.
                    newPayload.timestamp = System.currentTimeMillis();
                    tertiaryCacheEvent.setPayload(newPayload);
                    bucket.tertiaryEvents.put(threadId, tertiaryCacheEvent);
                }
                payload = (GroupedEventLog) tertiaryCacheEvent.getPayload();
            }
        }

        synchronized (GroupedEventLog.lock) {
            long currentTime = System.currentTimeMillis();
            if (payload.groups.isEmpty()) {
                payload.timestamp = currentTime;
            }
            // Example: the first click at 5000 ms stores offset 0; a click at 5320 ms stores 320.
            long offset = currentTime - payload.timestamp;
            Vector clicks = (Vector) payload.groups.get(ip);
            if (clicks == null) {
                clicks = new Vector();
            }
            clicks.add(new GroupedEventLog.Sample(offset, phase, eventCount));
            payload.groups.put(ip, clicks);
            payload.count++;
        }

        synchronized (bucket) {
            bucket.gate.release();
        }
    }

    /**
     * Aggregates strokes per pid into one GESTURE envelope in pendingEvents, keyed by action. The
     * passed GestureData is changed in place: its times become offsets.
     */
    public void logGestureEvent(long pid, String action, GestureData stroke) {
        if (this.suspended) {
            return;
        }
        EventStore bucket = this.eventBuckets[this.activeIndex];
        GesturePayload payload;
        synchronized (bucket) {
            bucket.gate.acquire();
            synchronized (bucket.payloadLock) {
                PayloadEnvelope pendingCacheEvent = (PayloadEnvelope) bucket.pendingEvents.get(pid);
                if (pendingCacheEvent == null) {
                    pendingCacheEvent = new PayloadEnvelope();
                    long currentTime = System.currentTimeMillis();
                    pendingCacheEvent.setTimestamp(currentTime);
                    pendingCacheEvent.setSessionId(getInstance().getSessionId());
                    pendingCacheEvent.bundleSessionId = getInstance().getUbaSessionId();
                    pendingCacheEvent.type = EventType.GESTURE;
                    pendingCacheEvent.setPid(pid);
                    GesturePayload newPayload = new GesturePayload();
                    newPayload.timestamp = System.currentTimeMillis();
                    pendingCacheEvent.setPayload(newPayload);
                    bucket.pendingEvents.put(pid, pendingCacheEvent);
                }
                payload = (GesturePayload) pendingCacheEvent.getPayload();
            }
        }

        // Stroke times are stored relative to the first stroke of the payload
        synchronized (GesturePayload.LOCK) {
            if (payload.entries.isEmpty()) {
                // The base is the first stroke's own start time, not the clock, unlike pastes and
                // clicks.
                payload.timestamp = stroke.startTime;
            }
            Vector strokes = (Vector) payload.entries.get(action);
            if (strokes == null) {
                strokes = new Vector();
            }
            long base = payload.timestamp;
            // Example: base 5000, stroke 5200 to 5400 gives 200 and 400. Math.abs makes a stroke
            // that starts before the base come out as a positive offset too.
            stroke.startTime = Math.abs(stroke.startTime - base);
            stroke.endTime = Math.abs(stroke.endTime - base);
            strokes.add(stroke);
            payload.entries.put(action, strokes);
            payload.count++;
        }

        synchronized (bucket) {
            bucket.gate.release();
        }
    }

    /**
     * Same per-pid aggregation as gestures, for TAP envelopes in deferredEvents, keyed by action.
     * The passed ProviderEvent is rebased in place.
     */
    public void logTapEvent(long pid, String action, boolean shouldForward, ProviderEvent event) {
        if (this.suspended) {
            return;
        }
        EventStore bucket = this.eventBuckets[this.activeIndex];
        OverlayPayload payload;
        synchronized (bucket) {
            bucket.gate.acquire();
            synchronized (bucket.flushLock) {
                PayloadEnvelope deferredCacheEvent = (PayloadEnvelope) bucket.deferredEvents.get(pid);
                if (deferredCacheEvent == null) {
                    deferredCacheEvent = new PayloadEnvelope();
                    long currentTime = System.currentTimeMillis();
                    deferredCacheEvent.setTimestamp(currentTime);
                    deferredCacheEvent.setSessionId(getInstance().getSessionId());
                    deferredCacheEvent.bundleSessionId = getInstance().getUbaSessionId();
                    deferredCacheEvent.type = EventType.TAP;
                    deferredCacheEvent.setPid(pid);
                    OverlayPayload newPayload = new OverlayPayload();
                    newPayload.timestamp = System.currentTimeMillis();
                    deferredCacheEvent.setPayload(newPayload);
                    bucket.deferredEvents.put(pid, deferredCacheEvent);
                }
                payload = (OverlayPayload) deferredCacheEvent.getPayload();
            }
        }

        // Tap times are stored relative to the first tap of the payload
        synchronized (OverlayPayload.lock) {
            if (payload.providerEvents.isEmpty()) {
                payload.timestamp = event.startTime;
            }
            Vector taps = (Vector) payload.providerEvents.get(action);
            if (taps == null) {
                taps = new Vector();
            }
            long base = payload.timestamp;
            event.startTime = Math.abs(event.startTime - base);
            event.endTime = Math.abs(event.endTime - base);
            taps.add(event);
            payload.providerEvents.put(action, taps);
            payload.count++;
        }
        // Set outside the lock on every tap, so the flag of the latest tap wins for the whole
        // payload.
        payload.overlayDetected = shouldForward;

        synchronized (bucket) {
            bucket.gate.release();
        }
    }

    /**
     * Drains both buckets, then lets flushPending drain once more and send. Example: starting at
     * index 0, the loop drains bucket 0 (index becomes 1), then bucket 1 (index becomes 0);
     * flushPending then drains bucket 0 again and leaves the index at 1.
     */
    public void flushAll() {
        synchronized (lockFlush) {
            if (this.flushFuture == null) {
                return;
            }
            for (int i = 0; i < 2; ++i) {
                // The bucket is captured before the flip, so new writes go to the other bucket
                // while this one is drained.
                EventStore bucket = eventBuckets[activeIndex];
                synchronized (lockSwap) {
                    this.activeIndex = ++this.activeIndex % 2;
                }
                try {
                    bucket.awaitReady();
                } catch (InterruptedException ex) {
                    // An interrupted wait is recorded, and the bucket is still drained.
                    this.recordError(4, ex.getMessage());
                }
                this.pendingEvents.addAll(bucket.getAllEvents());
                // Reset only after its events are copied, so nothing drained is lost.
                bucket.reset();
            }
            try {
                this.flushPending();
            } catch (Exception ex) {
                this.recordError(5, ex.getMessage());
            }
        }
    }

    /**
     * Drains one bucket, prunes pendingEvents by age, and sends what is left. The list is cleared
     * only when the server answers with a status below 300.
     */
    public void flushPending() {
        synchronized (lockFlush) {
            EventStore bucket = eventBuckets[activeIndex];
            synchronized (lockSwap) {
                this.activeIndex = ++this.activeIndex % 2;
            }
            try {
                bucket.awaitReady();
            } catch (InterruptedException ex) {
                this.recordError(3, ex.getMessage());
            }

            Vector addedEvents = bucket.getAllEvents();
            this.pendingEvents.addAll(addedEvents);
            bucket.reset();
            // With nothing pending, no request is made.
            if (!this.pendingEvents.isEmpty()) {
                ArrayList filteredEvents = new ArrayList();
                long currentTime = System.currentTimeMillis();
                Iterator iterator = this.pendingEvents.iterator();
                while (iterator.hasNext()) {
                    PayloadEnvelope event = (PayloadEnvelope) iterator.next();
                    long eventTime = event.timestamp;
                    // Keeps events no older than clearEventsAfter. Example: with 1800000, an event
                    // 1800000 ms old is kept and one 1800001 ms old is dropped.
                    if (currentTime - eventTime <= this.clearEventsAfter) {
                        filteredEvents.add(event);
                    }
                }
                this.pendingEvents = filteredEvents;
                // Pruning still happens while suspended, so the backlog stays bounded even though
                // nothing is sent.
                if (this.suspended) {
                    return;
                }
                String serialized = this.serializePayloads(filteredEvents);
                Integer resp = DataAbstraction.sendUbaObject(DataAbstraction.generate(serialized), this.serverUrl);
                // A null response or a status of 300 or more keeps the events for the next cycle,
                // until age pruning drops them. Example: 200 clears the list, 500 keeps it.
                if (resp != null && resp < 300) {
                    this.pendingEvents.clear();
                }
            }
        }
    }

    /**
     * Walks the view tree depth-first and wires every leaf view. ViewGroups themselves get no
     * delegate. Names of wired EditTexts that already hold text are added to textViews.
     */
    public void collectTextFields(ViewGroup parent, long pid, ArrayList textViews) {
        if (parent == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            try {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    // An exception deeper down is caught in that recursive call and stops only the
                    // rest of that subgroup; this level goes on with its next child.
                    this.collectTextFields((ViewGroup) child, pid, textViews);
                } else {
                    boolean isSetTouchDelegate = false;
                    // Views that already carry our delegate are not wired again
                    if (!(child.getTouchDelegate() instanceof ExpandedTouchDelegate)) {
                        child.setTouchDelegate(new ExpandedTouchDelegate(child, pid));
                        isSetTouchDelegate = true;
                    }
                    // Only views wired in this pass get a TextChangeListener, so scanning the same
                    // screen again does not stack listeners.
                    if (isSetTouchDelegate && child instanceof EditText) {
                        EditText editText = (EditText) child;
                        TextChangeListener textChangeListener = new TextChangeListener(child, pid);
                        // Fields that are already filled are reported, since no text change will
                        // fire for them.
                        if (editText.getText().length() > 0) {
                            WeakReference<View> viewRef = textChangeListener.view;
                            String viewName = this.resolveViewName(viewRef);
                            textViews.add(viewName);
                        }
                        editText.addTextChangedListener(textChangeListener);
                    }
                }
            } catch (Exception ex) {
                this.recordError(1, ex.getMessage());
                // Stops walking the remaining children of this group after recording error 1.
                return;
            }
        }
    }

    public void captureScreenViews(long pid, Activity activity, View rootView) {
        try {
            ArrayList interactiveViews = new ArrayList();
            ViewGroup decor = null;
            if (rootView == null) {
                // Without an explicit root the whole window is scanned. A root that is not a
                // ViewGroup fails the cast and is recorded as error 6.
                decor = (ViewGroup) activity.getWindow().getDecorView();
            } else {
                decor = (ViewGroup) rootView;
            }
            this.collectTextFields(decor, pid, interactiveViews);
            // The visible-views event is logged only when at least one pre-filled field was found.
            if (interactiveViews.size() > 0) {
                this.logVisibleViews(interactiveViews, pid);
            }
        } catch (Exception ex) {
            this.recordError(6, ex.getMessage());
        }
    }

    /**
     * Wraps the events in an EventBatch with the persistent ubaId and the send time. On
     * IOException it records error 2 and returns the text written so far.
     */
    public String serializePayloads(ArrayList events) {
        StringWriter stringWriter = new StringWriter();
        JsonWriter opaqueWriter = new JsonWriter(stringWriter);
        try {
            EventBatch batch = new EventBatch();
            batch.events = events;
            batch.userToken = this.getUbaId();
            batch.timestamp = System.currentTimeMillis();
            batch.writeTo(opaqueWriter);
        } catch (IOException ex) {
            this.recordError(2, ex.getMessage());
        }
        return stringWriter.toString();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void screenStart(Activity targetActivity, String description, Integer labelKey) {
        // Passing null makes the view scan start from the activity's decor view.
        this.screenStart(targetActivity, null, description, labelKey);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void screenStart(Activity targetActivity, View sourceView, String description,
                            Integer labelKey) {

        synchronized (lockScreen) {
            if (targetActivity == null) return;

            long currentTime = System.currentTimeMillis();
            long threadId = Looper.getMainLooper().getThread().getId();
            // Page ids are random, not sequential; getPageId and screenEnd find them again through
            // the keys stored below.
            long pageId = this.randomLargeLong();

            this.viewTagKey = labelKey;

            // Loads ubaId off the calling thread. While ubaId is still null, that thread blocks on
            // lockScreen, which is held here, so it finishes only after this block exits.
            Executors.newSingleThreadExecutor().execute(this::getUbaId);

            // Save the start time of the screen
            this.sessionPrefs.edit()
                    .putLong(String.valueOf(pageId), currentTime)
                    .putLong(targetActivity.getClass().getName() + threadId, pageId)
                    .putLong(String.valueOf(threadId), pageId)
                    .commit();

            //Log the screen start time
            if (!this.suspended) {
                PayloadEnvelope screenEvent = new PayloadEnvelope();
                screenEvent.setTimestamp(currentTime);
                screenEvent.setSessionId(this.sessionId);
                screenEvent.bundleSessionId = this.ubaSessionId;
                screenEvent.type = EventType.SCREEN_START;
                screenEvent.setPid(pageId);
                TitledTimePayload titledTimestamp = new TitledTimePayload(description, currentTime);
                screenEvent.setPayload(titledTimestamp);
                this.enqueue(screenEvent);
            }

            // The device session event uses the page id of the first screen.
            if (this.firstScreen) {
                this.firstScreen = false;
                this.logDeviceSession(pageId, targetActivity);
            }
            // Runs even while suspended, so views are still wired with delegates and listeners.
            this.captureScreenViews(pageId, targetActivity, sourceView);
        }
    }

    @Override
    public void screenEnd(Activity targetActivity) {
        synchronized (lockScreen) {
            if (targetActivity == null) return;

            long currentTime = System.currentTimeMillis();
            long threadId = Looper.getMainLooper().getThread().getId();
            String taskName = targetActivity.getClass().getName() + threadId;
            long pageId = this.sessionPrefs.getLong(taskName, 0);
            if (pageId == 0) return;
            // A missing start time defaults to now, which gives a duration of 0.
            long startTime = this.sessionPrefs.getLong(String.valueOf(pageId), currentTime);

            // Clean the screen start time
            this.sessionPrefs.edit()
                    .remove(taskName)
                    .remove(String.valueOf(pageId))
                    .apply();

            // Log how long the screen was shown
            long duration = currentTime - startTime;

            if (!this.suspended) {
                PayloadEnvelope event = new PayloadEnvelope();
                event.setTimestamp(currentTime);
                event.setSessionId(this.sessionId);
                event.bundleSessionId = this.ubaSessionId;
                event.type = EventType.SCREEN_END;
                event.setPid(pageId);
                TimestampPayload3 durationData = new TimestampPayload3(duration);
                event.setPayload(durationData);
                this.enqueue(event);
            }
        }
    }

    @Override
    public void logEvent(Payload payload) {
        if (this.suspended) {
            return;
        }
        if (payload == null) {
            return;
        }
        EventType type = (EventType) EventType.byPayloadClass.get(payload.getClass());
        if (type == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (payload instanceof TimedPayload) {
            ((TimedPayload) payload).setTimestamp(currentTime);
        }
        // A page id of -1 is used when no screen has been started.
        long pageId = this.loadTimestamp(Looper.getMainLooper().getThread().getId());
        PayloadEnvelope event = new PayloadEnvelope();
        event.setTimestamp(currentTime);
        event.setSessionId(this.sessionId);
        event.bundleSessionId = this.ubaSessionId;
        event.type = type;
        event.setPid(pageId);
        event.setPayload(payload);
        // Marks the envelope as coming through this public call rather than from internal
        // tracking.
        event.userFlag = true;
        this.enqueue(event);
    }

    /**
     * Sends one SESSION event with window size and device details, then starts orientation
     * tracking for the activity.
     */
    public void logDeviceSession(long pid, Activity activity) {
        int width = 0;
        int height = 0;

        int osVersion = Build.VERSION.SDK_INT;
        String platform = Build.VERSION.SECURITY_PATCH;
        // Screen size without the system bars; a size that cannot be read stays 0
        if (osVersion >= 30) {
            try {
                WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                WindowInsets windowInsets = windowMetrics.getWindowInsets();
                Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                Rect bounds = windowMetrics.getBounds();
                width = bounds.width() - insets.left - insets.right;
            } catch (Exception ex) {
                width = 0;
            }
        } else {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
            } catch (Exception ex) {
                width = 0;
            }
        }
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                WindowInsets windowInsets = windowMetrics.getWindowInsets();
                Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                Rect bounds = windowMetrics.getBounds();
                // Example: bounds height 2400 minus a top inset of 80 and a bottom inset of 48
                // gives 2272.
                height = bounds.height() - insets.top - insets.bottom;
            } catch (Exception ex) {
                // height stays 0
            }
        } else {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
            } catch (Exception ex) {
                // height stays 0
            }
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String osStringVersion = String.valueOf(osVersion);
        String platformStringVersion = Build.ID;
        if (!this.suspended) {
            PayloadEnvelope event = new PayloadEnvelope();
            event.setTimestamp(System.currentTimeMillis());
            event.setSessionId(this.sessionId);
            event.bundleSessionId = this.ubaSessionId;
            event.type = EventType.SESSION;
            event.setPid(pid);
            // Field names do not match their sources: brand goes into browser, the security patch
            // string into platform, and the build id into bundleId.
            DeviceInfoHolder device = new DeviceInfoHolder();
            device.width = width;
            device.height = height;
            device.manufacturer = manufacturer;
            device.model = model;
            device.browser = brand;
            String os = "Android";
            device.os = os;
            device.osVersion = osStringVersion;
            device.platform = platform;
            device.bundleId = platformStringVersion;
            event.setPayload(device);
            this.enqueue(event);
        }
        InputMethodReporter.reportInputMethods(pid);
        synchronized (ScreenTimer.lock) {
            try {
                // Always points the watcher at the newest activity, even when the watcher is
                // already running.
                ScreenTimer.currentActivity = new WeakReference<>(activity);
                ScheduledThreadPoolExecutor scheduler = ScreenTimer.executor;
                // getTaskCount counts tasks ever scheduled on the executor, so the watcher is
                // scheduled only the first time; later calls only swap the activity.
                if (scheduler.getTaskCount() < 1L) {
                    // The baseline orientation is taken before the watcher starts, so its first
                    // run has something to compare against.
                    ScreenTimer.orientation = activity.getResources().getConfiguration().orientation;
                    scheduler.scheduleAtFixedRate(ScreenTimer.orientationWatcher, 1000, 1000, TimeUnit.MILLISECONDS);
                }
            } catch (Exception ex) {
                UbaSessionManager.getInstance().recordError(9, ex.getMessage());
            }
        }
        ScreenTimer.reportOrientation();
    }

    @Override
    public String getUbaId() {
        if (this.idPrefs == null) return null;

        if (this.ubaId == null) {
            synchronized (lockScreen) {
                if (this.ubaId == null) {
                    this.ubaId = this.idPrefs.getString("", null);
                    if (this.ubaId == null) {
                        this.ubaId = UUID.randomUUID().toString();
                        // The stored id is reused on later launches for as long as the preference
                        // remains.
                        this.idPrefs.edit().putString("", this.ubaId).apply();
                    }
                }
            }
        }
        return this.ubaId;
    }

    @Override
    public long randomLargeLong() {
        // Math.random returns a value in [0, 1), so the floored result is never negative and stays
        // below the multiplier.
        long value = (long) Math.floor(Math.random() * 9.007199254740991E15);
        return value;
    }

    @Override
    public void setSuspended(boolean value) {
        // A plain write with no lock; the log methods read the field without locking as well.
        this.suspended = value;
    }

    @Override
    public void setSessionId(String value) {
        synchronized (lockScreen) {
            this.sessionId = value;
        }
    }

    @Override
    public void upload() {
        // Runs the full two-bucket drain at once, outside the schedule.
        this.flushAll();
    }

    /**
     * The periodic send: what the send interval schedules. A failure is recorded, as flushAll
     * does, so that one failed send does not cancel the later ones.
     */
    public void refreshSession() {
        try {
            this.flushPending();
        } catch (Exception ex) {
            this.recordError(5, ex.getMessage());
        }
    }

    public static UbaSessionManager getInstance() {
        return instance;
    }

    /**
     * Prefers a String tag under viewTagKey. Otherwise it uses the resource name of the view id,
     * and it returns "" when the view is gone or the lookup throws.
     */
    public synchronized String resolveViewName(WeakReference<View> viewRef) {
        String viewName = "";
        if (viewRef != null) {
            View targetView = viewRef.get();
            if (targetView != null) {
                Object tagValue = null;
                Integer tagKey = this.viewTagKey;
                if (tagKey != null) {
                    tagValue = targetView.getTag(tagKey.intValue());
                }
                if (tagValue instanceof String) {
                    viewName = (String) tagValue;
                } else {
                    try {
                        viewName = targetView.getResources().getResourceName(targetView.getId());
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return viewName;
    }

    @Override
    public void syncWebView(WebView webview) {
        if (webview != null) {
            webview.evaluateJavascript("window._bcn.getToken();", new WebTokenCallback(this));
        }
    }

    static {
        lockInit = new Object();
        lockScreen = new Object();
        lockFlush = new Object();
        lockSwap = new Object();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The declared
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
