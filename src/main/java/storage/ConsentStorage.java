package storage;

/**
 * Shared settings of the consent service: the base URL of the consent record service.
 */
public final class ConsentStorage {
    public static ConsentStorage instance;

    public String baseUrl = "https://consent.api.example/";
}
