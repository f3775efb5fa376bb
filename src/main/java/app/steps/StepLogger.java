package app.steps;

/**
 * Logger handed to each step of the flow.
 */
public interface StepLogger {
}
