/*
 * Declares one POST to BASE_URL plus service, sending RequestParam as JSON.
 */
package com.renvaren.imps.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("service")
    Call<ResponseParam> commonRequest(@Body RequestParam postParam);
}
