/*
 * Callbacks ApiClient invokes on the main thread after each request.
 */
package com.renvaren.imps.api;

import retrofit2.Response;

public interface ResponseListener {

    void onResponseSuccess(Response<ResponseParam> response);

    void onResponseFailure(Throwable throwable);
}
