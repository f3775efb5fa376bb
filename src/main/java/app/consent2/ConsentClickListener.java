/*
 * Dispatches clicks by an integer type chosen at construction, casting the stored target to
 * whatever that type expects. Type 1 dismisses a consent dialog fragment. Types 2 to 6 and the
 * default branch hand the clicked view to a static method of the target's class.
 */
package app.consent2;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.consent.ConsentDialogFragment;
import com.obrito.plugin.d0;
import com.obrito.plugin.h_2;
import com.obrito.plugin.ie_2;
import com.obrito.plugin.m9_2;
import com.obrito.plugin.t6_2;
import com.obrito.plugin.xc_2;

public final class ConsentClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public ConsentClickListener(
            Object target,
            int type
    ) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        final int type = this.type;
        switch (type) {
            case 0:
                final ConsentBottomSheet bottomSheet = (ConsentBottomSheet) this.target;
                throw null;
            case 1:
                // The cast is to ConsentDialogFragment, so any other DialogFragment fails here
                // with a ClassCastException, even though only dismiss is called.
                final DialogFragment consentDialog = (ConsentDialogFragment) this.target;
                consentDialog.dismiss();
                break;
            case 2:
                d0.a((d0) this.target, v);
                break;
            case 3:
                h_2.m((h_2) this.target, v);
                break;
            case 4:
                ie_2.b((ie_2) this.target, v);
                break;
            case 5:
                m9_2.a((m9_2) this.target, v);
                break;
            case 6:
                t6_2.a((t6_2) this.target, v);
                break;
            // Every type above 6 or below 0 lands here, and this method takes the view first,
            // unlike the other branches.
            default:
                xc_2.b(v, (xc_2) this.target);
                break;
        }
    }
}
