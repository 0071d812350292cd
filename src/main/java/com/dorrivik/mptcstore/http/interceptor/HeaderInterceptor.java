package com.dorrivik.mptcstore.http.interceptor;

import android.content.Context;

import com.dorrivik.mptcstore.base.UpdateUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every request carries: JSON is accepted, and the app's version code goes in
 * "version".
 */
public class HeaderInterceptor implements Interceptor {

    private final Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("version", String.valueOf(UpdateUtil.appVersionCode(context)))
                .build();
        return chain.proceed(request);
    }
}
