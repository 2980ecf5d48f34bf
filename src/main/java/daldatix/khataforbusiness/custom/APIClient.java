/*
 * Builds a Retrofit instance for the given base URL. Its OkHttp client copies every header from
 * GetHeaderValue.getHeaderRequestWithAuthKey onto each request, and its callbacks run on the main
 * thread. A new client and Retrofit are built on every call.
 */
package daldatix.khataforbusiness.custom;

import android.content.Context;

import androidx.core.content.ContextCompat;

import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on baseUrl (after the khata.server rewrite); each call carries the same headers as
 * the Volley calls, with the stored auth key.
 */
public class APIClient {

    public static Retrofit getClient(String baseUrl, Context context) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            // header() replaces any header of the same name already on the request, so these
            // values override per-call ones.
            for (Map.Entry<String, String> header : GetHeaderValue.getHeaderRequestWithAuthKey().entrySet())
                request.header(header.getKey(), header.getValue());
            return chain.proceed(request.build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(VolleySingleton.rewriteUrl(baseUrl) + "/")
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
