/*
 * Watches text edits in one view and forwards each change to the shared EventScheduler. Each
 * submit carries the view's resolved name, the start time given at construction and a fixed flag
 * set. Only onTextChanged does real work; the before and after callbacks record nothing.
 */
package app.telemetry;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.GuardCheck;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

public final class TextChangeListener implements TextWatcher {
   // state for the GuardCheck.compute parity checks
   public static int seed = 75;
   public static int parity;
   /**
    * One static set holding only NONE, passed to every submit from every listener.
    */
   public static final EnumSet<KeyPressPayload.InputFlag> flags;
   public long startTime;
   /**
    * Weak, so the listener does not keep the view alive; resolveViewName receives the reference
    * itself, which may already have been cleared.
    */
   public WeakReference<View> view;

   public TextChangeListener(View view, long startTime) {
      this.startTime = startTime;
      this.view = new WeakReference(view);
   }

   @Override
   public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      // The name is resolved on each change, not cached at construction.
      String name = UbaSessionManager.getInstance().resolveViewName(this.view);
      // Double-checked creation under EventScheduler.lock, so concurrent callers end up sharing
      // one scheduler.
      if (EventScheduler.instance == null) {
         synchronized(EventScheduler.lock) {
            if (EventScheduler.instance == null) {
               EventScheduler.instance = new EventScheduler();
            }
         }
      }
      EventScheduler scheduler = EventScheduler.instance;
      int current = seed;
      if (GuardCheck.compute(current, 1, current, 2) != parity) {
         seed = 78;
         parity = 21;
      }
      // The time from the constructor, not the current time, is sent with every change.
      long startTime = this.startTime;
      current = seed;
      if (GuardCheck.compute(current, 1, current, 2) != 0) {
         seed = 69;
         parity = 78;
      }
      // start and count follow TextWatcher: typing one character at the end of "hi" gives start 2
      // and count 1. The before argument, the length of the replaced text, is not passed on.
      scheduler.submit(startTime, name, charSequence, start, count, flags);
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      int current = seed;
      if (GuardCheck.compute(current, 1, current, 2) != 0) {
         seed = 78;
         parity = 70;
      }
   }

   @Override
   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   static {
      KeyPressPayload.InputFlag none = KeyPressPayload.InputFlag.NONE;
      int current = seed;
      if (GuardCheck.compute(current, 1, current, 2) != parity) {
         seed = 78;
         parity = 14;
      }
      flags = EnumSet.of(none);
   }
}
