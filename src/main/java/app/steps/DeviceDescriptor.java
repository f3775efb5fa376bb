package app.steps;

/**
 * Describes the device to the authentication server; step 2 makes it.
 */
public class DeviceDescriptor {
}
