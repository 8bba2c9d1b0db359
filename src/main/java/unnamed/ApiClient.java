package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The bank gateway over Retrofit; its URL passes through ServerConfig.url. */
public class ApiClient {

    private static final String BASE_URL = "https://api.bank.example/OnlineBank/";

    interface AccountOpeningService {
        @GET("getBranches")
        Call<String> getBranches(@Query("mobile") String mobile);

        @FormUrlEncoded
        @POST("submitPrimaryId")
        Call<String> post(@FieldMap Map<String, String> params, @Header("Authorization") String authorization);
    }

    private final AccountOpeningService service = new Retrofit.Builder()
            .baseUrl(ServerConfig.url(BASE_URL))
            .addConverterFactory(ScalarsConverterFactory.create())
            // callbacks on the main thread, as on a phone: the fragments touch their views
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build().create(AccountOpeningService.class);

    /** The branches for the account-opening flow; the body holds the encrypted "data" payload. */
    public Call<String> getBranches(String mobile) {
        return service.getBranches(mobile);
    }

    /** Posts the primary ID ("data" holds the encrypted fields) with the user's token. */
    public Call<String> post(Map<String, String> params, String token) {
        return service.post(params, token == null ? null : "Bearer " + token);
    }
}
