package androidx.activity;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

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

import views.ViewHost;

/**
 * Runs the action selected by its code against target. Target must be of the type that case casts
 * it to, or run throws ClassCastException.
 */
public final class k_2 implements Runnable {
    public final int action;
    public final Object target;

    public k_2(Object obj, int id) {
        this.action = id;
        this.target = obj;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.action) {
            case 0:
                ((OnBackPressedDispatcher) obj).onBackPressed();
                return;
            case 1:
                Activity activity = (Activity) obj;
                // An activity that is already finishing is not recreated.
                if (!activity.isFinishing()) {
                    // API 28 and above use the platform recreate; below, ActivityCompat relaunches
                    // through the activity thread by reflection and falls back to a plain recreate.
                    ActivityCompat.recreate(activity);
                }
                return;
            case 2:
                AppEventsConversionsAPITransformerWebRequests.transformGraphRequestAndSendToCAPIGEndPoint((GraphRequest) obj);
                return;
            case 3:
                ViewHost viewHost = (d_2) obj;
                int screenFlag = c_2.s;
                // A null target or a target with no view does nothing.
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
            // Every code outside 0 to 8, negatives included, lands here.
            default:
                AutopayPresenter2.closeScreenFor((AutopayPresenter2) obj);
                return;
        }
    }
}
