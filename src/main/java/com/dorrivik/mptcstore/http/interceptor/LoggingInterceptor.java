package com.dorrivik.mptcstore.http.interceptor;

import com.dorrivik.core.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs one line per request and one per response (status and time taken). It reads no body, so
 * the converters still get it whole.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        LogUtils.e("--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000L;
        LogUtils.e("<-- " + response.code() + " " + request.url() + " (" + ms + "ms)");
        return response;
    }
}
