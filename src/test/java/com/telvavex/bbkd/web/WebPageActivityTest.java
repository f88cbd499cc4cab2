/*
 * Starts WebPageActivity under Robolectric with the app's launcher intent. It then calls the
 * WebChromeClient and WebViewClient that X5 installed on its underlying android.webkit.WebView, so
 * each test reaches the page through the same callbacks a real page load uses. setUp opens a
 * localhost URL before every test. start can be called again to rebuild the page from another
 * intent, and afterwards every cached field refers to the new instance. File-chooser and video
 * callbacks append what they get to the received list in call order, so assertions index it by
 * call.
 */
package com.telvavex.bbkd.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the launcher page the way X5 does, through the callbacks that the system WebView under
 * X5 was given.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
    private WebPageActivity page;
    private WebView system;
    private ShadowWebView shadowWeb;
    private WebChromeClient chrome;
    private WebViewClient client;
    /**
     * Each callback passed as received::add appends here. JUnit creates a new test instance for
     * each test, so the list starts empty every time.
     */
    private final List<Object> received = new ArrayList<>();

    /** The app's launcher intent, as the manifest registers it. */
    private static Intent launch(String url) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With null the intent keeps no data, so the page falls back to home_url; setData returns
        // the same intent.
        return url == null ? intent : intent.setData(Uri.parse(url));
    }

    private void start(Intent intent) {
        page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        // The cast assumes X5 runs on the system WebView here, which lets the shadow report loaded
        // URLs and hand back the clients X5 registered.
        system = (WebView) page.webView.getView();
        shadowWeb = shadowOf(system);
        chrome = shadowWeb.getWebChromeClient();
        client = shadowWeb.getWebViewClient();
    }

    @Before
    public void setUp() {
        start(launch("http://localhost:8080/a"));
    }

    @Test
    public void startLoadsIntentUrlElseHomeUrl() {
        assertEquals("http://localhost:8080/a", shadowWeb.getLastLoadedUrl());
        // Restarting replaces page and shadowWeb, so the next assertion checks the URL the new
        // page loaded.
        start(launch(null));
        assertEquals(page.getString(com.telvavex.bbkd.R.string.home_url), shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void progressShowsOnBarUntilPageFinished() {
        // Progress goes through the chrome client to startProgress, which both sets the value and
        // shows the bar; finishing the page then hides it.
        chrome.onProgressChanged(system, 40);
        assertEquals(40, page.progressBar.getProgress());
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        client.onPageFinished(system, "http://localhost:8080/a");
        assertEquals(View.GONE, page.progressBar.getVisibility());
    }

    @Test
    public void receivedTitleBecomesPageTitle() {
        chrome.onReceivedTitle(system, "Hello");
        assertEquals("Hello", page.getTitle().toString());
    }

    @Test
    public void thirdAppLinkOpensItsAppAndWebLinkStaysInPage() {
        ShadowActivity shadowPage = shadowOf(page);
        // tel is neither http nor https, so an ACTION_VIEW activity is started carrying the same
        // Uri, and true is returned.
        assertTrue(client.shouldOverrideUrlLoading(system, "tel:10086"));
        Intent view = shadowPage.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("tel:10086"), view.getData());

        // A web link also returns true, because openWebviewUrl returns true after loading it into
        // the same WebView, and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(system, "https://localhost/b"));
        assertEquals("https://localhost/b", shadowWeb.getLastLoadedUrl());
        assertNull(shadowPage.getNextStartedActivity());
    }

    /**
     * Pops the next activity started for a result and checks that it used the expected request
     * code and was wrapped in ACTION_CHOOSER.
     */
    private ShadowActivity.IntentForResult chooser(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started;
    }

    @Test
    public void imageUploadHandsPickedUriBackOrEmptyOnCancel() {
        Uri picked = Uri.parse("content://media/images/1");
        // The result comes back through onActivityResult with
        // FILECHOOSER_RESULTCODE_FOR_ANDROID_5, which passes it to onFileChooserResultForAndroid5.
        chrome.onShowFileChooser(system, received::add, null);
        shadowOf(page).receiveResult(chooser(MyX5WebChromeClient.FILECHOOSER_RESULTCODE_FOR_ANDROID_5).intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received.get(0));

        chrome.onShowFileChooser(system, received::add, null);
        shadowOf(page).receiveResult(chooser(MyX5WebChromeClient.FILECHOOSER_RESULTCODE_FOR_ANDROID_5).intent,
                Activity.RESULT_CANCELED, null);
        // A cancel with a null intent hands the page an empty array rather than null.
        assertArrayEquals(new Uri[]{}, (Uri[]) received.get(1));
    }

    @Test
    public void olderFileChooserHandsBackPickedUriOrNullOnCancel() {
        Uri picked = Uri.parse("content://media/images/2");
        // Both older openFileChooser overloads, with and without an accept type, use
        // FILECHOOSER_RESULTCODE.
        page.chromeClient.openFileChooser(received::add);
        shadowOf(page).receiveResult(chooser(MyX5WebChromeClient.FILECHOOSER_RESULTCODE).intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        page.chromeClient.openFileChooser(received::add, "image/*");
        shadowOf(page).receiveResult(chooser(MyX5WebChromeClient.FILECHOOSER_RESULTCODE).intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(picked, received.get(0));
        // On this older path a cancel yields null, unlike the empty array on the newer path.
        assertNull(received.get(1));
    }

    @Test
    public void fullScreenVideoShowsInContainerAndBackRestoresPage() {
        View video = new View(page);
        // The hide callback records "hidden", so the test can check that it runs once when full
        // screen ends.
        page.chromeClient.onShowCustomView(video, () -> received.add("hidden"));
        // Showing the custom view turns the screen to landscape, hides the web view and puts the
        // video in the visible container as its first child.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(View.GONE, page.webView.getVisibility());
        assertEquals(View.VISIBLE, page.videoFullView.getVisibility());
        assertSame(video, page.videoFullView.getChildAt(0));
        assertTrue(page.chromeClient.inCustomView());

        // Back takes the inCustomView branch, so the activity stays open while portrait, the empty
        // container and the web view are restored.
        page.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(0, page.videoFullView.getChildCount());
        assertEquals(View.GONE, page.videoFullView.getVisibility());
        assertEquals(View.VISIBLE, page.webView.getVisibility());
        assertEquals(List.of("hidden"), received);
        // The chrome client's loading view comes from the page, which builds a new ProgressBar on
        // each call.
        assertTrue(chrome.getVideoLoadingProgressView() != null);
    }
}
