package app.steps;

/**
 * Step 5: turns the vfp into the flow's result.
 */
public interface FinishStep<R> extends Step {

    interface Context {
        String getVfp();
    }
}
