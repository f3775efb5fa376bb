/*
 * Integer-keyed click dispatcher whose cases cast a shared Object target to the class each action
 * expects. Type 2 asks a ConsentController's clickHandler to handle the click. Types 3 to 8 and
 * the default pass the view to a static method, and type 8 casts the target to a plain Dialog
 * rather than a class of its own.
 */
package app.consent2;

import android.app.Dialog;
import android.view.View;

import consentmodel.ConsentCategory;
import app.consent.ConsentDialogFragment;
import app.controller.ConsentController;
import com.obrito.plugin.d0;
import com.obrito.plugin.g0_2;
import com.obrito.plugin.h2_2;
import com.obrito.plugin.h_2;
import com.obrito.plugin.j8_2;
import com.obrito.plugin.n3_2;
import com.obrito.plugin.t6_2;

import java.util.ArrayList;
import java.util.List;

public final class ViewClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public ViewClickListener(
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
                final List<ConsentCategory> categories = new ArrayList<>();
                categories.add(ConsentCategory.Essential);
                throw null;
            case 1:
                final ConsentDialogFragment dialog = (ConsentDialogFragment) this.target;
                throw null;
            case 2:
                ((ConsentController) this.target).clickHandler.handleClick();
                break;
            case 3:
                d0.f((d0) this.target, v);
                break;
            case 4:
                g0_2.b((g0_2) this.target, v);
                break;
            case 5:
                h_2.h((h_2) this.target, v);
                break;
            case 6:
                h2_2.a((h2_2) this.target, v);
                break;
            case 7:
                j8_2.a((j8_2) this.target, v);
                break;
            case 8:
                // Any Dialog subclass is accepted as the target here, since only the Dialog cast
                // is made.
                n3_2.a((Dialog) this.target, v);
                break;
            // Covers every type outside 0 to 8.
            default:
                t6_2.c((t6_2) this.target, v);
        }
    }
}
