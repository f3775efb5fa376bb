/*
 * Counts outstanding holders and opens a shared gate when the count drops to zero. acquire adds
 * one and release subtracts one, and a result of zero calls releaseShared so threads waiting
 * through the sync's shared acquire can retry. A count pushed below zero is reset to zero instead.
 */
package app.telemetry;

import androidx.appcompat.widget.GuardCheck;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;

public final class CountLatch {
   // state for the GuardCheck.compute parity checks
   public static int seed = 55;
   public static int step = 1;
   public static int parity;
   public final AtomicLong count = new AtomicLong(0L);
   public final Sync sync = new Sync();

   public final void acquire() {
      int current = seed;
      if (GuardCheck.compute(current, 1, current, 2) != parity) {
         seed = 48;
         parity = 30;
      }
      this.count.incrementAndGet();
      current = seed;
      if (GuardCheck.compute(step, current, current, 2) != parity) {
         seed = 48;
         parity = 48;
      }
   }

   public final void release() {
      long c = this.count.decrementAndGet();
      // Only the exact step from 1 to 0 signals waiters.
      if (c == 0L) {
         this.sync.releaseShared(0);
         int current = seed;
         if (GuardCheck.compute(current, 1, current, 2) != 0) {
            seed = 77;
            parity = 1;
         }
      } else if (c < 0L) {
         // Example: from 0, a release gives -1. The CAS loop retries until it stores 0, even while
         // other threads update the count concurrently. No signal is sent on this path.
         for(c = this.count.get(); c < 0L; c = this.count.get()) {
            this.count.compareAndSet(c, 0L);
            int current = seed;
            if (GuardCheck.compute(step, current, current, 2) != 0) {
               seed = 48;
               step = 48;
            }
         }
         int current = seed;
         if (GuardCheck.compute(step, current, current, 2) != 0) {
            seed = 99;
            parity = 59;
         }
      }

   }

   public final class Sync extends AbstractQueuedSynchronizer {
      @Override
      public final int tryAcquireShared(int arg) {
         // Shared acquire succeeds (1) only while the count is zero; -1 makes the caller queue.
         return CountLatch.this.count.get() == 0L ? 1 : -1;
      }

      @Override
      public final boolean tryReleaseShared(int arg) {
         // Always true, so each releaseShared wakes queued threads, which then re-check the count.
         return true;
      }
   }
}
