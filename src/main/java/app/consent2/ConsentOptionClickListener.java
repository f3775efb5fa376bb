/*
 * Integer-keyed click dispatcher: the type passed at construction picks a switch case, and that
 * case casts the stored target object to its own class. Types 2 through 9 and the default branch
 * forward the clicked view to a static method on the target's class.
 */
package app.consent2;

import android.view.View;

import app.consent.ConsentCategoriesSheet;
import com.obrito.plugin.c5_2;
import com.obrito.plugin.d0;
import com.obrito.plugin.h5_2;
import com.obrito.plugin.h_2;
import com.obrito.plugin.otp.e_2;
import com.obrito.plugin.t6_2;
import com.obrito.plugin.x_2;
import com.obrito.plugin.y3_2;
import com.obrito.plugin.zd_2;

public final class ConsentOptionClickListener implements View.OnClickListener {
    public final int type;
    /**
     * Held as Object and cast on each click, so a mismatched type and target only fail when the
     * view is tapped.
     */
    public final Object target;
    public ConsentOptionClickListener(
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
                final ConsentCategoriesDialog categoriesDialog = (ConsentCategoriesDialog) this.target;
                throw null;
            case 1:
                final ConsentCategoriesSheet preferencesDialog = (ConsentCategoriesSheet) this.target;
                throw null;
            case 2:
                c5_2.a((c5_2) this.target, v);
                break;
            case 3:
                d0.c((d0) this.target, v);
                break;
            case 4:
                h_2.a((h_2) this.target, v);
                break;
            case 5:
                h5_2.b((h5_2) this.target, v);
                break;
            case 6:
                e_2.b((e_2) this.target, v);
                break;
            case 7:
                t6_2.i((t6_2) this.target, v);
                break;
            case 8:
                x_2.c((x_2) this.target, v);
                break;
            case 9:
                y3_2.a((y3_2) this.target, v);
                break;
            // Reached by any type outside 0 to 9. As the last case it needs no break.
            default:
                zd_2.a((zd_2) this.target, v);
        }
    }
}
