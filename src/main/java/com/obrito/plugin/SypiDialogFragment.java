/*
 * Shows message dialogs as DialogFragments. create stores a DialogBus.DialogFactory in the
 * fragment's arguments and test-serializes it; if that fails, the fragment is flagged to dismiss
 * itself on pause. onCreateDialog later rebuilds the dialog from the stored factory with a themed
 * activity context. The fragment also dismisses itself when the session times out.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class SypiDialogFragment extends DialogFragment implements PluginEventListener {
    /**
     * Read from the arguments in onCreateDialog, then checked in onPause.
     */
    public boolean dismissOnPause = false;

    /**
     * Stored in the fragment arguments as a Serializable, so its message and title must serialize.
     */
    public static class MessageDialogBuilder implements DialogBus.DialogFactory {
        public final CharSequence message;
        public final CharSequence title;

        public MessageDialogBuilder(CharSequence message, CharSequence title) {
            this.message = message;
            this.title = title;
        }

        @Override
        public Dialog createDialog(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be cancelled, so the OK button is the only way out; it posts
            // DIALOG_USER_DISMISS to DialogBus before dismissing, which lets listeners react.
            builder.setCancelable(false)
                   .setMessage(message)
                   .setNeutralButton(R.string.sypi_ok, new DialogInterface
                        .OnClickListener() {
                       @Override public void onClick(DialogInterface dialog,
                                                     int which) {
                            DialogBus.post(DialogBus.DialogResult.DIALOG_USER_DISMISS,
                                           null);
                            dialog.dismiss();
                       }
                   });

            // The title is set only when it is non-empty, so a null title gives a message-only
            // dialog.
            if(!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            Dialog dialog = builder.create();
            // Taps outside the dialog are ignored as well.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Empty extras are returned instead of the defaults.
        return CreationExtras.Empty.INSTANCE;
    }

    public static SypiDialogFragment create(CharSequence message) {
        return create(new MessageDialogBuilder(message, null));
    }

    public static SypiDialogFragment create(CharSequence message,
                                            CharSequence title) {
        return create(new MessageDialogBuilder(message, title));
    }

    public static SypiDialogFragment create(DialogBus.DialogFactory builder) {
        // Callers must be on the main thread.
        MainThread.assertMainThread();
        SypiDialogFragment dialog = new SypiDialogFragment();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        // A null factory throws before anything is stored or registered.
        if(builder == null) {
            throw new IllegalArgumentException("Arguments can't be null");
        }
        args.putSerializable("sypi.dialog.builder.key", builder);
        dialog.setArguments(args);
        // Trial serialization into a discarded byte stream. If it throws, only the
        // dismiss-on-pause flag is set, and the factory stays in the arguments.
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(
                    new ByteArrayOutputStream());
            outputStream.writeObject(builder);
            outputStream.close();
        } catch(Throwable e) {
            Logger.logWarn("SypiDialog", "Improper Serialization");
            args.putBoolean("sypi.dialog.dismiss.onPause", true);
        }
        // The fragment is registered with the SDK instance before it is returned.
        SypiSdk.getInstance().registerView(dialog);
        return dialog;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.sypi_BaseTheme);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments, the stock dialog is used.
        if(arguments == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        dismissOnPause = arguments.getBoolean("sypi.dialog.dismiss.onPause", false);

        if(arguments.containsKey("sypi.dialog.builder.key")) {
            DialogBus.DialogFactory factory = (DialogBus.DialogFactory) arguments.getSerializable
                    ("sypi.dialog.builder.key");
            if(factory != null) {
                // The factory builds the dialog with a themed activity context.
                return configureDialog(factory.createDialog
                        (SypiSdk.wrapWithTheme(getActivity())));
            }
        }

        // Used when the key is absent or its factory is null.
        return configureDialog(super.onCreateDialog(savedInstanceState));
    }

    public final Dialog configureDialog(Dialog dialog) {
        dialog.getWindow();
        return dialog;
    }

    @Override public void onPause() {
        super.onPause();
        if(dismissOnPause) {
            // dismissAllowingStateLoss still works after the fragment's state has been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onEvent(PluginEventListener.PluginEvent event) {
        switch(event) {
            // Only a session timeout closes the dialog; other events are ignored.
            case SESSION_TIMED_OUT:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
