package app.controller;

/**
 * Named only by ConsentPreferencesClickListener type 2, a type that no listener is constructed
 * with; no file holds this class.
 */
public final class OptionsController {
    private OptionsController() {
        throw new UnsupportedOperationException("No constructed ConsentPreferencesClickListener type reaches OptionsController");
    }
}
