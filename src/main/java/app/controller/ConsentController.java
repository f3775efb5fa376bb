package app.controller;

/**
 * Named only by app.consent2.ViewClickListener type 2, a type that no listener is constructed
 * with; no file holds this class.
 */
public final class ConsentController {
    public ClickHandler clickHandler;

    private ConsentController() {
        throw new UnsupportedOperationException("No constructed ViewClickListener type reaches ConsentController");
    }

    public interface ClickHandler {
        void handleClick();
    }
}
