package action;

/**
 * An action that a consent sheet runs when one of its links is clicked.
 */
public interface ClickAction {
    void invoke();
}
