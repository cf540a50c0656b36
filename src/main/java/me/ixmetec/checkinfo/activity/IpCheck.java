/*
 * Shows geolocation and network details for a typed IP target, or for the device's own connection
 * when the input is blank. setupUI wires the views and immediately runs checkIp with no target;
 * Enter, the check button and pull-to-refresh call it again. checkIp refills the shared
 * infoModelArrayList for the InfoAdapter. It also stores the looked-up query and coordinates in
 * geoTitle, latitude and longitude, which the floating location button passes to App.openMaps. The
 * check button's clickable flag serves as an in-flight lock, and finish shows a held interstitial
 * instead of closing.
 */
package me.ixmetec.checkinfo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aquery.AQuery;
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

import org.json.JSONException;
import org.json.JSONObject;

public class IpCheck extends AppCompatActivity {

    private EditText editText;
    private ImageButton check;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton floatingLocation;
    private AQuery aq;

    private ArrayList<InfoModel> infoModelArrayList;
    private InfoAdapter infoAdapter;
    private InterstitialAd mInterstitialAd;
    /**
     * Set from the query field of a successful response and read when the location button is
     * clicked.
     */
    private String geoTitle;
    /**
     * Boxed so they can be null: the failure branches reset them, and the location button is
     * hidden at the same time.
     */
    private Double latitude, longitude;

    @Override
    public void finish() {
        // Showing the ad clears the field, so the next finish call closes the activity with the
        // slide transition.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            super.finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_check);

        setupUI();
        initAd();

    }

    private void initAd() {
        AdView mAdView = findViewById(R.id.adView);
        // With ads off the banner is hidden and no interstitial loads, so finish closes directly.
        if (Constant.showAds) {
            MobileAds.initialize(this, initializationStatus -> {
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            InterstitialAd.load(this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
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
        }else {
            mAdView.setVisibility(View.GONE);
        }
    }

    private void setupUI() {
        aq = new AQuery(this);
        App app = new App(this);
        ImageButton back_btn = findViewById(R.id.imgBtn_back);
        back_btn.setOnClickListener(view -> finish());


        floatingLocation = findViewById(R.id.floatingLocation);
        // The fields are read at click time, so the button opens whatever the latest successful
        // lookup stored.
        floatingLocation.setOnClickListener(view -> app.openMaps(latitude, longitude, geoTitle));

        infoModelArrayList = new ArrayList<>();
        infoAdapter = new InfoAdapter(infoModelArrayList);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(infoAdapter);

        check = findViewById(R.id.btn_check);
        editText = findViewById(R.id.et_target);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // The input is cleared at once. After 500 ms the spinner stops and the own-connection
        // lookup reruns, which is dropped if a request is still pending.
        swipeRefresh.setOnRefreshListener(() -> {
                    editText.setText("");
                    new Handler().postDelayed(() -> {
                        swipeRefresh.setRefreshing(false);
                        checkIp("http://ip-api.com/json", "");
                    }, 500);
                }
        );

        // Pull-to-refresh works only while the list is at its top, because canScrollVertically(-1)
        // is true whenever the list can still scroll up.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(() -> swipeRefresh.setEnabled(!recyclerview.canScrollVertically(-1)));
        /**
         * on init ip info check
         */
        checkIp("http://ip-api.com/json", "");

        // Fires for both key down and key up of Enter. The clickable guard in checkIp drops the
        // repeat while the first request is in flight.
        editText.setOnKeyListener((v, keyCode, event) -> {

            if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Targeted lookups use the base with a trailing slash so the text becomes a path
                // segment. The own-connection lookup uses the base without it and an empty target.
                checkIp("http://ip-api.com/json/", editText.getText().toString());
                return true;
            }
            return false;
        });


        check.setOnClickListener(view -> checkIp("http://ip-api.com/json/", editText.getText().toString()));
    }

    /**
     * A missing key throws inside get and is swallowed, so no row is added. A blank value such as
     * "  " becomes "-", and a JSON null shows as its string form.
     */
    private void addRecord(ArrayList<InfoModel> infoModelArrayList, String title, JSONObject jsonObject, String key) {
        try {
            String value = String.valueOf(jsonObject.get(key));
            if (value.trim().length() <= 0) {
                value = "-";
            }
            infoModelArrayList.add(new InfoModel(title, value));
        } catch (Exception ignored) {
        }
    }

    private void checkIp(String url, String ipTxt) {


        // The keyboard is hidden and the list cleared only when a request is actually started.
        if (check.isClickable()) {
            aq.hideKeyboard();

            check.setClickable(false);
            infoModelArrayList.clear();
            aq.showPopupLoading();
            aq.ajax(url + ipTxt.replaceAll("([?])", "") + "?fields=33226751").get().response((response, error) -> {
                aq.hidePopupLoadin();
                // The heading row is added before the error check; a failed request adds one error
                // row to it.
                infoModelArrayList.add(new InfoModel("Result for", ipTxt.trim().length() > 0 ? ipTxt : "Connected network information"));
                // For a blank target the raw response is saved under "last_ip_info" before the
                // error check, so it is stored whatever came back.
                if (ipTxt.trim().length() == 0) {
                    aq.saveString("last_ip_info", response);
                }
                if (error == null) {

                    try {
                        // A null response adds nothing beyond the heading row.
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);
                            String statusStr = jsonObject.getString("status");
                            if (statusStr.equalsIgnoreCase("success")) {
                                // A coordinate parse failure only hides the location button. The
                                // detail rows below are still added.
                                try {
                                    geoTitle = jsonObject.getString("query");
                                    latitude = Double.parseDouble(jsonObject.getString("lat"));
                                    longitude = Double.parseDouble(jsonObject.getString("lon"));
                                    floatingLocation.setVisibility(View.VISIBLE);
                                } catch (Exception ignored) {
                                    latitude = null;
                                    longitude = null;
                                    floatingLocation.setVisibility(View.GONE);
                                }
                                addRecord(infoModelArrayList, "IP address", jsonObject, "query");
                                addRecord(infoModelArrayList, "Reverse DNS of the IP", jsonObject, "reverse");
                                addRecord(infoModelArrayList, "Country", jsonObject, "country");
                                addRecord(infoModelArrayList, "Country code", jsonObject, "countryCode");

                                addRecord(infoModelArrayList, "Continent name", jsonObject, "continent");
                                addRecord(infoModelArrayList, "Continent code", jsonObject, "continentCode");

                                addRecord(infoModelArrayList, "District", jsonObject, "district");

                                addRecord(infoModelArrayList, "Region", jsonObject, "region");
                                addRecord(infoModelArrayList, "Region name", jsonObject, "regionName");
                                addRecord(infoModelArrayList, "City", jsonObject, "city");
                                addRecord(infoModelArrayList, "Zip", jsonObject, "zip");
                                addRecord(infoModelArrayList, "Currency", jsonObject, "currency");
                                addRecord(infoModelArrayList, "Latitude", jsonObject, "lat");
                                addRecord(infoModelArrayList, "Longitude", jsonObject, "lon");

                                addRecord(infoModelArrayList, "Timezone", jsonObject, "timezone");
                                addRecord(infoModelArrayList, "Proxy", jsonObject, "proxy");
                                addRecord(infoModelArrayList, "Hosting", jsonObject, "hosting");
                                addRecord(infoModelArrayList, "ISP name", jsonObject, "isp");
                                addRecord(infoModelArrayList, "Organization name", jsonObject, "org");

                                addRecord(infoModelArrayList, "AS number and organization", jsonObject, "as");
                                addRecord(infoModelArrayList, "AS name", jsonObject, "asname");

                            } else if (statusStr.equalsIgnoreCase("fail")) {
                                infoModelArrayList.add(new InfoModel("Status", "Error"));
                                latitude = null;
                                longitude = null;
                                floatingLocation.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // The response is parsed again here, and an error row is added only if its
                        // status reads "fail". Otherwise the list keeps just the heading.
                        e.printStackTrace();
                        latitude = null;
                        longitude = null;
                        floatingLocation.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String statusStr = jsonObject.getString("status");
                            if (statusStr.equalsIgnoreCase("fail")) {
                                infoModelArrayList.add(new InfoModel("Status", "Error"));
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The same list instance goes back to the adapter, and the layout animation
                    // replays over the new rows.
                    infoAdapter.setInfoModelArrayList(infoModelArrayList);
                    infoAdapter.notifyDataSetChanged();
                    recyclerview.scheduleLayoutAnimation();
                } else {
                    // On a request error the button is hidden, but the old coordinates are kept.
                    infoModelArrayList.add(new InfoModel("Status", "Error"));
                    floatingLocation.setVisibility(View.GONE);
                    infoAdapter.notifyDataSetChanged();
                }

                // Re-enabling the button releases the lock on every path through the callback.
                check.setClickable(true);
            });
        }
    }
}
