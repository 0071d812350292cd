/*
 * Sets the Cookie header from the value stored for the request's host. With nothing stored, the
 * request goes on unchanged.
 */
package com.dorrivik.mptcstore.http.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.dorrivik.mptcstore.base.UserUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends back the cookies saved for the request's host (see CookiesSaveInterceptor).
 */
public class CookiesAddInterceptor implements Interceptor {

    private final Context context;

    public CookiesAddInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Looked up by host alone, so every path and port of one host shares the same stored
        // value.
        String cookie = UserUtils.getCookie(context, null, request.url().host());
        if (!TextUtils.isEmpty(cookie)) {
            // header() replaces any Cookie header the request already had.
            request = request.newBuilder().header("Cookie", cookie).build();
        }
        return chain.proceed(request);
    }
}
