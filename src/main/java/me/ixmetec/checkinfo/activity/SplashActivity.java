/*
 * Runs at launch: it shows the logo, sets up the notification channel and topic subscriptions,
 * starts IpInfoWidgetService for every placed IpInfoWidget, and then takes one of two paths. When
 * opened from the widget, it only waits for an interstitial and then closes. Otherwise init asks a
 * server whether to serve ads, stores the answer as show_ads and in Constant.showAds, and opens
 * NotifyActivity for a notification found in the launch extras, or Dashboard if there is none.
 * initAds reads the stored show_ads value, so the ads loaded on one launch follow the answer saved
 * on an earlier launch. mInterstitialAd is shared by the load callback, the delayed check in
 * onCreate and adScreenCallback.
 */
package me.ixmetec.checkinfo.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.aquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.Executor;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.service.IpInfoWidgetService;
import me.ixmetec.checkinfo.util.App;
import me.ixmetec.checkinfo.util.Constant;
import me.ixmetec.checkinfo.widget.IpInfoWidget;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    private AQuery aq;

    private App app;
    /**
     * Null until the load in initAds succeeds; it is set back to null when the load fails and once
     * the ad has shown.
     */
    private InterstitialAd mInterstitialAd;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = SplashActivity.this;

        aq = new AQuery(context);
        app = new App(context);

        // initAds runs before the widget check so that the ad load has the whole 2000 ms wait in
        // which to finish.
        initAds();

        ImageView imageView = findViewById(R.id.imageView);
        Glide.with(context).load(R.drawable.checkinfo).fitCenter().into(imageView);

        // Channel setup and topic subscription run on both paths, including a launch from the
        // widget.
        createNotificationChannel();
        // handleIpInfoWidget starts the widget update service in every case; its return value only
        // picks the path.
        if (handleIpInfoWidget()) {
            aq.toast("Checking IP info ...");
            // Waits 2000 ms so the interstitial load started in initAds can finish. If no ad has
            // loaded by then, the activity just closes. If one shows or fails to show,
            // adScreenCallback closes the activity.
            new Handler().postDelayed(() -> {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                } else {
                    finish();
                }
            }, 2000);
        } else {
            init();
        }
    }

    private void initAds() {
        // Reads the value that init saved on an earlier launch. With nothing saved yet, as on the
        // first launch, or with "false", all ad work is skipped and mInterstitialAd stays null.
        final String ads = aq.grabString("show_ads");
        if (ads == null || ads.equals("false")) {
            return;
        }

        // init ads ...
        MobileAds.initialize(context, initializationStatus -> {
        });

        AdRequest request = new AdRequest.Builder().build();
        // The loaded ad gets adScreenCallback, so showing it, or failing to show it, closes the
        // activity.
        InterstitialAd.load(context, getString(R.string.ip_widget_interstitial), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(adScreenCallback);

                Log.d(TAG, "onAdLoaded: ");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;

                Log.d(TAG, "onAdFailedToLoad: ");
            }
        });
    }

    /**
     * Start IpInfoWidgetService to handle update widget
     */
    private boolean handleIpInfoWidget() {
        // True only when the launch intent carries FROM_IP_INFO_WIDGET set to true; a missing
        // extra counts as false.
        boolean isFromWidget = getIntent().getBooleanExtra("FROM_IP_INFO_WIDGET", false);

        // Holds the IDs of every placed IpInfoWidget. The array is empty when none is placed, and
        // the service is still started with it.
        int[] appWidgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(context, IpInfoWidget.class));

        Intent intent = new Intent(context.getApplicationContext(), IpInfoWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(intent);

        return isFromWidget;
    }

    private void init() {
        String url = "https://checkinfo.example/api/admob-status";

        // The reply is parsed only when status is null. Otherwise the stored show_ads and
        // Constant.showAds keep their old values, and the app still moves on below.
        aq.ajax(url).get().response((json, status) -> {
            boolean showAdMob;
            if (status == null) {
                try {
                    JSONObject result = app.toJSONObject(json);

                    // Ads are on only when both fields match. For example, status "ok" with serve
                    // "yes" gives true, while "ok" with "no" gives false, and so does a reply
                    // lacking either field, since optString then returns an empty string.
                    showAdMob = result.optString("status").equals("ok") && result.optString("serve").equals("yes");
                    Constant.showAds = showAdMob;

                    // Saved as "true" or "false" for initAds on the next launch; on this launch
                    // initAds has already used the old value.
                    aq.saveString("show_ads", String.valueOf(showAdMob));

                } catch (Exception e) {
                    // A malformed reply is only recorded; the navigation below still runs.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Runs after the reply in every case, so the splash screen stays until the request
            // completes. When a notification was handled, gotoNotify is responsible for finishing
            // this activity.
            boolean notificationOpened = handleNotification();
            if (!notificationOpened) {
                Intent intent = new Intent(context, Dashboard.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Returns true once gotoNotify has been called with a non-blank title, and false when the
     * launch extras hold none. A title of "  " counts as none.
     */
    private boolean handleNotification() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        String url = intent.getStringExtra("url");
        String image = intent.getStringExtra("image");

        if (title != null && title.trim().length() > 0) {
            gotoNotify(title, body, image, url);
            return true;
        }

        // handle notification automatically when app closed
        if (bundle != null) {
            title = bundle.getString("title");

            if (title != null && title.trim().length() > 0) {
                body = bundle.getString("body");
                url = bundle.getString("url");
                image = bundle.getString("image");

                gotoNotify(title, body, image, url);
                return true;
            }
        }

        return false;
    }

    /**
     * Goto notify activity after biometric authentication if app is enabled revolution otherwise just goto notify activity.
     */
    private void gotoNotify(String title, String body, String image, String url) {
        String revolution = aq.grabString("revolution");
        // clear the intent extras
        setIntent(new Intent());

        // Only the exact stored value "ON" asks for biometrics. Any other value, or nothing
        // stored, opens NotifyActivity at once.
        if (revolution != null && revolution.equals("ON")) {
            BiometricManager biometricManager = BiometricManager.from(context);

            // BIOMETRIC_WEAK accepts any enrolled biometric class. When none is available or
            // enrolled, the else branch closes without opening the notification.
            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                Executor executor = ContextCompat.getMainExecutor(context);

                BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                        executor, new BiometricPrompt.AuthenticationCallback() {

                    // Only success starts NotifyActivity. On an error, including Cancel, nothing
                    // is started and the activity closes.
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        finish();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);

                        Intent intent = new Intent(SplashActivity.this, NotifyActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("body", body);
                        intent.putExtra("image", image);
                        intent.putExtra("url", url);
                        startActivity(intent);

                        finish();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected attempt keeps the prompt open for another try, so this
                        // callback does not finish.
                        super.onAuthenticationFailed();
                    }
                });

                // A negative button text is required by build() here because device credentials
                // are not allowed as a fallback.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Need authentication!")
                        .setDescription("Check Info uses biometric authentication to protect you.")
                        .setNegativeButtonText("Cancel")
                        .build();

                biometricPrompt.authenticate(promptInfo);
            } else {
                aq.toast("Uhh, something went wrong!");
                finish();
            }
        } else {
            Intent intent = new Intent(SplashActivity.this, NotifyActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("body", body);
            intent.putExtra("image", image);
            intent.putExtra("url", url);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Create a channel for notification
     */
    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (O); on older versions only the topic
        // subscriptions below run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    "Check Info Announcement",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The pattern is a 0 ms delay followed by 20 ms of vibration.
            channel.setVibrationPattern(new long[]{0, 20});
            channel.setSound(soundUri, audioAttributes);

            NotificationManager manager = getSystemService(NotificationManager.class);

            // Deletes the channel only the first time update_channel is not "true". This lets the
            // sound, importance and vibration set above replace whatever settings the channel was
            // first created with, because a created channel keeps those. On later launches
            // createNotificationChannel with the same id leaves the existing channel as it is.
            String channelUpdated = aq.grabString("update_channel");
            if (channelUpdated == null || !channelUpdated.equals("true")) {
                manager.deleteNotificationChannel(getString(R.string.default_notification_channel_id));
                aq.saveString("update_channel", "true");
            }

            manager.createNotificationChannel(channel);
        }

        // Subscribes to both topics on every run; the completion result is ignored.
        FirebaseMessaging.getInstance().subscribeToTopic("check_info")
                .addOnCompleteListener(task -> {
                    // this call back is optional
                });

        FirebaseMessaging.getInstance().subscribeToTopic("app")
                .addOnCompleteListener(task -> {
                    // this call back is optional
                });
    }

    // Ads ...
    FullScreenContentCallback adScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Only logs, since onAdShowedFullScreenContent has already finished the activity.
            Log.d(TAG, "The ad was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Closes even when the ad cannot show, so a widget launch does not stay open.
            Log.d(TAG, "The ad failed to show.");
            finish();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Cleared so the same ad object is not shown again. finish is called as soon as the ad
            // appears, and onBackPressed is the fallback if finish throws.
            mInterstitialAd = null;
            Log.d(TAG, "The ad was shown.");

            try {
                finish();
            } catch (RuntimeException e) {
                onBackPressed();
            }
        }
    };
}
