package app.log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Holds a one-shot result: completed and failed each build one that is already finished, and get
 * blocks on a one-count latch until it is released.
 */
public final class SettableFuture<T> {

    public volatile T value;
    public volatile Throwable failure;
    public final CountDownLatch latch = new CountDownLatch(1);

    public static <T> SettableFuture<T> completed(T value) {
        SettableFuture<T> f = new SettableFuture<>();

        // The field is written before countDown, so a thread released from await in get sees it.
        synchronized (f.latch) {
            if (f.latch.getCount() > 0) {
                f.value = value;
                f.latch.countDown();
            }
        }

        return f;
    }

    public static <T> SettableFuture<T> failed(Exception exception) {
        SettableFuture<T> f = new SettableFuture<>();

        synchronized (f.latch) {
            if (f.latch.getCount() > 0) {
                f.failure = exception;
                f.latch.countDown();
            }
        }

        return f;
    }

    /**
     * Waits for the latch. If failure is set, it throws an ExecutionException wrapping it;
     * otherwise it returns value, which may be null.
     */
    public final T get() throws InterruptedException, ExecutionException {
        this.latch.await();

        if (failure != null) {
            throw new ExecutionException(failure);
        } else {
            return value;
        }
    }
}
