package consentanalytics;

import retrofit2.Retrofit;

/**
 * The Retrofit client of the consent service at the given base URL.
 */
public final class ConsentService {
    public final ConsentApi api;

    public ConsentService(String baseUrl) {
        this.api = new Retrofit.Builder().baseUrl(baseUrl).build().create(ConsentApi.class);
    }
}
