package com.telvavex.bbkd.web;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * Description:定义WebPage的方法(配合IX5WebChromeClient的回调)
 */
public interface IX5WebPageView {

    //完全显示视频视图
    public FrameLayout getVideoFullView();

    //隐藏网页视频播放视图
    void hideVideoFullView();

    //显示网页视频播放视图
    void showVideoFullView();

    //网页视频加载，视图显示loading
    public View getVideoLoadingProgressView();

    //隐藏网页加载视图
    void hideWebView();

    //显示网页加载视图
    void showWebView();

    //开始设置进度条
    void startProgress(int newProgress);

    //开始打开文件选择器
    void startFileChooserForResult(Intent intent, int requestCode);

    //强制横竖屏切换
    void setRequestedOrientation(int orientation);

    //添加自定义View
    void fullViewAddView(View view);

    //网页加载完成触发
    void onPageFinished(WebView view, String url);

    //获取网页的Title
    void onReceivedTitle(WebView webView, String title);

    //判断是否是第三方应用的Url
    boolean isOpenThirdApp(String url);

    //根据Url打开网页
    boolean openWebviewUrl(String url, String rn);
}
