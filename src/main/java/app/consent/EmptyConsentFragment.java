/*
 * Declares an empty plain fragment type; kind 1 of several click listeners casts its target to it.
 */
package app.consent;

public final class EmptyConsentFragment extends androidx.fragment.app.Fragment {
}
