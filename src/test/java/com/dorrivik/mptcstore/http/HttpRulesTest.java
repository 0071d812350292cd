/*
 * Checks rules of the app's HTTP layer against the test backend: AjaxParams drops null values, an
 * error answer reaches onFailure with the server's info, and a stored login turns the login prompt
 * into success. The outcome helper passes a Retrofit call to BaseCallback and records which
 * listener fired as a prefixed string.
 */
package com.dorrivik.mptcstore.http;

import com.dorrivik.mptcstore.AppTestCase;

import org.junit.Test;

import java.util.Collections;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;

public class HttpRulesTest extends AppTestCase {

    /** Runs the call through BaseCallback: "ok:<info>" or "fail:<info>". */
    private static String outcome(Call<?> call) {
        // A one-element array lets the anonymous listener write the result, and waitFor polls it
        // while running the main looper, where answers arrive.
        String[] out = new String[1];
        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object body, String info) {
                out[0] = "ok:" + info;
            }

            @Override
            public void onFailure(String info) {
                out[0] = "fail:" + info;
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void ajaxParamsLeaveNullsOut() {
        AjaxParams params = new AjaxParams();
        params.put("phone", SETTLED_PHONE);
        params.put("unionid", null);
        // The null unionid is missing from both the map keys and toString, which leaves just
        // phone=value.
        assertEquals(Collections.singleton("phone"), params.getUrlParams().keySet());
        assertEquals("phone=" + SETTLED_PHONE, params.toString());
    }

    @Test
    public void errorCodeGivesServerInfo() {
        AjaxParams params = new AjaxParams();
        params.put("phone", SETTLED_PHONE);
        // The backend rejects this type value, so its error info comes back through onFailure.
        params.put("type", 3999);
        assertEquals("fail:验证码类型错误", outcome(RetrofitFactory.getInstance(context()).getCode(params.getUrlParams())));
    }

    @Test
    public void storedTokenTurnsLoginPromptIntoSuccess() throws Exception {
        // no token outside api/open/: the server answers 1001, the app shows its login prompt
        assertEquals("fail:登录体验更多功能", outcome(RetrofitFactory.getInstance(context()).getShopInfo()));
        loginAs(SETTLED_PHONE);
        assertEquals("ok:操作成功", outcome(RetrofitFactory.getInstance(context()).getShopInfo()));
    }
}
