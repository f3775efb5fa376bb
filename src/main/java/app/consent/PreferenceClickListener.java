/*
 * Dispatches a click by kind to a handler, passing the target cast to that handler's type together
 * with the clicked view. Kind and target are fixed at construction, so a given instance always
 * takes the same branch on every click.
 */
package app.consent;

import android.view.View;

import com.obrito.plugin.h_2;
import com.obrito.plugin.ie_2;
import com.obrito.plugin.s_2;
import com.obrito.plugin.t6_2;

import consentmodel.ConsentCategory;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceClickListener implements View.OnClickListener {
    // Selects which handler runs on click.
    public final int kind;
    public final Object target;

    public PreferenceClickListener(Object l, int classReference) {
        this.kind = classReference;
        this.target = l;
    }

    @Override
    public final void onClick(View view) {
        // Default sits before case 4 but is used only for kinds other than 0 to 4, such as 5 or
        // -1; the return after it keeps control from falling into case 4.
        switch (kind) {
            case 1:
                ((EmptyConsentFragment) target).getClass();
                throw null;
            case 2:
                h_2.i((h_2) this.target, view);
                return;
            case 3:
                ie_2.a((ie_2) this.target, view);
                return;
            default:
                t6_2.g((t6_2) this.target, view);
                return;
            case 4:
                s_2.a((s_2) this.target, view);
                return;
            case 0:
                ConsentDialogFragment consentDialogFragment = (ConsentDialogFragment) this.target;
                consentDialogFragment.getClass();
                List<ConsentCategory> categories = new ArrayList<>();
                categories.add(ConsentCategory.Essential);
                consentDialogFragment.getClass();
                throw null;
        }
    }
}
