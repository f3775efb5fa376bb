package callbacks;

import android.content.Intent;
import android.net.Uri;

import action.ClickAction;
import consent.ConsentController;

/**
 * The action of the consent sheets' data storage policy link: kind 7 opens the controller's
 * privacy URL.
 */
public final class SheetCallback implements ClickAction {
    public final ConsentController controller;
    public final int kind;

    public SheetCallback(ConsentController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void invoke() {
        if (kind != 7) {
            throw new UnsupportedOperationException("No constructed SheetCallback has kind " + kind);
        }
        controller.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(controller.privacyUrl)));
    }
}
