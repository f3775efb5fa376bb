package app.steps;

/**
 * Step 2: gives the device descriptor.
 */
public interface DescriptorStep extends Step {

    interface Context {
        HttpClient getCellularClient();

        DeviceDescriptor getFallbackDescriptor();
    }
}
