package consentanalytics;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The consent record call of the consent service.
 */
public interface ConsentApi {
    @FormUrlEncoded
    @POST("record")
    Call<Void> recordConsent(@Field("customerId") String customerId, @Field("configId") String configId);
}
