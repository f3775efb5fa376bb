package app.steps;

import app.auth.AuthFlow;
import app.auth.TimedLogger;
import app.log.SettableFuture;

/**
 * One step of the authentication flow; its future gives the step's value or its failure.
 */
public interface Step {
    SettableFuture execute(AuthFlow.AuthContext ctx, TimedLogger log);
}
