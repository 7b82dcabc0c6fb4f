/*
 * Callers set up a Builder with a timeout, a base URL and interceptors. build then makes an OkHttp
 * client and a Retrofit with Gson conversion and RxJava 2 call adapters, and stores that Retrofit
 * in a static field. createService reads that field, so build must run before it. Services created
 * earlier stay bound to the Retrofit they were made from.
 */
package com.jalvaza.sdk.request;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that {@link #createService} uses: the last {@link Builder#build()} sets it.
 * The system property {@code lewan.server} (e.g. http://127.0.0.1:8080/), when set, replaces the
 * scheme, host and port of every base URL.
 */
public class ServiceFactory {

    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    private static Retrofit retrofit;

    public static <T> T createService(Class<T> serviceClass) {
        // A NullPointerException is thrown here if no Builder has been built yet.
        return retrofit.create(serviceClass);
    }

    public static class Builder {
        private final int timeoutSeconds;
        private final String baseUrl;
        private Interceptor[] interceptors = new Interceptor[0];

        /** A timeout of 0 takes the default. */
        public Builder(Context appContext, int timeoutSeconds, String baseUrl) {
            // Any value of 0 or less, such as -1, becomes 15 seconds.
            this.timeoutSeconds = timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_TIMEOUT_SECONDS;
            this.baseUrl = baseUrl;
        }

        public Builder addInterceptors(Interceptor[] interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public Retrofit build() {
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS);
            // Interceptors are added in array order, which is the order OkHttp runs them.
            for (Interceptor interceptor : interceptors) {
                client.addInterceptor(interceptor);
            }
            // Each build replaces the shared instance, even when a different base URL was used
            // before.
            retrofit = new Retrofit.Builder()
                    .baseUrl(serverUrl(baseUrl))
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            return retrofit;
        }
    }

    static HttpUrl serverUrl(String baseUrl) {
        HttpUrl url = HttpUrl.get(baseUrl);
        String server = System.getProperty("lewan.server");
        // When the property is unset or empty, the base URL is used as it is.
        if (server == null || server.isEmpty()) {
            return url;
        }
        // A malformed property value makes HttpUrl.get throw IllegalArgumentException, so build
        // fails.
        HttpUrl target = HttpUrl.get(server);
        // The path and query of the base URL are kept; for a base with path /v1/, only the scheme,
        // host and port are taken from the property, and /v1/ stays.
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
