/*
 * Empty bottom-sheet dialog fragment that the click listeners take as a target.
 */
package app.consent2;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class ConsentBottomSheet extends BottomSheetDialogFragment {
}
