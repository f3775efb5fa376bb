/*
 * Maps each kind from 0 to 9 to one handler and sends any other kind to sd.a. Each branch casts
 * target to the type of its handler, so a kind paired with the wrong target throws
 * ClassCastException when clicked. Apart from kind 0, every branch passes both target and view.
 */
package app.consent;

import android.view.View;

import com.obrito.plugin.a0_2;
import com.obrito.plugin.b5_2;
import com.obrito.plugin.e9_2;
import com.obrito.plugin.fb_2;
import com.obrito.plugin.h9_2;
import com.obrito.plugin.h_2;
import com.obrito.plugin.n0_2;
import com.obrito.plugin.p7_2;
import com.obrito.plugin.s4_2;
import com.obrito.plugin.sd;

public final class SheetClickListener implements View.OnClickListener {
    // Selects which handler runs on click.
    public final int kind;
    public final Object target;

    public SheetClickListener(Object l, int classReference) {
        this.kind = classReference;
        this.target = l;
    }

    @Override
    public final void onClick(View view) {
        // Cases are listed out of order, but Java matches by value, so order changes nothing; kind
        // 6, for example, reaches h9_2.b.
        switch (kind) {
            case 7:
                n0_2.a((n0_2) target, view);
                return;
            case 1:
                a0_2.b((a0_2) this.target, view);
                return;
            case 5:
                h_2.o((h_2) this.target, view);
                return;
            case 6:
                h9_2.b((h9_2) target, view);
                return;
            case 4:
                fb_2.i((fb_2) this.target, view);
                return;
            case 2:
                b5_2.b((b5_2) target, view);
                return;
            case 3:
                e9_2.a((e9_2) this.target, view);
                return;
            case 8:
                p7_2.a((p7_2) target, view);
                return;
            case 9:
                s4_2.c((s4_2) this.target, view);
                return;
            default:
                sd.a((sd) this.target, view);
                return;
            case 0:
                // Kind 0 closes the ConsentBottomDialog it holds through DialogFragment.dismiss.
                ConsentBottomDialog bottomDialog = (ConsentBottomDialog) this.target;
                bottomDialog.dismiss();
        }
    }
}
