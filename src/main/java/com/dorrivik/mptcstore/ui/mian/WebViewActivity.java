package com.dorrivik.mptcstore.ui.mian;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;

/**
 * Shows the page at the "url" extra, titled with the "name" extra (e.g. 用户协议).
 */
public class WebViewActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText(getIntent().getStringExtra("name"));
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
