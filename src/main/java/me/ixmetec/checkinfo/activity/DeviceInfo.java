/*
 * Shows a refreshable list of device, display, build and battery details, with banner and
 * interstitial ads when Constant.showAds is set. onCreate builds the list views, starts ad loading
 * and fills the rows; pulling to refresh rebuilds them after a short delay. The list
 * infoModelArrayList is shared with InfoAdapter: deviceInfo clears and refills it, and onResponse
 * appends advertising ID rows when the ID lookup answers. A loaded interstitial is held in a
 * field, shown on a back press, and cleared by its callbacks. A scroll listener lets
 * swipe-to-refresh act only at the top of the list; onStop removes it and onRestart adds it back.
 */
package me.ixmetec.checkinfo.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.an.deviceinfo.ads.Ad;
import com.an.deviceinfo.ads.AdInfo;
import com.an.deviceinfo.device.model.Battery;
import com.an.deviceinfo.device.model.Device;
import com.an.deviceinfo.device.model.Memory;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.adapter.InfoAdapter;
import me.ixmetec.checkinfo.model.InfoModel;
import me.ixmetec.checkinfo.util.App;
import me.ixmetec.checkinfo.util.Constant;

public class DeviceInfo extends AppCompatActivity implements AdInfo.AdIdCallback {

    private Animation fadeIn;
    private Context context;
    private RecyclerView recyclerview;
    private App app;
    /**
     * Non-null only between a successful load and the ad being shown or failing to show;
     * onBackPressed uses it to choose between showing the ad and leaving.
     */
    private InterstitialAd mInterstitialAd;
    private InfoAdapter infoAdapter;
    /**
     * Kept so the same listener instance can be removed in onStop and re-added in onRestart.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The same list object is handed to the adapter, so rows are rebuilt in place rather than
     * replaced.
     */
    private ArrayList<InfoModel> infoModelArrayList;
    /**
     * Last result of the advertising ID lookup; it may be null, which onResponse checks.
     */
    private Ad adInfo;

    /**
     * Called after super.finish so the slide pair replaces the default exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * With an interstitial ready, this press shows the ad and does not leave. The show callbacks
     * null the field, so a later press reaches super.onBackPressed. The back image button also
     * routes here.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(DeviceInfo.this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters: app and setupUI create the App helper, list, adapter and RecyclerView that
     * deviceInfo then fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        context = this;

        app = new App(this);
        setupUI();
        initAd();
        deviceInfo();
    }

    private void initAd() {
        AdView mAdView = findViewById(R.id.adView);
        // With ads off, the banner is hidden and mInterstitialAd stays null, so back presses close
        // the screen directly.
        if (Constant.showAds) {
            MobileAds.initialize(context, initializationStatus -> {
            });
            // One AdRequest serves both the banner and the interstitial load.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            InterstitialAd.load(context, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    // The field is cleared whether showing succeeds or fails, so each loaded ad is
                    // shown at most once, and nothing here loads another.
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
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load leaves no ad, so back presses fall through to normal
                    // navigation.
                    mInterstitialAd = null;
                }
            });
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    private void setupUI() {
        ImageButton imgBtn_back = findViewById(R.id.imgBtn_back);
        // The adapter holds this same list, so later clear and add calls change what it shows once
        // it is notified.
        infoModelArrayList = new ArrayList<>();
        infoAdapter = new InfoAdapter(infoModelArrayList);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(infoAdapter);

        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        // The rebuild waits 500 ms on a Handler bound to the current thread's looper, then stops
        // the spinner, rebuilds the rows and fades the list in.
        swipeRefresh.setOnRefreshListener(() -> new Handler().postDelayed(() -> {
            swipeRefresh.setRefreshing(false);
            deviceInfo();
            recyclerview.startAnimation(fadeIn);
        }, 500));
        // canScrollVertically(-1) is true while the list can still scroll up, so pulling to
        // refresh is enabled only when the list sits at its top.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener =
                () -> swipeRefresh.setEnabled(!recyclerview.canScrollVertically(-1)));

        imgBtn_back.setOnClickListener(v -> onBackPressed());
    }

    private void deviceInfo() {
        synchronized (this) {
            // A new advertising ID lookup starts on each rebuild; its answer comes back through
            // onResponse, which adds two rows at the end.
            AdInfo adInfo = new AdInfo(context);
            adInfo.getAndroidAdId(this);
            Device device = new Device(context);
            Battery battery = new Battery(context);
            Memory memory = new Memory(context);
            int displayWidth;
            int displayHeight;
            DisplayMetrics metrics = new DisplayMetrics();
            // Fills metrics with the default display's size in pixels and its density factor, used
            // for the rows below.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            displayHeight = metrics.heightPixels;
            displayWidth = metrics.widthPixels;

            // dpi
            // Scales the density factor by the 160 dpi baseline, truncating. For example, a
            // density of 2.75 gives 440 dpi.
            int densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
            // Clearing first makes a refresh replace the rows instead of appending a second copy.
            infoModelArrayList.clear();

            // One separator instance is added several times, flagged with setSpace(true) to set it
            // apart from data rows.
            InfoModel space = new InfoModel("----", "");
            space.setSpace(true);

            // An exception on any row stops filling and shows a toast; the rows added so far stay
            // and are still passed to the adapter below.
            try {
                infoModelArrayList.add(new InfoModel("Phone's name", app.getPhoneName(getContentResolver())));
                infoModelArrayList.add(new InfoModel("Manufacturer", Build.MANUFACTURER));
                infoModelArrayList.add(new InfoModel("Brand", Build.BRAND));
                infoModelArrayList.add(new InfoModel("Model", Build.MODEL));
                infoModelArrayList.add(space);
                // Sizes go through convertToGb, so 8,000,000,000 bytes shows as "7.45 GB".
                infoModelArrayList.add(new InfoModel("Total RAM", convertToGb(memory.getTotalRAM()) + " GB"));
                infoModelArrayList.add(new InfoModel("Total internal memory space", convertToGb(memory.getTotalInternalMemorySize()) + " GB"));
                infoModelArrayList.add(new InfoModel("Available internal memory space", convertToGb(memory.getAvailableInternalMemorySize()) + " GB"));
                infoModelArrayList.add(space);
                infoModelArrayList.add(new InfoModel("Display", Build.DISPLAY));
                infoModelArrayList.add(new InfoModel("Density", device.getScreenDensity()));
                infoModelArrayList.add(new InfoModel("Density per inch", densityDpi + " dpi"));
                infoModelArrayList.add(new InfoModel("Display height", displayHeight + " px"));
                infoModelArrayList.add(new InfoModel("Display width", displayWidth + " px"));
                infoModelArrayList.add(space);
                infoModelArrayList.add(new InfoModel("Board", Build.BOARD));
                infoModelArrayList.add(new InfoModel("Type", Build.TYPE));
                infoModelArrayList.add(new InfoModel("Hardware", Build.HARDWARE));
                infoModelArrayList.add(new InfoModel("Serial", Build.SERIAL));
                infoModelArrayList.add(new InfoModel("Device unique Id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
                infoModelArrayList.add(new InfoModel("Bootloader", Build.BOOTLOADER));
                infoModelArrayList.add(new InfoModel("Radio version", Build.getRadioVersion()));
                infoModelArrayList.add(new InfoModel("Build Brand", Build.BRAND));
                infoModelArrayList.add(new InfoModel("Build user", Build.USER));
                infoModelArrayList.add(new InfoModel("Build host", Build.HOST));
                infoModelArrayList.add(new InfoModel("Build Id", Build.ID));
                // Build.TIME is milliseconds since the epoch; Date's string form renders it in the
                // device's default time zone.
                Date date = new Date(Build.TIME);
                infoModelArrayList.add(new InfoModel("Build time", "" + date));
                infoModelArrayList.add(new InfoModel("Android version", Build.VERSION.RELEASE));
                infoModelArrayList.add(new InfoModel("Device language", device.getLanguage()));
                infoModelArrayList.add(new InfoModel("SDK version", "" + Build.VERSION.SDK_INT));
                infoModelArrayList.add(new InfoModel("Fingerprint", Build.FINGERPRINT));
                infoModelArrayList.add(space);
                infoModelArrayList.add(new InfoModel("Battery percentage", battery.getBatteryPercent() + "%"));
                infoModelArrayList.add(new InfoModel("Battery health", battery.getBatteryHealth()));
                infoModelArrayList.add(new InfoModel("Battery technology", battery.getBatteryTechnology()));
                infoModelArrayList.add(new InfoModel("Battery temperature", battery.getBatteryTemperature() + "°C"));
                infoModelArrayList.add(new InfoModel("Battery voltage", "" + battery.getBatteryVoltage()));
                infoModelArrayList.add(new InfoModel("Battery source", battery.getChargingSource()));
                infoModelArrayList.add(new InfoModel("Is battery charging", "" + battery.isPhoneCharging()));
                infoModelArrayList.add(new InfoModel("Is battery present", "" + battery.isBatteryPresent()));
                infoModelArrayList.add(space);
            } catch (Exception e) {
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
            // Passes the same list object back and rebinds every row; scheduleLayoutAnimation
            // replays the RecyclerView's layout animation on its next layout.
            infoAdapter.setInfoModelArrayList(infoModelArrayList);
            infoAdapter.notifyDataSetChanged();
            recyclerview.scheduleLayoutAnimation();
        }
    }

    /**
     * Divides by 2^30 and rounds to two decimals through formatting, then parses back. For
     * example, 3,758,096,384 bytes gives 3.5, and 4 GiB gives 4.0 because the float drops trailing
     * zeros.
     */
    private float convertToGb(long bytes) {
        // Locale.ROOT keeps the decimal point parseable by Float.parseFloat
        return Float.parseFloat(String.format(Locale.ROOT, "%.2f", bytes / 1073741824f));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Added again after onStop removed it.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public void onStop() {
        // Removes the listener while the screen is stopped; onRestart re-adds the stored instance,
        // so stop and restart cycles keep a single registration.
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onStop();
    }

    @Override
    public void onResponse(Context context, Ad adInfo) {
        // runOnUiThread runs the list and adapter updates on the main thread, at once if already
        // there. A null result adds no rows. The second row shows the isAdDoNotTrack value.
        this.adInfo = adInfo;
        runOnUiThread(() -> {
            if (this.adInfo != null) {
                infoModelArrayList.add(new InfoModel("Advertising ID", this.adInfo.getAdvertisingId()));
                infoModelArrayList.add(new InfoModel("Ad tracking (personalization)", "" + this.adInfo.isAdDoNotTrack()));
                infoAdapter.setInfoModelArrayList(infoModelArrayList);
                infoAdapter.notifyDataSetChanged();
                recyclerview.scheduleLayoutAnimation();
            }
        });
    }
}
