package handlers;

import android.view.View;

/**
 * Named only by app.consent.ConsentPreferencesFragment, whose constructor always throws, so no
 * instance is made; no file holds this class.
 */
public final class SaveClickHandler implements View.OnClickListener {
    public SaveClickHandler(Object target, int kind) {
        throw new UnsupportedOperationException("No constructed fragment reaches SaveClickHandler");
    }

    @Override
    public void onClick(View view) {
        throw new UnsupportedOperationException("No constructed fragment reaches SaveClickHandler");
    }
}
