/*
 * Runnable that picks one of several tasks by its action code and casts the stored target to the
 * type that task needs; a mismatched target throws ClassCastException when run. Code 0 forwards a
 * back press, 1 recreates an activity, 2 forwards a Graph request, 3 brings a screen view to the
 * front, and 4 to 8 call static helpers on their targets. Any other code, including negatives,
 * closes the autopay screen. Recreation uses plain recreate on API 28 and above; below that it
 * first tries a reflective path through ActivityRecreateHelper and falls back to recreate.
 */
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.View;

import com.facebook.GraphRequest;
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests;
import com.swmansion.rnscreens.c_2;
import com.swmansion.rnscreens.d_2;
import com.obrito.plugin.AutopayPresenter2;
import com.obrito.plugin.DialogBus;
import com.obrito.plugin.DialogUtils;
import com.obrito.plugin.MakePaymentPresenter;
import com.obrito.plugin.SypiSdk;
import com.obrito.plugin.ProgressController;
import com.obrito.plugin.SignInController;
import com.obrito.plugin.TutorialAnimationView2;
import com.obrito.plugin.TutorialAnimationView2.ReplayAnimationListener;

import activities.ActivityRecreateHelper;
import activities.PostRunnable;
import activities.RecreateFlags;
import activities.RestoreRunnable;

import views.ViewHost;

import java.lang.reflect.Method;

public final class k_2 implements Runnable {
    public final int action;
    public final Object target;

    public k_2(Object obj, int id) {
        this.action = id;
        this.target = obj;
    }

    @Override
    public final void run() {
        boolean recreated;
        Object obj = this.target;
        switch (this.action) {
            case 0:
                ((OnBackPressedDispatcher) obj).onBackPressed();
                return;
            case 1:
                Activity activity = (Activity) obj;
                int recreateFlag = RecreateFlags.ENABLED;
                int sdkInt = Build.VERSION.SDK_INT;
                // A finishing activity is left alone, with no recreate at all.
                if (!activity.isFinishing()) {
                    if (sdkInt >= 28) {
                        Class<?> threadClass = ActivityRecreateHelper.activityThreadClass;
                        activity.recreate();
                    } else {
                        Class<?> threadClass = ActivityRecreateHelper.activityThreadClass;
                        // On API 26 and 27 the reflective path needs relaunchMethod; without it,
                        // control drops to the plain recreate at the end.
                        if ((sdkInt == 26 || sdkInt == 27) && ActivityRecreateHelper.relaunchMethod == null) {
                            recreated = false;
                        } else {
                            // At least one of stopMethod or destroyMethod must be present;
                            // otherwise the reflective path is skipped.
                            if (ActivityRecreateHelper.stopMethod == null && ActivityRecreateHelper.destroyMethod == null) {
                                recreated = false;
                            } else {
                                // Any failure inside this block, including a reflective access
                                // error, lands in the catch below and leads to a plain recreate.
                                try {
                                    Object token = ActivityRecreateHelper.tokenField.get(activity);
                                    if (token == null) {
                                        recreated = false;
                                    } else {
                                        Object activityThread = ActivityRecreateHelper.threadField.get(activity);
                                        if (activityThread == null) {
                                            recreated = false;
                                        } else {
                                            Application application = activity.getApplication();
                                            ActivityRecreateHelper.RecreateCallbacks recreateCallbacks = new ActivityRecreateHelper.RecreateCallbacks(activity);
                                            // The callbacks are registered before the relaunch so
                                            // they exist while it happens; a posted
                                            // RestoreRunnable receives them afterwards.
                                            application.registerActivityLifecycleCallbacks(recreateCallbacks);
                                            ActivityRecreateHelper.handler.post(new PostRunnable(recreateCallbacks, token));
                                            // Reuses recreated as a selector: true on API 26 and
                                            // 27 chooses the reflective relaunch, and false on
                                            // lower levels chooses activity.recreate inside this
                                            // block.
                                            if (sdkInt == 26 || sdkInt == 27) {
                                                recreated = true;
                                            } else {
                                                recreated = false;
                                            }
                                            try {
                                                if (recreated) {
                                                    Method method = ActivityRecreateHelper.relaunchMethod;
                                                    Boolean bool = Boolean.FALSE;
                                                    // Nine positional arguments must match the reflected
                                                    // method's parameters; only the token comes from the
                                                    // activity. For example, API 27 with the token and
                                                    // thread present takes this call and then skips the
                                                    // fallback.
                                                    method.invoke(activityThread, new Object[]{token, null, null, 0, bool, null, null, bool, bool});
                                                } else {
                                                    activity.recreate();
                                                }
                                            } catch (Throwable error) {
                                                // Posts the restore even on failure, then rethrows
                                                // into the outer catch, which sets recreated to
                                                // false so a plain recreate still runs.
                                                ActivityRecreateHelper.handler.post(new RestoreRunnable(application, recreateCallbacks));
                                                throw error;
                                            }
                                            ActivityRecreateHelper.handler.post(new RestoreRunnable(application, recreateCallbacks));
                                            // Marks success on both branches, so the fallback
                                            // after the if does not recreate a second time.
                                            recreated = true;
                                        }
                                    }
                                } catch (Throwable unused) {
                                    recreated = false;
                                }
                            }
                        }
                        // fall back to a plain recreate when the reflective relaunch did not happen
                        if (!recreated) {
                            activity.recreate();
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
                // Reached only by the API 28 and above path.
                break;
            case 2:
                AppEventsConversionsAPITransformerWebRequests.transformGraphRequestAndSendToCAPIGEndPoint((GraphRequest) obj);
                return;
            case 3:
                // A null target or a null view makes this a no-op.
                ViewHost viewHost = (d_2) obj;
                int screenFlag = c_2.s;
                if (viewHost != null) {
                    View view = viewHost.getView();
                    if (view != null) {
                        view.bringToFront();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                MakePaymentPresenter.refreshViewFor((MakePaymentPresenter) obj);
                return;
            case 5:
                DialogUtils.showDialogProvider((DialogBus.DialogFactory) obj);
                return;
            case 6:
                SignInController.refreshFromCache((SypiSdk) obj);
                return;
            case 7:
                ReplayAnimationListener.restartAnimation((TutorialAnimationView2) obj);
                return;
            case 8:
                ProgressController.refreshVisibilityOf((ProgressController) obj);
                return;
            // Default branch: also catches codes above 8.
            default:
                AutopayPresenter2.closeScreenFor((AutopayPresenter2) obj);
                return;
        }
    }
}
