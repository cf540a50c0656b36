/*
 * Drives the Webview screen with a URL and a TITLE extra, then calls its WebViewClient by hand,
 * taking the client from the WebView's shadow. When a page finishes, the page title must be copied
 * into the header. Links on the same site must stay in the view, while other http links go out as
 * ACTION_VIEW intents. A load error must show its description in a snackbar, and a pull must load
 * the starting address again. An unresolvable scheme must be taken by the client without closing
 * the screen.
 */
package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;

public class WebviewTest extends Host {

    /**
     * Base address: links under it count as the same site in the override checks below.
     */
    private static final String SITE = "https://checkinfo.example/";

    @Test
    public void loadsSiteTitlesKeepsSiteLinksOpensOthersShowsErrorsAndReloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getString(R.string.app_name);
        Activity a = Robolectric.buildActivity(Webview.class, new Intent(app, Webview.class)
                .putExtra("URL", SITE).putExtra("TITLE", name)).setup().get();
        WebView web = a.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        TextView title = a.findViewById(R.id.textView);
        // The screen loads the URL extra on creation and shows the TITLE extra until a page
        // finishes.
        assertEquals(SITE, shadow.getLastLoadedUrl());
        assertEquals(name, title.getText().toString());
        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(web, SITE);
        // After onPageFinished, the header must match whatever title the WebView reports.
        assertEquals(web.getTitle(), title.getText().toString());
        // false means the WebView keeps the load itself, so no activity may be started.
        assertFalse(client.shouldOverrideUrlLoading(web, request(SITE + "about")));
        assertNull(shadowOf(app).getNextStartedActivity());
        // true means the client took the link, so an ACTION_VIEW intent with the exact URL must
        // have been started.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://other.example/page")));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/page", view.getDataString());

        // A hand-built error whose description is expected to appear verbatim in the snackbar.
        client.onReceivedError(web, request(SITE), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The snackbar is shown through the main looper, so the looper is idled before the view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", snack.getText().toString());

        web.loadUrl(SITE + "about");
        // After moving to another page, pull(a) must load SITE, the original URL extra, rather
        // than the page last shown.
        pull(a);
        assertEquals(SITE, shadow.getLastLoadedUrl());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // This step therefore checks that an unknown scheme is absorbed instead of crashing the
        // screen.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("unknown-app:open")));
        assertFalse(a.isFinishing());
    }

    /** A main-frame request for url as the engine hands it over. */
    private static WebResourceRequest request(String url) {
        // Every field except the URL is fixed: a main-frame GET with a user gesture, no redirect
        // and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
