package com.renvaren.imps.crypto;

import a.aa;
import a.ab;
import a.ac;
import a.ad;
import a.u;
import a.v;
import a.y;

/**
 * Encrypts outgoing request bodies and decrypts the bodies of successful responses.
 */
public class CryptoInterceptor implements u {

    private static final v jsonMediaType = v.b("application/json; charset=utf-8");


    @Override
    public ac a(u.a_2 chain) {
        ac failedResponse = new ac.a_2()
                .a(ad.create(jsonMediaType, ""))
                .a(404)
                .a("page not found.")
                .a(chain.a())
                .a(y.HTTP_1_1)
                .a();
        ac newResp;
        try {
            b.c bfrReq = new b.c();
            aa origReq = chain.a();
            origReq.d().writeTo(bfrReq);
            String encReqData = AesCipher.encrypt(bfrReq.n(), "00000000000000000000000000000000");
            ab body = ab.create(jsonMediaType, encReqData);
            aa newReq = origReq.e().a(origReq.b(), body).a();
            newResp = chain.a(newReq);
        } catch (Exception e) {
            e.printStackTrace();
            return failedResponse;
        }
        try {
            if(newResp != null && newResp.b() == 200) {
                byte[] benc = newResp.g().bytes();
                String senc = new String(benc);
                // the encrypted body arrives wrapped in quotes
                senc = senc.substring(1, senc.length() - 1);
                String respData = AesCipher.decrypt(senc, "00000000000000000000000000000000");
                ad body1 = ad.create(jsonMediaType, respData);
                newResp = newResp.h().a(body1).a();
            } else if(newResp != null){
                newResp = new ac.a_2()
                        .a(ad.create(jsonMediaType, ""))
                        .a(newResp.b())
                        .a(newResp.d())
                        .a(chain.a())
                        .a(y.HTTP_1_1)
                        .a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newResp;
    }
}
