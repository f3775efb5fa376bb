/*
 * Sets a semantic action constant on a notification action builder through one static call.
 */
package com.belnevio.sse.datacollection.snapshots;

import android.app.Notification;

public final class SemanticActionHelper {
    public static void applySemanticAction(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }
}
