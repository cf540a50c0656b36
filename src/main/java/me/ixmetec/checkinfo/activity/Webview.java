/*
 * Shows one web page in an in-app WebView. The page comes from the URL extra, and its header is
 * titled first from the TITLE extra, then from the page's own title. Links under the site's own
 * prefix load in place, and any other link is handed to an external app through openURL. Ads
 * follow Constant.showAds: when it is on, a banner and an interstitial are loaded, and the
 * overridden finish shows the interstitial once before leaving. Swipe-to-refresh reloads the
 * starting URL and is enabled only while the page is scrolled to its top.
 */
package me.ixmetec.checkinfo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.util.App;
import me.ixmetec.checkinfo.util.Constant;

public class Webview extends AppCompatActivity {
    /**
     * Set by the load callback and cleared once the ad shows or fails to show; finish uses it to
     * decide between showing the ad and closing.
     */
    private InterstitialAd mInterstitialAd;

    private WebView webview;
    private SwipeRefreshLayout swipe_refresh;
    private TextView tv_title;
    private Animation fadein;
    private App app;

    /**
     * Holds the URL from the launch extra; refresh reloads this URL rather than whatever page is
     * on screen.
     */
    private String pageUrl = "";

    /**
     * While an interstitial is loaded, leaving shows the ad instead of closing. Once shown, or when
     * it fails to show, the ad clears mInterstitialAd, so the next finish call closes the activity
     * with the exit animation.
     */
    @Override
    public void finish() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(Webview.this);
        } else {
            super.finish();
            overridePendingTransition(R.anim.no_anim, R.anim.exit_to_bot);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        app = new App(Webview.this);
        setupUI();
        // setupUI runs first, so the page starts loading before any ad work.
        initAd();
    }


    private void initAd() {
        // Show Ads
        AdView mAdView = findViewById(R.id.adView);

        // Show or Hide Ads
        if (Constant.showAds) {
            // Ads Init
            MobileAds.initialize(Webview.this, initializationStatus -> {
                // complete
            });

            // The banner and the interstitial load share this one request.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Interstitial Ads
            String adUnitId = getString(R.string.ads_interstitial);

            InterstitialAd.load(Webview.this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            mInterstitialAd = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mInterstitialAd = null;
                }
            });

        } else {
            // hide Ad
            mAdView.setVisibility(View.GONE);
        }
    }

    private void setupUI() {
        tv_title = findViewById(R.id.textView);
        WebSettings webSettings;

        ImageButton imgBtn_back = findViewById(R.id.imgBtn_back);
        // Goes through the overridden finish, so the first tap may show the interstitial instead
        // of closing.
        imgBtn_back.setOnClickListener(v -> finish());

        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("URL");
        String title = intent.getStringExtra("TITLE");

        tv_title.setText(title);

        webview = findViewById(R.id.webview);

        // Enable Javascript & DOM
        webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Setup webview client
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself. Returning true means
                // openURL has taken the link over, and the WebView stays on its current page. For
                // example, a link under the site prefix loads in place, while any other link opens
                // outside the app.
                if (url != null && url.startsWith("https://checkinfo.example/")) {
                    return false;
                } else {
                    openURL(url);
                    return true;
                }
            }

            public void onPageFinished(WebView view, String url) {
                // The header switches from the TITLE extra to the page's own title each time a
                // page finishes loading.
                tv_title.setText(webview.getTitle());
                tv_title.setSelected(true);
            }

            public void onReceivedError(@NonNull WebView webView, int errorCode, String description, String failingUrl) {
                // Shows the error description in a snackbar over the content view; both error
                // overloads end up here.
                app.Snackbar(getResources(), findViewById(android.R.id.content), description);
            }

            public void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest req, @NonNull WebResourceError error) {
                // Converts the request-based callback into the older signature's arguments.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), req.getUrl().toString());
            }

        });

        webview.loadUrl(pageUrl);

        fadein = AnimationUtils.loadAnimation(Webview.this, R.anim.fadein);

        // Swipe to refresh
        swipe_refresh = findViewById(R.id.swipeRefresh);
        swipe_refresh.setOnRefreshListener(() -> {
            // The spinner is hidden after a fixed 1000 ms whether or not the reload has finished,
            // and then the page fades in.
            webview.loadUrl(pageUrl);
            new Handler().postDelayed(() -> {
                swipe_refresh.setRefreshing(false);
                webview.startAnimation(fadein);
            }, 1000);
        });

        swipe_refresh.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Pull-to-refresh is allowed only at scroll offset 0, so dragging down inside a
            // scrolled page scrolls it instead of reloading. For example, at scrollY 300 refresh
            // is disabled.
            if (webview.getScrollY() == 0)
                swipe_refresh.setEnabled(true);
            else
                swipe_refresh.setEnabled(false);
        });
    }

    private void openURL(String url) {
        // ACTION_VIEW lets the system choose an app, such as a browser, to open the link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (ActivityNotFoundException ignored) {
            // No installed app opens this link; the page stays as it is.
        }
    }
}
