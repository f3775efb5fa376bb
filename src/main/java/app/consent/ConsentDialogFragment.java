package app.consent;

import androidx.fragment.app.DialogFragment;

/**
 * Empty dialog; PreferenceClickListener kind 0 expects this type as its target.
 */
public final class ConsentDialogFragment extends DialogFragment {
}
