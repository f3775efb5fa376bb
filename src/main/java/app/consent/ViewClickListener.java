/*
 * Runs one of thirteen branches chosen by kind: cases 0 to 11 plus a default. Kind 0 is the
 * accept-all action of ConsentCategoriesSheet. The other branches cast target to the type of a
 * helper and forward it, usually together with the clicked view.
 */
package app.consent;

import android.view.View;

import com.obrito.plugin.e9_2;
import com.obrito.plugin.fb_2;
import com.obrito.plugin.h_2;
import com.obrito.plugin.hd_2;
import com.obrito.plugin.i7_2;
import com.obrito.plugin.n2_2;
import com.obrito.plugin.p7_2;
import com.obrito.plugin.re_2;
import com.obrito.plugin.t2_2;
import com.obrito.plugin.t8_2;

import consent.ConsentListener;

import consentmodel.ConsentCategory;

import java.util.Arrays;

public final class ViewClickListener implements View.OnClickListener {
    // Selects which handler runs on click.
    public final int kind;
    public final Object target;

    public ViewClickListener(Object l, int classReference) {
        this.kind = classReference;
        this.target = l;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ConsentCategoriesSheet consentCategoriesSheet = (ConsentCategoriesSheet) target;
                // Reads callback from the sheet's public field; a null listener is skipped, so
                // accept all then only closes the sheet.
                ConsentListener consentListener = consentCategoriesSheet.callback;
                if (consentListener != null) {
                    // Reports all four categories in a fixed order (Essential, Marketing,
                    // Personalization, Analytics) without reading the switches.
                    consentListener.onConsentChanged(Arrays.asList
                            (ConsentCategory.Essential, ConsentCategory.Marketing, ConsentCategory.Personalization,
                                    ConsentCategory.Analytics));
                }
                // Runs whether or not a listener was present.
                consentCategoriesSheet.dismiss();
                return;
            case 1:
                ((EmptyConsentFragment) target).getClass();
                throw null;
            case 2:
                // Only this branch passes target without the view.
                com.swmansion.rnscreens.e_2.a((com.swmansion.rnscreens.e_2) target);
                return;
            case 3:
                e9_2.b((e9_2) target, view);
                return;
            case 4:
                fb_2.j((fb_2) target, view);
                return;
            case 5:
                h_2.n((h_2) target, view);
                return;
            case 6:
                hd_2.a((hd_2) target, view);
                return;
            case 7:
                i7_2.b((i7_2) target, view);
                return;
            case 8:
                n2_2.a((n2_2) target, view);
                return;
            case 9:
                p7_2.f((p7_2) target, view);
                return;
            case 10:
                re_2.b((re_2) target, view);
                return;
            case 11:
                t2_2.a((t2_2) target, view);
                return;
            default:
                // Default is the last label, so it needs no return; it takes kinds 12 and up and
                // any negative kind.
                t8_2.c((t8_2) target, view);
        }
    }
}
