package app.steps;

/**
 * Step 3: gives the authentication URL for the device.
 */
public interface UrlStep extends Step {

    interface Context {
        DeviceDescriptor getDeviceDescriptor();
    }
}
