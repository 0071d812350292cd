package com.dorrivik.mptcstore.http.interceptor;

import android.content.Context;

import com.dorrivik.mptcstore.base.UserUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the cookies a response sets, per host: the name=value parts of every Set-Cookie header
 * are saved as one Cookie header value for CookiesAddInterceptor.
 */
public class CookiesSaveInterceptor implements Interceptor {

    private final Context context;

    public CookiesSaveInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            StringBuilder cookie = new StringBuilder();
            for (String setCookie : setCookies) {
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                // Attributes (Path, Expires, ...) follow the first ';' and are not sent back.
                cookie.append(setCookie.split(";", 2)[0].trim());
            }
            UserUtils.saveCookie(context, null, chain.request().url().host(),
                    Collections.singletonList(cookie.toString()));
        }
        return response;
    }
}
