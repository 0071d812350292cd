package com.dorrivik.mptcstore.http.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.dorrivik.mptcstore.base.UserUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the stored user token in the "token" header; with no token stored (logged out) the
 * header is left out.
 */
public class TokenInterceptor implements Interceptor {

    private final Context context;

    public TokenInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = UserUtils.getUserToken(context);
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
