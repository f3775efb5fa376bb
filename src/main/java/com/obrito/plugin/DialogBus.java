/*
 * Static dialog event bus built on one shared EventDispatcher: callers register listeners, and
 * post or postWithArgs dispatch data to them under a tag.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;

import java.io.Serializable;

public class DialogBus {
    public enum DialogResult {
        DIALOG_USER_DISMISS,
        DIALOG_CANCEL,
        DIALOG_SUCCESS
    }

    public interface DialogListener extends EventDispatcher.Listener<Object> {
    }

    /**
     * Extends Serializable, so an implementation can only be serialized if its captured state is
     * serializable too.
     */
    public interface DialogFactory extends Serializable {
        Dialog createDialog(Context context);
    }

    public static final EventDispatcher<Object> bus = new EventDispatcher<>(true);

    public static void post(Object tag, Object data) {
        bus.dispatch(tag, data);
    }

    public static void postWithArgs(Object tag, Object[] data) {
        bus.dispatchWithArgs(tag, data);
    }

    public static void register(DialogListener listener) {
        bus.addListener(listener);
    }
}
