package com.telvavex.bbkd.web;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Bridges X5 page callbacks to the page view: links and the end of loading.
 */
public class MyX5WebViewClient extends WebViewClient {
    public IX5WebPageView webPageView;

    public MyX5WebViewClient(IX5WebPageView webPageView) {
        this.webPageView = webPageView;
    }

    //第三方应用的Url交给对应应用，其余在本页打开
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With WebPageActivity both branches return true, so X5 never loads a link itself; web
        // links come back through openWebviewUrl.
        return webPageView.isOpenThirdApp(url) || webPageView.openWebviewUrl(url, null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webPageView.onPageFinished(view, url);
    }
}
