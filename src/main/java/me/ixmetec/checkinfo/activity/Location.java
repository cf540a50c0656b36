/*
 * Shows the device's location as label/value rows and lets the user open it in a maps app.
 * onCreate wires up the views and ads. getLocationInfo then either asks for fine location through
 * PermissionManager or goes straight to locationInfo; a later grant reaches locationInfo through
 * onRequestPermissionsResult, handleResult and onPermissionGranted. locationInfo reads a
 * DeviceLocation, refills the shared infoModelArrayList, and stores latitude and longitude for
 * openMaps. Back goes through onBackPressed, which shows a loaded interstitial when one is ready;
 * finish only adds the slide animation.
 */
package me.ixmetec.checkinfo.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.an.deviceinfo.location.DeviceLocation;
import com.an.deviceinfo.location.LocationInfo;
import com.an.deviceinfo.permission.PermissionManager;
import com.an.deviceinfo.permission.PermissionUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.adapter.InfoAdapter;
import me.ixmetec.checkinfo.model.InfoModel;
import me.ixmetec.checkinfo.util.App;
import me.ixmetec.checkinfo.util.Constant;

public class Location extends AppCompatActivity implements PermissionManager.PermissionCallback {

    private Context context;
    /**
     * Keeps the listener registered in setupUI so that onStop can remove that same instance and
     * onRestart can add it back.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private InterstitialAd mInterstitialAd;
    private ArrayList<InfoModel> infoModelArrayList;
    private InfoAdapter infoAdapter;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Boxed, so a missing coordinate stays null. openMaps passes whatever the last locationInfo
     * stored, which is null before any run.
     */
    private Double latitude, longitude;
    private PermissionManager permissionManager;
    private PermissionUtils permissionUtils;
    /**
     * Hidden whenever locationInfo finds no longitude, so a map can't be opened from a read
     * without that coordinate.
     */
    private FloatingActionButton floatingLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        context = this;
        permissionManager = new PermissionManager(this);
        permissionUtils = new PermissionUtils(context);
        setupUI();
        initAd();
        getLocationInfo();
    }

    /**
     * Runs on create and on each refresh. Without the permission, only the dialog is shown, and
     * the rows are filled later from onPermissionGranted.
     */
    private void getLocationInfo() {
        if (!permissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionManager.showPermissionDialog(Manifest.permission.ACCESS_FINE_LOCATION).withCallback(this).withDenyDialogEnabled(true).withDenyDialogMsg(context.getString(R.string.permission_location)).build();
        } else {
            locationInfo();
        }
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
            InterstitialAd.load(this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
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
            adView.setVisibility(View.GONE);
        }
    }

    // Set up UI
    // =========================================================================
    private void setupUI() {
        //Back button
        ImageButton imgBtn_back = findViewById(R.id.imgBtn_back);
        imgBtn_back.setOnClickListener(view -> onBackPressed());
        //Floating Action button
        floatingLocation = findViewById(R.id.floatingLocation);
        floatingLocation.setOnClickListener(this::openMaps);
        //Recyclerview
        infoModelArrayList = new ArrayList<>();
        infoAdapter = new InfoAdapter(infoModelArrayList);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(infoAdapter);
        //Swipe Refresh
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // After 500 ms the spinner is hidden and the permission check runs again, so a permission
        // granted in settings in the meantime is picked up on refresh.
        swipeRefresh.setOnRefreshListener(() -> new Handler().postDelayed(() -> {
            swipeRefresh.setRefreshing(false);
            getLocationInfo();
        }, 500));
        // The assignment inside the call stores the listener for onStop and onRestart. Swipe stays
        // enabled only while the list can't scroll further up.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener = () -> swipeRefresh.setEnabled(!recyclerview.canScrollVertically(-1)));
    }

    // Add info to recyclerview
    // =========================================================================
    private void addRecord(String name, String info) {
        // Null, empty or whitespace-only values become "-"; for example, a null city shows as
        // "City" with "-".
        infoModelArrayList.add(new InfoModel(name, (info == null || info.trim().length() <= 0 ? "-" : info)));
    }

    // Open maps
    // =========================================================================
    public void openMaps(View view) {
        App app = new App(context);
        app.openMaps(latitude, longitude, "Your device's location");
    }

    // Get location information
    // =========================================================================
    private void locationInfo() {
        //Post the work to the UI thread
        new Thread(() -> runOnUiThread(() -> {
            // The block runs on the UI thread, so the location read, the list changes, the toasts
            // and the view updates all happen there.
            LocationInfo locationInfo = new LocationInfo(context);
            DeviceLocation location = locationInfo.getLocation();
            //Clean up
            infoModelArrayList.clear();
            try {
                //Check if GPS is enabled
                if (location.getLongitude() == null) {
                    // A null longitude counts as no fix: a toast is shown and the map button
                    // hidden, but the rows are still added, with "-" for missing values.
                    Toast.makeText(context, "Please turn on Location (GPS) or try again later!", Toast.LENGTH_SHORT).show();
                    floatingLocation.setVisibility(View.GONE);
                } else {
                    floatingLocation.setVisibility(View.VISIBLE);
                }
                //Start adding data to recyclerview
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                addRecord("Latitude", latitude != null ? latitude + "" : null);
                addRecord("Longitude", longitude != null ? longitude + "" : null);
                addRecord("Address line 1", location.getAddressLine1());
                addRecord("City", location.getCity());
                addRecord("State", location.getState());
                addRecord("Country code", location.getCountryCode());
                addRecord("Postal code", location.getPostalCode());
            } catch (Exception e) {
                // Any exception from the reads shows a toast. Rows added before the failure stay
                // and are still shown by the update below.
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                System.out.println("HELLO " + e.getMessage());
            }
            // Hands the refilled list to the adapter and redraws every row, then replays the
            // layout animation.
            infoAdapter.setInfoModelArrayList(infoModelArrayList);
            infoAdapter.notifyDataSetChanged();
            recyclerview.scheduleLayoutAnimation();
        })).start();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Added again after onStop removed it.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public void onStop() {
        // Removes the stored listener instance while the activity is stopped, so it matches the
        // one added in setupUI or onRestart.
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onStop();
    }

    @Override
    public void finish() {
        // Every close plays the slide animation, including the one from onNegativeButtonClicked.
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // With an interstitial ready, back shows it and does not call super.onBackPressed;
        // otherwise default back handling runs.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(Location.this);
        } else {
            super.onBackPressed();
        }
    }

    // Permission handling
    // =========================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the PermissionManager that getLocationInfo set up with this
        // activity as its callback.
        permissionManager.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String[] grantedPermissions, int[] resultCodes) {
        locationInfo();
    }

    /**
     * Doing nothing leaves the list empty; swiping to refresh asks for the permission again.
     */
    @Override
    public void onPermissionDismissed(String dismissedPermission) {
    }

    @Override
    public void onPositiveButtonClicked(DialogInterface dialog, int which) {
        // Opens this app's settings page through PermissionUtils, where the permission can be
        // granted by hand.
        permissionUtils.openAppSettings();
    }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, int which) {
        // Choosing the negative button closes the screen.
        finish();
    }
}
