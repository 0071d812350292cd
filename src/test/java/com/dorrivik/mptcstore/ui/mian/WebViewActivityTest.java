/*
 * Robolectric test of the user-agreement link on the login, phone-login and register screens. Each
 * screen starts WebViewActivity with the same title. The last intent is then launched to check the
 * title and loaded URL, and the URL itself is fetched over HTTP to confirm the served page.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.ui.login.LoginActivity;
import com.dorrivik.mptcstore.ui.login.PhoneLoginActivity;
import com.dorrivik.mptcstore.ui.login.RegisterActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestCase {

    @Test
    public void agreementOpensTheServedPage() throws Exception {
        Intent open = null;
        // Each screen must start the page with the name 用户协议; only the intent from the last screen
        // is kept for the later checks.
        for (Class<? extends Activity> screen : new Class[]{LoginActivity.class, PhoneLoginActivity.class, RegisterActivity.class}) {
            Activity activity = launch(screen);
            click(activity, R.id.tv_agreement);
            open = started(activity, WebViewActivity.class);
            assertEquals("用户协议", open.getStringExtra("name"));
        }
        String url = open.getStringExtra("url");
        WebViewActivity page = launch(WebViewActivity.class, open);
        assertEquals("用户协议", text(page, R.id.tv_title));
        // The Robolectric shadow of the WebView records the last URL given to it, which must be
        // the one passed in the intent.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // A real HTTP request is made here, so the test server must serve this URL.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            // The \A delimiter makes the Scanner return the whole body as one token.
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("用户协议"));
        }
    }
}
