package com.telvavex.bbkd.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, not a test: launches the app's launcher intent with the URL given as
 * -Durl=... and prints what the page then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPageExample {
    @Test
    public void open() {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent starts the page as a home screen launch would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String url = System.getProperty("url");
        // Without -Durl the intent carries no data and the page opens home_url.
        if (url != null) {
            launcher.setData(Uri.parse(url));
        }
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, launcher).setup().get();
        // X5 runs on a system WebView here, whose shadow records the last loaded URL.
        System.out.println("loaded:   " + shadowOf((android.webkit.WebView) page.webView.getView()).getLastLoadedUrl());
        System.out.println("title:    " + page.getTitle());
        System.out.println("progress: " + page.progressBar.getProgress() + "%");
    }
}
