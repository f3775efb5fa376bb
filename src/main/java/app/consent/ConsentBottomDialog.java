/*
 * Declares an empty dialog fragment type; SheetClickListener kind 0 dismisses a target of this
 * type.
 */
package app.consent;

import androidx.fragment.app.DialogFragment;

public final class ConsentBottomDialog extends DialogFragment {
}
