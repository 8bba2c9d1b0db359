package unnamed;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;

/** Looks up the device's public IP address: the whole text body is the address. */
public class IpLookupClient {

    interface IpService {
        @GET("ip")
        Call<String> getPublicIp();
    }

    public Call<String> getPublicIp() {
        return new Retrofit.Builder().baseUrl(ServerConfig.url("https://ifconfig.me/"))
                .addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(IpService.class).getPublicIp();
    }
}
