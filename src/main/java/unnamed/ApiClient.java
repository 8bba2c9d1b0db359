package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The bank gateway over Retrofit; every URL passes through ServerConfig.url. */
public class ApiClient {
    private static final String GATEWAY = "https://api.bank.example/OnlineBank/";

    interface Gateway {
        @POST("{service}")
        Call<String> post(@Path("service") String service, @HeaderMap Map<String, String> headers, @Body String body);

        @GET("getBranches")
        Call<String> getBranches(@Query("mobile") String mobile);

        @FormUrlEncoded
        @POST("submitPrimaryId")
        Call<String> post(@FieldMap Map<String, String> params, @Header("Authorization") String authorization);
    }

    /** Posts an encrypted body to the endpoint that the headers name (RequestHeaders.build). */
    public Call<String> post(Context context, Map<String, String> headers, String body) {
        return onMainThread().post(headers.get(RequestHeaders.SERVICE_NAME), headers, body);
    }

    private Gateway onMainThread() {
        return new Retrofit.Builder().baseUrl(ServerConfig.url(GATEWAY))
                .addConverterFactory(ScalarsConverterFactory.create())
                // callbacks on the main thread, as on a phone: the fragments touch their views
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build().create(Gateway.class);
    }

    /** The branches for the account-opening flow; the body holds the encrypted "data" payload. */
    public Call<String> getBranches(String mobile) {
        return onMainThread().getBranches(mobile);
    }

    /** Posts the primary ID ("data" holds the encrypted fields) with the user's token. */
    public Call<String> post(Map<String, String> params, String token) {
        return onMainThread().post(params, token == null ? null : "Bearer " + token);
    }
}
