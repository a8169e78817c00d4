/*
 * Builds one shared Retrofit client when the class loads. It runs over an OkHttp client that logs
 * request lines, encrypts bodies through CryptoInterceptor and, on older Android releases, forces
 * TLS 1.2. Each ApiClient posts a RequestParam, shows an optional dialog, then on the main thread
 * closes it and notifies a ResponseListener. Static fields initialize in textual order, so the
 * static block configures clientBuilder before retrofit builds from it.
 */
package com.renvaren.imps.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renvaren.imps.crypto.CryptoInterceptor;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiClient {
    public static final int REQ_TIME_OUT = 300;
    /**
     * Read from the bank.url system property, with a default; BASE_URL ends in a slash, so
     * Retrofit resolves the relative path service to BASE_URL plus service.
     */
    public static final String MAIN_URL = System.getProperty("bank.url", "https://bank.example/");
    public static final String BASE_URL = MAIN_URL + "mobile/CommonReq/";
    private static final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    /**
     * Connect gives up after 50 seconds; reads and writes after REQ_TIME_OUT, 300 seconds.
     */
    private static final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(50L, TimeUnit.SECONDS).readTimeout(REQ_TIME_OUT, TimeUnit.SECONDS).writeTimeout(REQ_TIME_OUT, TimeUnit.SECONDS);

    private static final CertificatePinner certificatePinner = new CertificatePinner.Builder()
            .add("vendor.example", "sha256/yzmnBYLnoTRrJH9jpdjrb7hLfc9eZ9PDU1nQmcYFlSQ=").build();

    static {
        // request bodies carry PINs in plain text before encryption, so they are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Added before CryptoInterceptor, so logging is the outer interceptor and records request
        // and response lines around the encrypted exchange.
        clientBuilder.addInterceptor(logging);
        clientBuilder.addInterceptor(new CryptoInterceptor());
        enableTls12OnPreLollipop(clientBuilder);
    }

    private static final Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
            .client(clientBuilder.build()).addConverterFactory(JacksonConverterFactory.create())
            .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();


    private ApiService apiService = retrofit.create(ApiService.class);

    public static final OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Covers API levels 16 through 21, as the check stops below LOLLIPOP_MR1; elsewhere the
        // builder is returned untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2})
                        .build();

                // OkHttp tries these specs in order: TLS 1.2 only, then the compatible TLS set,
                // then cleartext.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // On failure the error is only logged and the builder keeps its default socket
                // factory.
                LogUtils.logError("OkHttpTLSCompat", "Error while setting TLS 1.2" + exc);
            }
        }

        return client;
    }


    public static ApiClient getInstance() {
        return new ApiClient();
    }

    private void serverCall(Call call, final ResponseListener responseListener, final ProcessDialog processDialog) {
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                if (processDialog != null)
                    processDialog.closeDialog();
                responseListener.onResponseFailure(t);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (processDialog != null)
                    processDialog.closeDialog();
                responseListener.onResponseSuccess(response);
            }
        });
    }

    public void sendNetworkRequest(RequestParam requestParam, final ResponseListener responseListener, final ProcessDialog processDialog) {
        try {
            serverCall(apiService.commonRequest(requestParam), responseListener, processDialog);
            // The dialog shows after enqueueing; when called on the main thread, the posted
            // callback cannot close it before show returns.
            if (processDialog != null)
                processDialog.show();
        } catch (Exception ex) {
            // A failure here is only printed; the listener is not called.
            ex.printStackTrace();
        }
    }
}
