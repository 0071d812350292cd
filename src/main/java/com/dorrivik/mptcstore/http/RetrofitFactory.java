/*
 * Builds the IRetrofitServer service: getBaseUrl picks the server root, getInstance sets up one
 * shared Retrofit.Builder under a lock, and getClientInstance supplies the OkHttp client with
 * timeouts and interceptors. Every getInstance call attaches a new client made from the given
 * Context and creates a new service from the shared builder.
 */
package com.dorrivik.mptcstore.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrivik.mptcstore.http.interceptor.CookiesAddInterceptor;
import com.dorrivik.mptcstore.http.interceptor.CookiesSaveInterceptor;
import com.dorrivik.mptcstore.http.interceptor.HeaderInterceptor;
import com.dorrivik.mptcstore.http.interceptor.LoggingInterceptor;
import com.dorrivik.mptcstore.http.interceptor.TokenInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

	private static Retrofit.Builder builder;
	private static IRetrofitServer retrofitServer;
	//0 dev   1 线上
	public static final int urlSwitch = 1;
	/**
	 * Appended to both hosts, so every endpoint path resolves under this segment.
	 */
	private static final String BASE_URL_PATH = "cityShop/";


	/**
	 * 获取服务器地址
	 */
	public static String getBaseUrl() {

		// The setting api.base.url (ending in cityShop/) points the app at another server.
		if (System.getProperty("api.base.url") != null) {
			return System.getProperty("api.base.url");
		}
		// Stays empty if urlSwitch matches no case; with urlSwitch at 1, case 1 supplies the
		// result.
		String baseUrl = "";
		switch (urlSwitch) {
			case 0:
				baseUrl = "http://dev.shop-api.example/" + BASE_URL_PATH;
				break;
			case 1:
				baseUrl = "https://www.shop-api.example/" + BASE_URL_PATH;
				break;
		}

		return baseUrl;
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private RetrofitFactory() {

	}

	public static IRetrofitServer getInstance(Context context) {

		if (retrofitServer == null) {
			synchronized (RetrofitFactory.class) {
				// The second null test stops two threads that both saw null from each creating a
				// builder.
				if (retrofitServer == null) {
					// Only the builder, base URL, Gson converter and callback executor are set up once.
					builder = new Retrofit.Builder();
					builder.baseUrl(getBaseUrl());
					builder.addConverterFactory(GsonConverterFactory.create());
					// Answers are handed to the screens on the main thread, on any host.
					builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
				}
			}
		}

		builder.client(getClientInstance(context));
		retrofitServer = builder.build().create(IRetrofitServer.class);

		return retrofitServer;
	}

	private static OkHttpClient getClientInstance(Context context) {

		// Interceptors see the request in the order added (header, token, logging, cookie add,
		// cookie save) and the response in reverse; connect, read and write each time out after 10
		// seconds.
		return new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.addInterceptor(new HeaderInterceptor(context))
				.addInterceptor(new TokenInterceptor(context))
				.addInterceptor(new LoggingInterceptor())
				.addInterceptor(new CookiesAddInterceptor(context))
				.addInterceptor(new CookiesSaveInterceptor(context))
				.build();
	}
}
