package com.renvaren.imps.api;

import a.af;
import a.k;
import a.x;

import android.os.Build;

import com.renvaren.imps.crypto.CryptoInterceptor;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiClient {
    public static final int REQ_TIME_OUT = 300;
    public static final String MAIN_URL = "https://bank.example/";
    public static final String BASE_URL = MAIN_URL + "mobile/CommonReq/";
    private static final a.b.a_2 logging = new a.b.a_2();
    private static final x.a_2 clientBUILDER = new x.a_2()
            .a(50L, TimeUnit.SECONDS).b(REQ_TIME_OUT, TimeUnit.SECONDS).c(REQ_TIME_OUT, TimeUnit.SECONDS);

    private static final a.g certificatePinner = new a.g.a_2()
            .a("vendor.example", "sha256/yzmnBYLnoTRrJH9jpdjrb7hLfc9eZ9PDU1nQmcYFlSQ=").a();

    static {
        // request bodies carry PINs in plain text before encryption, so they are not logged
        logging.a(a.b.a_2.a_3.BASIC);
        clientBUILDER.a(logging);
        clientBUILDER.a(new CryptoInterceptor());
        enableTls12OnPreLollipop(clientBUILDER);
    }

    private static final Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
            .client(clientBUILDER.a()).addConverterFactory(JacksonConverterFactory.create()).build();


    private ApiService apiService = retrofit.create(ApiService.class);

    public static final x.a_2 enableTls12OnPreLollipop(x.a_2 client) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.a(new Tls12SocketFactory(sc.getSocketFactory()));

                k cs = new k.a_2(k.b)
                        .a(new af[]{af.TLS_1_2})
                        .a();

                List<k> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(k.c);
                specs.add(k.d);

                client.a(specs);
            } catch (Exception exc) {
                LogUtils.error("OkHttpTLSCompat", "Error while setting TLS 1.2" + exc);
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
                    processDialog.dismissDialog();
                responseListener.onResponseFailure(t);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (processDialog != null)
                    processDialog.dismissDialog();
                responseListener.onResponseSuccess(response);
            }
        });
    }

    public void sendNetworkRequest(RequestParam requestParam, final ResponseListener responseListener, final ProcessDialog processDialog) {
        try {
            serverCall(apiService.commonRequest(requestParam), responseListener, processDialog);
            if (processDialog != null)
                processDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
