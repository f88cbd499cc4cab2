/*
 * Bridges the web view's chrome callbacks to an IX5WebPageView host. Page progress and titles are
 * forwarded, file-chooser requests become image-picking intents that the host launches, and
 * full-screen video is shown in the host's full view. Upload callbacks are held in fields between
 * an openImageChooser* call and the matching onFileChooserResult* call, which the host must make
 * with the request code it was given. customView and customViewCallback are set together in
 * onShowCustomView, and customView is cleared in onHideCustomView, so inCustomView reports whether
 * a video is full screen.
 */
package com.telvavex.bbkd.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MyX5WebChromeClient extends WebChromeClient {
    public IX5WebPageView webPageView;
    public View videoLoadingView;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * These request codes must match the ones the page view passes back into onFileChooserResult or
     * onFileChooserResultForAndroid5 to pick the callback.
     */
    public static int FILECHOOSER_RESULTCODE = 1;
    public static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Single-Uri callback used by the openFileChooser overloads; it is non-null only while a
     * chooser is open.
     */
    public ValueCallback<Uri> uploadCallback;
    /**
     * Uri-array callback from onShowFileChooser, with the same lifetime as uploadCallback.
     */
    public ValueCallback<Uri[]> uploadCallbackForAndroid5;

    public MyX5WebChromeClient(IX5WebPageView webPageView) {
        this.webPageView = webPageView;
    }

    /**
     * 打开android 自带的图片浏览器
     */
    public final void openImageChooser(ValueCallback<Uri> uploadMsg) {
        // The callback is kept until the chooser result arrives; onFileChooserResult delivers it
        // exactly once and clears it.
        this.uploadCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        webPageView.startFileChooserForResult(
                Intent.createChooser(i, "\u6587\u4ef6\u9009\u62e9"), FILECHOOSER_RESULTCODE);
    }

    /**
     * 通过onShowFileChooser打开图片选择器
     */
    public final void openImageChooserForAndroid5(ValueCallback<Uri[]> uploadMsg) {

        this.uploadCallbackForAndroid5 = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "\u56fe\u7247\u9009\u62e9");
        webPageView.startFileChooserForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }


    //加载loading
    @Override
    public View getVideoLoadingProgressView() {
        // The host's loading view is fetched once and reused on later calls.
        if (videoLoadingView  == null) {
            videoLoadingView  = webPageView.getVideoLoadingProgressView();
        }
        return videoLoadingView ;
    }

    //是否打开自定义的VideoView
    public boolean inCustomView() {
        return (customView != null);
    }

    public void onFileChooserResult(Intent intent, int resultCode) {
        if (null == uploadCallback) return;
        // A cancelled chooser or a missing intent yields null, which still completes the callback.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                : intent.getData();
        uploadCallback.onReceiveValue(result);
        // Clearing the callback makes a second result for the same request a no-op through the
        // guard above.
        uploadCallback = null;
    }


    public void onFileChooserResultForAndroid5(Intent intent, int resultCode) {
        if (null == uploadCallbackForAndroid5) return;

        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
        if (result != null) {
            uploadCallbackForAndroid5.onReceiveValue(new Uri[]{result});
        } else {
            // A cancel is reported to this callback as an empty array rather than null.
            uploadCallbackForAndroid5.onReceiveValue(new Uri[]{});
        }

        uploadCallbackForAndroid5 = null;
    }

    //退出播放（设置回竖屏，然后设置自定义View消失，返回）
    @Override
    public void onHideCustomView() {
        if (customView == null)
            return;
        //设置回竖屏
        webPageView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The steps run in this order: hide and detach the video view, clear customView so
        // inCustomView turns false, hide the full view, then tell the engine through the saved
        // callback before the web view is shown again.
        customView.setVisibility(View.GONE);
        if (webPageView.getVideoFullView() != null) {
            webPageView.getVideoFullView().removeView(customView);
        }
        customView = null;
        webPageView.hideVideoFullView();
        customViewCallback.onCustomViewHidden();
        //Show the webview.
        webPageView.showWebView();
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // 一个新的进度下发，告诉页面可以展示当前进度了
        webPageView.startProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        webPageView.onReceivedTitle(webView, title);
    }

    /**
     * Returning true claims filePathCallback, which is completed later in
     * onFileChooserResultForAndroid5; fileChooserParams is not read, so the picker always asks for
     * images.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        openImageChooserForAndroid5(filePathCallback);
        return true;
    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openImageChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openImageChooser(uploadMsg);
    }

    /**
     * All three overloads ignore acceptType and capture and open the same image chooser.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openImageChooser(uploadMsg);
    }

    //Video进入全屏时的操作
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        //强制转为横屏
        webPageView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //Hide the webview.
        webPageView.hideWebView();
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // Orientation and web view visibility were already switched above even on this early
            // return; only the new view is declined, and the existing one stays.
            callback.onCustomViewHidden();
            return;
        }
        //Add the custom view to the activity.
        webPageView.fullViewAddView(view);
        // The view and its callback are stored together so onHideCustomView can remove this view
        // and notify its callback.
        customView = view;
        customViewCallback = callback;
        //Show the custom view.
        webPageView.showVideoFullView();
    }
}
