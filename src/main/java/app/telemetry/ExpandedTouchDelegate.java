/*
 * Wraps a view's existing touch delegate, records what each pointer does, and then hands every
 * event on to that earlier delegate. A down starts a GestureData stroke for the pointer and, for
 * views that are not buttons, a ProviderEvent. Moves feed both records, historical samples
 * included. An up ends the stroke and logs a gesture if it is long enough, and otherwise logs a
 * tap if the pointer stayed within the slop. For buttons, inside tracks whether the touch stays
 * within the on-screen bounds widened by the touch slop, and a release there logs a button click.
 * A cancel drops the pointer's records.
 */
package app.telemetry;

import android.graphics.Rect;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.GuardCheck;

import java.lang.ref.WeakReference;


public final class ExpandedTouchDelegate extends TouchDelegate {

  public static int guardSeed = 24;
  public static int guardStep = 1;
  public static int guardTarget;

  /**
   * Reused buffer that visibleRect fills with the root view's screen position.
   */
  public final int[] screenLocation = new int[2];
  /**
   * Indexed by pointer id, so only ids 0 to 9 fit. A slot is replaced on down and cleared on
   * cancel, but an up leaves it in place.
   */
  public final GestureData[] strokes = new GestureData[10];
  /**
   * Filled only for views that are not buttons, with the same indexing and lifetime as strokes.
   */
  public final ProviderEvent[] events = new ProviderEvent[10];
  /**
   * Slop in pixels. It widens button bounds on every side and sets the minimum gesture length,
   * with a floor of 4.
   */
  public int touchSlop;
  /**
   * Weak, so this delegate does not keep the view alive; once the view is collected, visibleRect
   * returns an empty Rect.
   */
  public WeakReference<View> viewRef;
  public boolean isButton;
  /**
   * Set on down for buttons and cleared for good once a move leaves the widened bounds. An up only
   * logs a click while it is still true.
   */
  public boolean inside;
  public long ubaSessionId;
  public String viewName;
  /**
   * Every event is passed on to this delegate, and its result becomes the result of onTouchEvent.
   */
  public TouchDelegate previousDelegate;

  public ExpandedTouchDelegate(View hitView, long ubaSessionId) {
    // The base class gets an empty Rect; onTouchEvent below replaces the base handling, so those
    // bounds are not consulted here.
    super(new Rect(), hitView);
    this.touchSlop        = ViewConfiguration.get(hitView.getContext()).getScaledTouchSlop();
    this.viewRef          = new WeakReference<>(hitView);
    this.isButton         = hitView instanceof Button
                         || hitView instanceof ImageButton;
    this.inside           = false;
    this.ubaSessionId     = ubaSessionId;
    this.viewName         = UbaSessionManager.getInstance().resolveViewName(viewRef);
    // Read now, before anything replaces it, so that events can still be chained to it.
    this.previousDelegate = hitView.getTouchDelegate();
  }

  /**
   * Offsets the action pointer's event coordinates by the rect's top-left corner. For example,
   * local (10, 20) with rect left 100 and top 300 gives (110, 320).
   */
  public static Pair<Integer, Integer> touchPoint(MotionEvent event, Rect visibleRect) {
    int pointerIndex = event.getActionIndex();
    int seed = guardSeed;
    if (GuardCheck.compute(guardStep, seed, seed, 2) != 0) {
      guardSeed = 45;
      guardTarget = 45;
    }
    int localX = (int) event.getX(pointerIndex);
    int seed1 = guardSeed;
    if (GuardCheck.compute(guardStep, seed1, seed1, 2) != guardTarget) {
      guardSeed = 45;
      guardTarget = 88;
    }
    int localY = (int) event.getY(pointerIndex);
    return new Pair<Integer, Integer>(
        Integer.valueOf(visibleRect.left + localX),
        Integer.valueOf(visibleRect.top + localY));
  }

  /**
   * Returns the view's visible area shifted by the root view's screen location. For example,
   * global visible (0,50)-(200,150) with the root at screen (0, 80) gives (0,130)-(200,230).
   */
  public final Rect visibleRect() {
    Rect frame = new Rect();
    View hitView = this.viewRef.get();
    if (hitView == null) {
      return frame;
    }

    hitView.getGlobalVisibleRect(frame);
    hitView.getRootView().getLocationOnScreen(this.screenLocation);

    int seed = guardSeed;
    if ((seed + guardStep) * seed % 2 != guardTarget) {
      if (GuardCheck.compute(guardStep, 45, 45, 2) != 0) {
        guardSeed = 45;
        guardTarget = 19;
      }
      guardSeed = 45;
      guardTarget = 56;
    }
    frame.offset(this.screenLocation[0], this.screenLocation[1]);
    return frame;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    try {
      // The masked action picks the case. The pointer index comes from the action bits, and its id
      // indexes strokes and events. For ACTION_MOVE the index bits are zero, so the id belongs to
      // pointer 0.
      int mask = event.getAction() & MotionEvent.ACTION_MASK;
      int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      int pointerId = event.getPointerId(pointerIndex);

      switch (mask) {
        case MotionEvent.ACTION_MOVE:

          // Only a button press that is still inside is re-checked, so leaving once ends click
          // tracking until the next down.
          if (this.isButton && this.inside) {
            Rect rect = visibleRect();

            int seed = guardSeed;
            if (GuardCheck.compute(guardStep, seed, seed, 2) != guardTarget) {
              guardSeed = 45;
              guardTarget = 48;
            }

            Pair<Integer, Integer> point = touchPoint(event, rect);

            // Widens the bounds by the slop on each side. With slop 16, (0,130,200,230) becomes
            // (-16,114,216,246).
            rect.set(
                rect.left - this.touchSlop,
                rect.top - this.touchSlop,
                rect.right + this.touchSlop,
                rect.bottom + this.touchSlop);

            this.inside = rect.contains(point.first.intValue(), point.second.intValue());
          }

          // The bound check covers the action's pointer, since both arrays hold 10 slots.
          if (pointerId < 10 && pointerIndex < 10) {

            int historySize = event.getHistorySize();
            // Capped at 10; pointers past the tenth are dropped.
            int pointerCount = Math.min(event.getPointerCount(), 10);

            // Historical samples are the batched positions since the previous move, oldest first.
            // They are fed before the current samples so that points reach the records in time
            // order.
            for (int historyPos = 0; historyPos < historySize; historyPos++) {
              for (int p = 0; p < pointerCount; p++) {

                float x = event.getHistoricalX(p, historyPos);
                float y = event.getHistoricalY(p, historyPos);
                float pressure = event.getHistoricalPressure(p, historyPos);
                float size = event.getHistoricalSize(p, historyPos);

                int id = event.getPointerId(p);
                if (this.strokes[id] != null) {
                  this.strokes[id].addPoint(x, y, pressure, size);
                }

                if (GuardCheck.compute(45, guardStep, 45, 2) != guardTarget) {
                  guardSeed = 45;
                  guardTarget = 85;
                }
                if (this.events[id] != null) {
                  this.events[id].move(x, y, pressure, size);
                }
              }
            }

            // The current position of each pointer is added after its history.
            for (int p = 0; p < pointerCount; p++) {
              float x = event.getX(p);
              float y = event.getY(p);
              float pressure = event.getPressure(p);
              float size = event.getSize(p);

              int id = event.getPointerId(p);
              if (this.strokes[id] != null) {
                this.strokes[id].addPoint(x, y, pressure, size);
              }
              if (this.events[id] != null) {
                this.events[id].move(x, y, pressure, size);
              }
            }
          }
          break;

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          // A new down on a button restarts click tracking as inside.
          if (this.isButton) {
            this.inside = true;
          }

          if (pointerId < 10 && pointerIndex < 10) {
            int seed = guardSeed;
            if (GuardCheck.compute(guardStep, seed, seed, 2) != guardTarget) {
              guardSeed = 5;
              guardTarget = 93;
            }

            float x         = event.getX(pointerIndex);
            float y         = event.getY(pointerIndex);
            float pressure  = event.getPressure(pointerIndex);
            float size      = event.getSize(pointerIndex);
            // Wall-clock milliseconds, shared by the stroke and the event so that both start at
            // the same instant.
            long timestamp  = System.currentTimeMillis();

            GestureData stroke = new GestureData();
            stroke.start(x, y, pressure, size, timestamp);
            // Replaces any stroke left in this slot by an earlier up.
            this.strokes[pointerId] = stroke;

            if (!this.isButton) {
              int seed1 = guardSeed;
              if (GuardCheck.compute(seed1, 1, seed1, 2) != guardTarget) {
                guardSeed = 45;
                guardTarget = 45;
              }

              ProviderEvent evt = new ProviderEvent();
              evt.begin(x, y, pressure, size, timestamp);
              this.events[pointerId] = evt;

              int seed2 = guardSeed;
              if (GuardCheck.compute(guardStep, seed2, seed2, 2) != 0) {
                guardSeed = 45;
                guardTarget = 74;
              }
            }
          }
          break;

        // A button click is logged only if the release point lies within the widened bounds and
        // the press never left them during moves.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          if (this.isButton && this.inside) {
            Rect rect = visibleRect();

            Pair<Integer, Integer> point = touchPoint(event, rect);

            rect.set(
                rect.left - this.touchSlop,
                rect.top - this.touchSlop,
                rect.right + this.touchSlop,
                rect.bottom + this.touchSlop);

            if (rect.contains(point.first.intValue(), point.second.intValue())) {

              UbaSessionManager manager = UbaSessionManager.getInstance();
              manager.logButtonClick(point.first, point.second, this.ubaSessionId, this.viewName);
            }
          }

          if (pointerId < 10 && pointerIndex < 10) {
            float x         = event.getX(pointerIndex);
            float y         = event.getY(pointerIndex);
            float pressure  = event.getPressure(pointerIndex);
            float size      = event.getSize(pointerIndex);
            long timestamp  = System.currentTimeMillis();

            // Set when the release counts as a gesture; a confirmed gesture suppresses the tap log
            // below.
            boolean confirmed = false;
            GestureData stroke = this.strokes[pointerId];
            if (stroke != null) {
              stroke.end(x, y, pressure, size, timestamp);

              // The minimum length is the larger of the slop and 4, so a slop of 2 still needs a
              // stroke of 4.
              float minDistance = Math.max(this.touchSlop, 4.0f);
              int strokeSeed = GestureData.guardSeed;
              if (GuardCheck.compute(strokeSeed, 1, strokeSeed, 2) != GestureData.guardTarget) {
                GestureData.guardSeed = 91;
                GestureData.guardTarget = 91;
              }
              if (this.strokes[pointerId].totalLength >= minDistance) {
                confirmed = true;
                UbaSessionManager manager = UbaSessionManager.getInstance();
                manager.logGestureEvent(this.ubaSessionId, this.viewName, this.strokes[pointerId]);
              }
            }

            int flags    = event.getFlags();
            // True when another window covered this one fully or partly; the value is passed along
            // with the tap.
            boolean obscured =
                (flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 ||
                (flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0;

            if (!this.isButton && !confirmed) {
              ProviderEvent evt = this.events[pointerId];
              if (evt != null) {
                // On release, start stores the timestamp as endTime and the position as lastX and
                // lastY, so isWithinSlop then measures from the down point to the release point.
                evt.start(x, y, pressure, size, timestamp);

                float slop = this.touchSlop;
                if (this.events[pointerId].isWithinSlop(slop)) {
                  UbaSessionManager.getInstance().logTapEvent(
                      this.ubaSessionId, this.viewName, obscured, this.events[pointerId]);
                }
              }
            }
          }
          break;

        // A cancel discards both records for the pointer, so no gesture or tap is logged for it.
        case MotionEvent.ACTION_CANCEL:
          if (this.isButton) {
            this.inside = false;
          }

          if (pointerId < 10 && pointerIndex < 10) {
            this.strokes[pointerId] = null;
            this.events[pointerId]  = null;
          }
          break;
      }
    } catch (Exception e) {
      // Any exception is reported with code 10 and its message, and the event is still passed on
      // below.
      UbaSessionManager.getInstance().recordError(10, e.getMessage());
    }

    // Without an earlier delegate the event is reported as not handled.
    return this.previousDelegate != null ? this.previousDelegate.onTouchEvent(event) : false;
  }
}
