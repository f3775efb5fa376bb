/*
 * Dispatches a click by a fixed integer type to an action on the target object. Type 0 calls
 * openCmpPage on the preferences fragment's dispatcher. Type 1 reports every consent category to a
 * no-display sheet's listener and closes the sheet. Types 3 to 10 and the default pass the view to
 * a static method on the target's class.
 */
package app.consent2;

import android.view.View;

import com.obrito.plugin.d0;
import com.obrito.plugin.e3_2;
import com.obrito.plugin.fa_2;
import com.obrito.plugin.h_2;
import com.obrito.plugin.p7_2;
import com.obrito.plugin.s2_2;
import com.obrito.plugin.t6_2;
import com.obrito.plugin.vd_2;
import com.obrito.plugin.x_2;

import java.util.Arrays;

import consentmodel.ConsentCategory;
import app.consent.ConsentNoDisplaySheet;
import app.controller.OptionsController;

public final class ConsentPreferencesClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public ConsentPreferencesClickListener(
            Object target,
            int type
    ) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                final ConsentPreferencesFragment preferencesFragment = (ConsentPreferencesFragment) this.target;
                // dispatcher is whatever the fragment was constructed with; no null check is made
                // before the call.
                preferencesFragment.dispatcher.openCmpPage();
                break;
            case 1:
                final ConsentNoDisplaySheet consentNoDisplaySheet = (ConsentNoDisplaySheet) this.target;
                if (consentNoDisplaySheet.listener != null) {
                    consentNoDisplaySheet.listener.onConsentChanged(
                            Arrays.asList(ConsentCategory.values())
                    );
                }
                // The sheet closes whether or not a listener was set.
                consentNoDisplaySheet.dismiss();
                break;
            case 2:
                final OptionsController controller = (OptionsController) this.target;
                throw null;
            case 3:
                d0.d((d0) this.target, v);
                break;
            case 4:
                e3_2.a((e3_2) this.target, v);
                break;
            case 5:
                fa_2.a((fa_2) this.target, v);
                break;
            case 6:
                h_2.k((h_2) this.target, v);
                break;
            case 7:
                p7_2.c((p7_2) this.target, v);
                break;
            case 8:
                s2_2.a((s2_2) this.target, v);
                break;
            case 9:
                t6_2.e((t6_2) this.target, v);
                break;
            case 10:
                vd_2.a((vd_2) this.target, v);
                break;
            // Any type above 10 or below 0 ends up here.
            default:
                x_2.e((x_2) this.target, v);
                break;
        }
    }
}
