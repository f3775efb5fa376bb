/*
 * Runs a Callable that produces a Task and mirrors that Task's outcome into a
 * TaskCompletionSource. A caller holding the source's task then sees the inner result or failure.
 */
package app.crashreport;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class TaskForwarder implements Runnable {
    public final Callable task;
    public final TaskCompletionSource completionSource;

    public TaskForwarder(SettingsLoadCallable task, TaskCompletionSource completionSource) {
        this.task = task;
        this.completionSource = completionSource;
    }

    @Override
    public void run() {
        try {
            // The callable must return a Task: any other value raises ClassCastException, and a
            // null value raises NullPointerException on continueWith. Both are caught below and
            // reported through the source.
            Task taskObj = (Task) this.task.call();
            taskObj.continueWith(new Continuation() {
                @Override
                public final Object then(Task finishedTask) throws Exception {
                    if (finishedTask.isSuccessful()) {
                        TaskForwarder.this.completionSource.setResult(finishedTask.getResult());
                    } else {
                        // A failed inner task passes its exception on unchanged.
                        TaskForwarder.this.completionSource.setException(finishedTask.getException());
                    }
                    return null;
                }
            });
        } catch (Exception exception) {
            // Catches exceptions thrown synchronously by the callable or the cast; without this
            // the source would never complete.
            this.completionSource.setException(exception);
        }
    }
}
