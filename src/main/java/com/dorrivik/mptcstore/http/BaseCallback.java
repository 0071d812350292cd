/*
 * Wraps a Retrofit call whose body is an HttpBaseBean envelope; handleResponse enqueues it
 * asynchronously and turns the outcome into a ResponseListener callback, onSuccess with the
 * envelope's data and info or onFailure with a message.
 */
package com.dorrivik.mptcstore.http;

import com.dorrivik.mptcstore.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseCallback<T> {

    private Call<HttpBaseBean<T>> mCall;

    /**
     * Takes a raw Call and assigns it unchecked, so the caller must pass a call whose body really
     * is HttpBaseBean<T>.
     */
    public BaseCallback(Call call) {
        mCall = call;
    }

    public void handleResponse(final ResponseListener listener) {
        mCall.enqueue(new Callback<HttpBaseBean<T>>() {
            @Override
            public void onResponse(Call<HttpBaseBean<T>> call, Response<HttpBaseBean<T>> response) {
                if (!response.isSuccessful() || response.errorBody() != null) {
                    listener.onFailure("网络异常，请稍后再试");
                    return;
                } else if (!"0000".equals(response.body().code) || !response.body().success) {
                    // Codes 1000 and 1001 get a fixed login prompt instead of the server's info
                    // text.
                    if ("1000".equals(response.body().code) || "1001".equals(response.body().code)) {
                        listener.onFailure("登录体验更多功能");
                    } else {
                        listener.onFailure(response.body().getInfo());
                    }
                } else {
                    listener.onSuccess(response.body().getData(), response.body().getInfo());
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean<T>> call, Throwable t) {
                listener.onFailure("网络异常，请稍后再试");
            }
        });
    }


    public interface ResponseListener<T> {
        void onSuccess(T body, String info);

        void onFailure(String info);
    }
}
