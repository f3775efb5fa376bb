/*
 * Routes one shared click handler to one of several actions, chosen by an integer type fixed at
 * construction. The stored target object is cast to the class that action needs. Type 0 closes a
 * categories dialog. Type 1 reads the consent switches of a categories sheet, reports the chosen
 * categories to its callback and closes the sheet. Every other type hands the clicked view to a
 * static method on the target's class. A type and target that do not match fail with a
 * ClassCastException only when the view is clicked.
 */
package app.consent2;

import android.view.View;

import consentmodel.ConsentCategory;
import app.consent.ConsentCategoriesSheet;
import com.obrito.plugin.a7_2;
import com.obrito.plugin.d0;
import com.obrito.plugin.g0_2;
import com.obrito.plugin.h_2;
import com.obrito.plugin.i0_2;
import com.obrito.plugin.otp.e_2;
import com.obrito.plugin.t6_2;
import com.obrito.plugin.we_2;

import java.util.ArrayList;
import java.util.List;

public final class ConsentCategoriesClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch, so it must match the runtime class of target.
     */
    public final int type;
    /**
     * Held as Object so one listener class can serve unrelated owners; the cast happens on each
     * click.
     */
    public final Object target;
    public ConsentCategoriesClickListener(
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
                ((ConsentCategoriesDialog) this.target).dismiss();
                break;
            case 1:
                final ConsentCategoriesSheet preferencesDialog = (ConsentCategoriesSheet) this.target;
                final List<ConsentCategory> l = new ArrayList<>();

                // Essential is always reported, whatever the switches show, so the list handed to
                // the callback is never empty.
                l.add(ConsentCategory.Essential);

                // The list order follows these checks: Essential, then Marketing, Personalization,
                // Analytics. With only analytics on, the result is [Essential, Analytics].
                if (preferencesDialog.marketingSwitch.isChecked()) {
                    l.add(ConsentCategory.Marketing);
                }

                if (preferencesDialog.personalizationSwitch.isChecked()) {
                    l.add(ConsentCategory.Personalization);
                }

                if (preferencesDialog.analyticsSwitch.isChecked()) {
                    l.add(ConsentCategory.Analytics);
                }
                // A null callback skips the report, but the sheet still closes below.
                if (preferencesDialog.callback != null) {
                    preferencesDialog.callback.onConsentChanged(l);
                }
                preferencesDialog.dismiss();
                break;
            case 2:
                a7_2.b((a7_2) this.target, v);
                break;
            case 3:
                d0.b((d0) this.target, v);
                break;
            case 4:
                g0_2.a((g0_2) this.target, v);
                break;
            case 5:
                h_2.s((h_2) this.target, v);
                break;
            case 6:
                i0_2.e((i0_2) this.target, v);
                break;
            case 7:
                e_2.d((e_2) this.target, v);
                break;
            case 8:
                t6_2.f((t6_2) this.target, v);
                break;
            // Catches every type not listed above, including negative values and anything above 8.
            default:
                we_2.a((we_2) this.target, v);
                break;
        }
    }
}
