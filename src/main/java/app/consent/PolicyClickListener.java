package app.consent;

import android.view.View;

/**
 * Click listener of the data storage policy link on ConsentNoDisplaySheet: kind 0 runs the
 * sheet's callback.
 */
public final class PolicyClickListener implements View.OnClickListener {
    // Selects which handler runs on click.
    public final int kind;
    public final Object target;

    public PolicyClickListener(Object l, int classReference) {
        this.kind = classReference;
        this.target = l;
    }

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            throw new UnsupportedOperationException("No constructed PolicyClickListener has kind " + kind);
        }
        ((ConsentNoDisplaySheet) target).callback.invoke();
    }
}
