/*
 * Routes a click to one of several handlers chosen by kind and casts target to the type that
 * handler expects. When the target does not match its kind, the cast throws ClassCastException at
 * click time.
 */
package app.consent;

import android.view.View;

import com.obrito.plugin.h_2;
import com.obrito.plugin.n3_2;
import com.obrito.plugin.re_2;
import com.obrito.plugin.s5_2;

public final class DialogClickListener implements View.OnClickListener {
    // Selects which handler runs on click.
    public final int kind;
    public final Object target;

    public DialogClickListener(Object l, int classReference) {
        this.kind = classReference;
        this.target = l;
    }

    @Override
    public final void onClick(View view) {
        // Label order has no effect, since default is taken only when no case matches, so kinds
        // above 4 or below 0 go to s5_2.i.
        switch (kind) {
            case 1:
                ((EmptyConsentFragment) target).getClass();
                throw null;
            case 2:
                h_2.g((h_2) this.target, view);
                return;
            case 3:
                n3_2.b((n3_2) this.target, view);
                return;
            default:
                s5_2.i((s5_2) this.target, view);
                return;
            case 4:
                re_2.a((re_2) this.target, view);
                return;
            case 0:
                ((ConsentCategoriesSheet) target).saveCallback.invoke();
        }
    }

}
