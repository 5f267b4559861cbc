/*
 * Shows a payment page in a WebView, loaded from the intent's url extra, and steers its
 * navigation. A link with the payment app's scheme is handed to that app through ACTION_VIEW, and
 * the spinner gives way to a confirm panel. The payment host's pages are loaded with a Referer
 * header, and other pages load in place. Both the finish button and a failed hand-off end the
 * activity with RESULT_OK.
 */
package com.valtetor.cloud.game.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.dwrgwd.gmc.R;

import app.util.AppUtils;
import app.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PayH5Activity extends AppCompatActivity {

    /**
     * Set once the scheme link is handed out; while set, onPageStarted leaves the confirm panel in
     * place.
     */
    public boolean wechatOpened = false;

    public View progressView;
    public View confirmView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window finishes the activity.
        this.setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_pay_h5);

        progressView = findViewById(R.id.progress);
        confirmView = findViewById(R.id.cl_confirm);

        WebView webView = findViewById(R.id.wv_pay);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!wechatOpened && progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                    confirmView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("weixin://")) {
                        wechatOpened = true;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // When no installed app takes the link, startActivity throws
                        // ActivityNotFoundException, and the catch below toasts, sets RESULT_OK
                        // and finishes.
                        startActivity(intent);
                        progressView.setVisibility(View.GONE);
                        confirmView.setVisibility(View.VISIBLE);
                        return true;
                    }
                } catch (Exception e) {
                    String toastMsg = AppUtils.getString(R.string.toast_wechat_h5pay_fail);
                    // The toast always gets a non-null text.
                    if (toastMsg == null) {
                        toastMsg = "null";
                    }
                    ToastUtils.showLong(toastMsg);
                    setResult(RESULT_OK);
                    finish();
                    return false;
                }
                // 微信支付页面需要带上Referer请求头加载
                if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>(1);
                    extraHeaders.put("Referer", "https://service.example");
                    view.loadUrl(url, extraHeaders);
                } else {
                    view.loadUrl(url);
                }
                // Returning true after loading the URL itself stops the WebView from loading it a
                // second time.
                return true;
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));

        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same result code as the failed hand-off above.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
