/*
 * Integer-keyed click dispatcher for saving or skipping consent. Type 0 collects the categories
 * switched on in a ConsentPreferencesFragment, always including Essential, passes them as a set to
 * the fragment's listener and pops the fragment's back stack. Type 1 calls onEssentialOnly on a
 * no-display sheet's listener and closes the sheet. The other types forward the clicked view to a
 * static method on the target's class.
 */
package app.consent2;

import android.view.View;

import consentmodel.ConsentCategory;
import app.consent.ConsentNoDisplaySheet;
import com.obrito.plugin.c9_2;
import com.obrito.plugin.e3_2;
import com.obrito.plugin.h8_2;
import com.obrito.plugin.h_2;
import com.obrito.plugin.na;
import com.obrito.plugin.p7_2;
import com.obrito.plugin.s2_2;
import com.obrito.plugin.t6_2;
import com.obrito.plugin.x_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ConsentSaveClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public ConsentSaveClickListener(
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
                final ConsentPreferencesFragment fragment = (ConsentPreferencesFragment) this.target;
                final ArrayList<ConsentCategory> consentCategories = new ArrayList<>();

                // Added first without a condition, and again below when its switch is checked or
                // when no optional switch is on, so the list can hold repeats.
                consentCategories.add(ConsentCategory.Essential);

                if (fragment.essentialSwitch.isChecked()) {
                    consentCategories.add(ConsentCategory.Essential);
                }

                if (fragment.marketingSwitch.isChecked()) {
                    consentCategories.add(ConsentCategory.Marketing);
                }

                if (fragment.personalizationSwitch.isChecked()) {
                    consentCategories.add(ConsentCategory.Personalization);
                }

                if (fragment.analyticsSwitch.isChecked()) {
                    consentCategories.add(ConsentCategory.Analytics);
                }

                // Only the three optional switches are tested. With all of them off and the
                // essential switch checked, the list becomes [Essential, Essential, Essential].
                if (!fragment.analyticsSwitch.isChecked() &&
                        !fragment.personalizationSwitch.isChecked() &&
                        !fragment.marketingSwitch.isChecked()) {
                    consentCategories.add(ConsentCategory.Essential);
                }

                if (fragment.listener != null) {
                    // Copying into a HashSet drops the repeats: [Essential, Essential, Marketing]
                    // becomes {Essential, Marketing}, with no fixed order.
                    final Set<ConsentCategory> categories = new HashSet<>(consentCategories);
                    // When listener is a ForwardingConsentCallback, this saves the set through the
                    // config's manager before relaying it.
                    fragment.listener.onConsented(categories);
                }

                // Runs even with a null listener, so the screen is left after every save; the pop
                // is queued and takes effect after this click returns.
                fragment.fragmentManager.popBackStack();
                break;
            case 1:
                final ConsentNoDisplaySheet noDisplay = (ConsentNoDisplaySheet) this.target;
                if (noDisplay.listener != null) {
                    // Type 1 of ConsentPreferencesClickListener reports every category, whereas
                    // this reports the essential-only choice through its own callback method.
                    noDisplay.listener.onEssentialOnly();
                }
                noDisplay.dismiss();
                break;
            case 2:
                c9_2.b((c9_2) this.target, v);
                break;
            case 3:
                e3_2.b((e3_2) this.target, v);
                break;
            case 4:
                h_2.f((h_2) this.target, v);
                break;
            case 5:
                h8_2.b((h8_2) this.target, v);
                break;
            case 6:
                na.a((na) this.target, v);
                break;
            case 7:
                p7_2.b((p7_2) this.target, v);
                break;
            case 8:
                s2_2.b((s2_2) this.target, v);
                break;
            case 9:
                t6_2.h((t6_2) this.target, v);
                break;
            // Handles every type above 9 or below 0.
            default:
                x_2.a((x_2) this.target, v);
        }
    }
}
