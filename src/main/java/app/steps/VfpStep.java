package app.steps;

/**
 * Step 4: gives the vfp, fetched from the authentication URL over the cellular network.
 */
public interface VfpStep extends Step {
}
