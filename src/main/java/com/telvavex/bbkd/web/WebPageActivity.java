/*
 * Loads the URL carried by the starting intent into an X5 WebView and serves as the IX5WebPageView
 * that both WebView clients call back into. The WebView client sends each link through
 * isOpenThirdApp first, and through openWebviewUrl only when that returns false. The chrome client
 * drives the progress bar, the title, the full-screen video container and the file pickers through
 * the interface methods. File-picker results return through onActivityResult, which routes them to
 * the chrome client by request code. The back key leaves full-screen video before it leaves the
 * page.
 */
package com.telvavex.bbkd.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.telvavex.bbkd.R;
import com.tencent.smtt.sdk.WebView;

/**
 * The launcher page: an X5 WebView joined to MyX5WebChromeClient and MyX5WebViewClient.
 */
public class WebPageActivity extends Activity implements IX5WebPageView {
    public WebView webView;
    public ProgressBar progressBar;
    public FrameLayout videoFullView;
    public MyX5WebChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        videoFullView = findViewById(R.id.video_full_view);
        // The chrome client is kept in a field because onActivityResult and onBackPressed call it
        // again later, and it must exist before it is attached to the view.
        chromeClient = new MyX5WebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new MyX5WebViewClient(this));
        // 启动Intent带的Url，否则打开首页
        String url = getIntent().getDataString();
        // getDataString gives null when the intent has no data, and TextUtils.isEmpty treats both
        // null and "" as empty, so either case loads the home_url string.
        openWebviewUrl(TextUtils.isEmpty(url) ? getString(R.string.home_url) : url, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code picks the matching chrome-client handler; results with any other code
        // are ignored here.
        if (requestCode == MyX5WebChromeClient.FILECHOOSER_RESULTCODE) {
            chromeClient.onFileChooserResult(intent, resultCode);
        } else if (requestCode == MyX5WebChromeClient.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            chromeClient.onFileChooserResultForAndroid5(intent, resultCode);
        }
    }

    //全屏播放视频时，返回键退出全屏
    @Override
    public void onBackPressed() {
        // While a full-screen video is showing, back only hides it, and the activity stays open.
        if (chromeClient.inCustomView()) {
            chromeClient.onHideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public FrameLayout getVideoFullView() {
        return videoFullView;
    }

    @Override
    public void hideVideoFullView() {
        videoFullView.setVisibility(View.GONE);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // A new ProgressBar is built on every call; no existing view is reused.
        return new ProgressBar(this);
    }

    @Override
    public void hideWebView() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startProgress(int newProgress) {
        // Every progress update makes the bar visible again. Only onPageFinished hides it, so
        // after 40 the bar stays visible at 40 until the page ends.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
    }

    @Override
    public void startFileChooserForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void fullViewAddView(View view) {
        videoFullView.addView(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        setTitle(title);
    }

    @Override
    public boolean isOpenThirdApp(String url) {
        // Only the http and https schemes stay in the page. Any other scheme, such as tel:10086,
        // goes out as an ACTION_VIEW intent, and true stops the WebView from loading it.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public boolean openWebviewUrl(String url, String rn) {
        // Returning true tells shouldOverrideUrlLoading that the link is handled, so this loadUrl
        // replaces the WebView's own navigation.
        webView.loadUrl(url);
        return true;
    }
}
