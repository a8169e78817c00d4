/*
 * Every request body is buffered, encrypted with AesCipher and resent as JSON. A 200 response
 * body, a quoted ciphertext string, is decrypted back into JSON for Retrofit's converter.
 */
package com.renvaren.imps.crypto;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Encrypts outgoing request bodies and decrypts the bodies of successful responses.
 */
public class CryptoInterceptor implements Interceptor {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");


    @Override
    public Response intercept(Interceptor.Chain chain) {
        // Built on every call but returned only when encryption or proceed throws, so a network
        // error reaches Retrofit's onResponse as a 404 rather than onFailure.
        Response failedResponse = new Response.Builder()
                .body(ResponseBody.create(jsonMediaType, ""))
                .code(404)
                .message("page not found.")
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .build();
        Response newResp;
        try {
            Buffer bfrReq = new Buffer();
            Request origReq = chain.request();
            // A request without a body throws here and yields the 404.
            origReq.body().writeTo(bfrReq);
            String encReqData = AesCipher.encrypt(bfrReq.readUtf8(), "00000000000000000000000000000000");
            RequestBody body = RequestBody.create(jsonMediaType, encReqData);
            // Keeps the method and headers, swapping only the body for the ciphertext.
            Request newReq = origReq.newBuilder().method(origReq.method(), body).build();
            newResp = chain.proceed(newReq);
        } catch (Exception e) {
            e.printStackTrace();
            return failedResponse;
        }
        try {
            // Only exactly 200 is decrypted; any other code, including other 2xx, takes the branch
            // below.
            if(newResp != null && newResp.code() == 200) {
                // Reading the bytes consumes the body, which is why it is rebuilt below.
                byte[] benc = newResp.body().bytes();
                String senc = new String(benc);
                // the encrypted body arrives wrapped in quotes
                senc = senc.substring(1, senc.length() - 1);
                // decrypt returns an empty string on failure, so the converter then sees an empty
                // body.
                String respData = AesCipher.decrypt(senc, "00000000000000000000000000000000");
                ResponseBody body1 = ResponseBody.create(jsonMediaType, respData);
                newResp = newResp.newBuilder().body(body1).build();
            } else if(newResp != null){
                // Keeps the code and message but drops the server's body.
                newResp = new Response.Builder()
                        .body(ResponseBody.create(jsonMediaType, ""))
                        .code(newResp.code())
                        .message(newResp.message())
                        .request(chain.request())
                        .protocol(Protocol.HTTP_1_1)
                        .build();
            }
        } catch (Exception e) {
            // newResp stays as proceed returned it.
            e.printStackTrace();
        }
        return newResp;
    }
}
