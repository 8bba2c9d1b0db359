package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The bank gateway over Retrofit; every URL passes through ServerConfig.url. */
public class ApiClient {
    private static final String GATEWAY = "https://api.bank.example/OnlineBank/";

    interface Gateway {
        @POST("{service}")
        Call<String> post(@Path("service") String service, @HeaderMap Map<String, String> headers, @Body String body);
    }

    /** Posts an encrypted body to the endpoint that the headers name (RequestHeaders.build). */
    public Call<String> post(Context context, Map<String, String> headers, String body) {
        // Answers reach the callback on the main thread, as Retrofit does by itself on Android's VM.
        Gateway gateway = new Retrofit.Builder().baseUrl(ServerConfig.url(GATEWAY))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(Gateway.class);
        return gateway.post(headers.get(RequestHeaders.SERVICE_NAME), headers, body);
    }
}
