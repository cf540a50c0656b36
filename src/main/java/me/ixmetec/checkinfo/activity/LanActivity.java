/*
 * Shows details of the current Wi-Fi connection as rows in a list, then probes every address under
 * the same prefix and adds a row for each device that answers. onCreate builds the views and
 * adapter first, then the ads, then calls checkLAN, which fills the shared infoModelArrayList and
 * starts a background thread for the probe. That thread reads the volatile stopScanning flag
 * before each address; onDestroy and onRefresh set the flag so a running scan stops. Leaving goes
 * through finish, which shows a loaded interstitial instead of calling super.finish.
 */
package me.ixmetec.checkinfo.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.adapter.InfoAdapter;
import me.ixmetec.checkinfo.model.InfoModel;
import me.ixmetec.checkinfo.util.Constant;
import me.ixmetec.checkinfo.util.Utils;

public class LanActivity extends AppCompatActivity {

    private Context context;
    /**
     * Set only after an interstitial loads, and set back to null once it is shown or fails to
     * show, so non-null means an ad is ready.
     */
    private InterstitialAd mInterstitialAd;
    private InfoAdapter infoAdapter;
    /**
     * setupUI swaps this for a fresh list that it hands to the adapter; after that the code only
     * clears and refills that same instance.
     */
    private ArrayList<InfoModel> infoModelArrayList = new ArrayList<>();
    /**
     * Reachable addresses from the current scan. Its size numbers each device row, so the third
     * hit is labelled "LAN Device : 3".
     */
    private final ArrayList<InetAddress> lanList = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView tv_status;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The scan thread reads this before each address, and the UI thread writes it in onDestroy and
     * onRefresh; volatile makes those writes visible to the thread.
     */
    private volatile boolean stopScanning;

    /**
     * Both the back button and normal closing come here. With an interstitial ready, the ad is
     * shown and super.finish is not called; otherwise the activity closes with the slide
     * animation.
     */
    @Override
    public void finish() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(LanActivity.this);
        } else {
            super.finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan);
        setupUI();
        initAd();
        checkLAN();
    }

    @Override
    protected void onDestroy() {
        // The scan loop breaks at its next check, but a probe already in progress still runs to
        // its end.
        stopScanning = true;
        super.onDestroy();
    }

    /**
     * Must run before checkLAN, which uses the adapter, list, progress bar and status view
     * assigned here.
     */
    private void setupUI() {
        context = this;
        progressBar = findViewById(R.id.progressBar);
        tv_status = findViewById(R.id.tv_status);
        //back button
        ImageButton imgBtn_back = findViewById(R.id.imgBtn_back);
        imgBtn_back.setOnClickListener(view -> finish());

        //recyclerview
        infoModelArrayList = new ArrayList<>();
        infoAdapter = new InfoAdapter(infoModelArrayList);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(infoAdapter);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        // Swipe-to-refresh is only enabled while the list cannot scroll further up.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(() -> swipeRefresh.setEnabled(!recyclerview.canScrollVertically(-1)));
    }

    // AdMob
    // =========================================================================
    private void initAd() {
        AdView adView = findViewById(R.id.adView);
        if (Constant.showAds) {
            //Admob Banner init
            MobileAds.initialize(context, initializationStatus -> {
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            //Load admob interstitial
            InterstitialAd.load(context, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    //Admob loaded
                    mInterstitialAd = interstitialAd;
                    //Callback
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            //Admob on full screen
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            mInterstitialAd = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    //Admob failed to load
                    mInterstitialAd = null;
                }
            });
        } else {
            // With ads off, the banner leaves the layout and mInterstitialAd stays null, so finish
            // always closes directly.
            adView.setVisibility(View.GONE);
        }
    }

    // Local Area Network
    // =========================================================================
    private void checkLAN() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //get Connectivity Manager
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo connectionInfo = wm.getConnectionInfo();
        String ipAddress = Formatter.formatIpAddress(connectionInfo.getIpAddress());
        String prefix = ipAddress.substring(0, ipAddress.lastIndexOf(".") + 1);

        //clean up
        lanList.clear();
        infoModelArrayList.clear();
        progressBar.setVisibility(View.VISIBLE);

        //Start adding data to recyclerview
        infoModelArrayList.add(new InfoModel("Local Area Network", connectionInfo.getSSID()));
        infoModelArrayList.add(new InfoModel("LAN Prefix", prefix + "*"));
        // No active network gives no network info, so these rows are left out.
        if (info != null) {
            infoModelArrayList.add(new InfoModel("LAN Type", info.getTypeName()));
            infoModelArrayList.add(new InfoModel("State", info.getState().name()));
            infoModelArrayList.add(new InfoModel("Available", "" + info.isAvailable()));
            infoModelArrayList.add(new InfoModel("Roaming", "" + info.isRoaming()));
            infoModelArrayList.add(new InfoModel("Fail Over", "" + info.isFailover()));
        }
        infoModelArrayList.add(new InfoModel("Network ID", "" + connectionInfo.getNetworkId()));
        // The MAC row is added only when fine location is granted. When WifiInfo returns the fixed
        // value 02:00:00:00:00:00, Utils.getMACAddress("wlan0") supplies the value instead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            infoModelArrayList.add(new InfoModel("MAC Address", connectionInfo.getMacAddress().equals("02:00:00:00:00:00") ? Utils.getMACAddress("wlan0") : connectionInfo.getMacAddress()));
        infoModelArrayList.add(new InfoModel("Hidden SSID", connectionInfo.getHiddenSSID() + ""));
        // Each SDK-guarded block calls WifiInfo getters that first appeared in that API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoModelArrayList.add(new InfoModel("Frequency", connectionInfo.getFrequency() + "MHz"));
            infoModelArrayList.add(new InfoModel("RSSI", connectionInfo.getRssi() + ""));
        }
        infoModelArrayList.add(new InfoModel("Link Speed", connectionInfo.getLinkSpeed() + "Mbps"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            infoModelArrayList.add(new InfoModel("Rx Link Speed", connectionInfo.getRxLinkSpeedMbps() + "Mbps"));
            infoModelArrayList.add(new InfoModel("Tx Link Speed", connectionInfo.getTxLinkSpeedMbps() + "Mbps"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            infoModelArrayList.add(new InfoModel("Rx Max Link Speed", connectionInfo.getMaxSupportedRxLinkSpeedMbps() + "Mbps"));
            infoModelArrayList.add(new InfoModel("Tx Max Link Speed", connectionInfo.getMaxSupportedTxLinkSpeedMbps() + "Mbps"));
        }
        // A row flagged with setSpace(true) separates the connection details above it from the
        // device rows the scan appends below.
        InfoModel infoModel = new InfoModel("----", "");
        infoModel.setSpace(true);
        infoModelArrayList.add(infoModel);

        //Scan Device
        new Thread(() -> {
            // Probes prefix+0 through prefix+254 in order. Each isReachable call has a 50 ms
            // timeout, so the timeouts alone add up to at most 255 × 50 ms = 12.75 s.
            for (int i = 0; i < 255; i++) {
                try {
                    if (!stopScanning) {
                        String testIp = prefix + i;
                        // Given a numeric address string, getByName parses it without doing a name
                        // lookup.
                        InetAddress address = InetAddress.getByName(testIp);
                        boolean reachable = address.isReachable(50);
                        if (reachable) {
                            lanList.add(address);
                            String deviceName = "LAN Device : " + lanList.size();
                            // Only the row for this device's own address gets " (You)" added to
                            // its label.
                            String ownDeviceMark = ipAddress.equals(testIp) ? " (You)" : "";
                            // The list is shared with the UI thread, so the row is added there.
                            runOnUiThread(() -> {
                                infoModelArrayList.add(new InfoModel(deviceName + ownDeviceMark, "" + testIp));
                                infoAdapter.notifyDataSetChanged();
                            });
                        }
                        //Callback
                        double percent = (i * 100) / 255.0;
                        int progress = i;
                        runOnUiThread(() -> {
                            progressBar.setProgress(progress);
                            tv_status.setText(new DecimalFormat("#.##").format(percent) + " %");
                        });
                    } else {
                        break;
                    }
                } catch (Throwable e) {
                    // A failure on one address is sent to Crashlytics and the loop goes on to the
                    // next address.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // Runs when the loop either completes or breaks, hiding the bar and blanking the
            // status text.
            runOnUiThread(() -> {
                //Finish! Set status back to default
                tv_status.setText(" ");
                progressBar.setVisibility(View.INVISIBLE);
            });
        }).start();
    }

    //Refresh
    private void onRefresh() {
        // Setting the flag makes the running scan break at its next check, and the rows are
        // emptied at once.
        stopScanning = true;
        infoModelArrayList.clear();
        infoAdapter.notifyDataSetChanged();
        // The flag is reset only after 500 ms. Then a fresh checkLAN rebuilds every row and starts
        // a new scan thread.
        new Handler().postDelayed(() -> {
            stopScanning = false;
            swipeRefresh.setRefreshing(false);
            checkLAN();
        }, 500);
    }
}
