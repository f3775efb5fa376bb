/*
 * Serves as one callback for several APIs, with each method casting target to its own type. It
 * acts as a permission-result listener for a WebView chrome client, a failure listener that
 * forwards a message through an executor, a continuation that copies a task's outcome into a
 * TaskCompletionSource, and a success continuation that schedules a topic operation. The
 * permission path answers pending geolocation and media requests from the chrome client's state,
 * then requests any permissions still queued.
 */
package app.crashreport;

import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import com.facebook.react.modules.core.PermissionListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obrito.plugin.cc_2;
import com.obrito.plugin.o0_2;
import com.obrito.plugin.u6_2;

import java.util.ArrayList;
import java.util.Objects;

import topics.TopicOperation;
import topics.TopicSubscriber;
import views.CallbackTask;
import views.ExecutorCallback;
import webview.PermissionChromeClient;

public final class WebPermissionHandler implements Continuation, OnFailureListener, SuccessContinuation, PermissionListener, o0_2.d_2 {
    /**
     * Its runtime type must match the method being invoked, and a mismatch throws
     * ClassCastException.
     */
    public final Object target;

    public WebPermissionHandler(Object target) {
        this.target = target;
    }

    @Override // com.facebook.react.modules.core.PermissionListener
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionChromeClient host = (PermissionChromeClient) this.target;
        boolean needsManualStart = false;
        // Cleared before the results are processed, whether or not more permissions are requested
        // below.
        host.permissionRequestPending = false;
        ArrayList<String> grantedMediaPermissions;
        int i = 0;
        int relevantPermissionsCount = 0;
        while (true) {
            if (i >= permissions.length) {
                break;
            }
            String permission = permissions[i];
            // A result of 0 is PackageManager.PERMISSION_GRANTED, and any other value, such as -1,
            // counts as denied.
            boolean isGranted = grantResults[i] == 0;
            // Location answers the stored geolocation prompt once, for either outcome, and the
            // false retain argument means the choice is not remembered. Clearing the callback and
            // origin keeps it from being invoked again.
            if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                GeolocationPermissions.Callback geoCallback = host.geolocationCallback;
                if (geoCallback != null) {
                    String origin = host.geolocationOrigin;
                    if (origin != null) {
                        if (isGranted) {
                            geoCallback.invoke(origin, true, false);
                        } else {
                            geoCallback.invoke(origin, false, false);
                        }
                        host.geolocationCallback = null;
                        host.geolocationOrigin = null;
                    }
                }
            }
            // Each media permission counts as relevant even when denied, so the pending WebView
            // request is still answered; only granted ones add their WebView resource name.
            if (permission.equals("android.permission.RECORD_AUDIO")) {
                relevantPermissionsCount++;
                if (isGranted && (grantedMediaPermissions = host.grantedResources) != null) {
                    grantedMediaPermissions.add("android.webkit.resource.AUDIO_CAPTURE");
                }
            }
            if (permission.equals("android.permission.CAMERA")) {
                relevantPermissionsCount++;
                if (isGranted && (grantedMediaPermissions = host.grantedResources) != null) {
                    grantedMediaPermissions.add("android.webkit.resource.VIDEO_CAPTURE");
                }
            }
            if (permission.equals("android.webkit.resource.PROTECTED_MEDIA_ID")) {
                relevantPermissionsCount++;
                if (isGranted && (grantedMediaPermissions = host.grantedResources) != null) {
                    grantedMediaPermissions.add("android.webkit.resource.PROTECTED_MEDIA_ID");
                }
            }
            i++;
        }
        // With any media permission in the results, the pending request is granted with the
        // collected resources, possibly an empty array, and both fields are cleared. For example,
        // camera granted and audio denied grants only VIDEO_CAPTURE. Without a pending request or
        // resource list, nothing is granted.
        if (relevantPermissionsCount > 0) {
            PermissionRequest permissionRequest = host.pendingRequest;
            if (permissionRequest != null && (grantedMediaPermissions = host.grantedResources) != null) {
                permissionRequest.grant((String[]) grantedMediaPermissions.toArray(new String[0]));
                host.pendingRequest = null;
                host.grantedResources = null;
            }
        }
        // Queued permissions trigger another request, and the method returns true only when
        // nothing remains queued.
        if (!host.pendingPermissions.isEmpty()) {
            host.requestPermissions(host.pendingPermissions);
        } else {
            needsManualStart = true;
        }
        return needsManualStart;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exception) {
        // The message may be null and is passed on as is.
        String message = exception.getMessage();
        ExecutorCallback callback = (ExecutorCallback) this.target;
        // The reply runs on the callback's executor rather than on the thread that reported the
        // failure.
        callback.executor.execute(new CallbackTask(0, callback.reply, message));
    }

    @Override // com.obrito.plugin.o0_2.d_2
    public void a(cc_2 result) {
        u6_2.b((u6_2) this.target, result);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        TaskCompletionSource source = (TaskCompletionSource) this.target;
        // The trySet variants return false instead of throwing if the source has already
        // completed, so a second completion is ignored.
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else {
            Exception exception = task.getException();
            // An unsuccessful task must carry an exception; a cancelled task has none, and this
            // throws NullPointerException.
            Objects.requireNonNull(exception);
            source.trySetException(exception);
        }
        return null;
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object result) {
        // Here target must be a String, which is paired with "S" in a TopicOperation, and result
        // must be a TopicSubscriber.
        String token = (String) this.target;
        TopicSubscriber subscription = (TopicSubscriber) result;
        com.google.firebase.messaging.a_2 messagingState = FirebaseMessaging.o;
        // The operation is scheduled first and syncTopics runs after it. The returned task belongs
        // to the scheduled operation, not to the sync.
        Task<Void> task = subscription.scheduleOperation(new TopicOperation("S", token));
        subscription.syncTopics();
        return task;
    }
}
