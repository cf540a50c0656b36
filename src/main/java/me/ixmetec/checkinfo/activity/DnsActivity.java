/*
 * Looks up DNS records for a domain the user types and lists them as title/value rows. setupUI
 * wires the input, the check button, swipe-to-refresh and the list, and initAd loads banner and
 * interstitial ads when Constant.showAds is set. Enter or the check button appends the typed text
 * to Secret.getDnsApiUrl() and passes the result to checkDns, which refills the shared
 * infoModelArrayList that the InfoAdapter shows. The check button's clickable flag acts as an
 * in-flight lock: checkDns clears it before the request and restores it in the response callback.
 * finish shows a loaded interstitial instead of closing.
 */
package me.ixmetec.checkinfo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import java.util.ArrayList;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.adapter.InfoAdapter;
import me.ixmetec.checkinfo.model.InfoModel;
import me.ixmetec.checkinfo.util.Constant;
import me.ixmetec.checkinfo.util.Secret;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsActivity extends AppCompatActivity {

    private EditText editText;
    private ImageButton check;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefresh;
    private AQuery aq;

    /**
     * The adapter is built on this same instance in setupUI. checkDns clears and refills it in
     * place, then hands it back to the adapter.
     */
    private ArrayList<InfoModel> infoModelArrayList;
    private InfoAdapter infoAdapter;

    private Animation fadeIn;

    /**
     * Set only by a successful interstitial load. It is cleared again once the ad shows, fails to
     * show or fails to load, and finish reads it to decide whether to close.
     */
    private InterstitialAd mInterstitialAd;
    @Override
    public void finish() {
        // While an ad is held, this call shows it and the activity stays open. Showing clears the
        // field, so a later finish call closes with the slide transition.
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
        setContentView(R.layout.activity_dns);

        setupUI();
        initAd();
    }

    private void initAd() {
        AdView mAdView = findViewById(R.id.adView);
        if (Constant.showAds) {
            // The initialization result is ignored. One AdRequest serves both the banner load and
            // the interstitial load.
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
            // With ads off no interstitial is ever loaded, so finish always closes directly.
            mAdView.setVisibility(View.GONE);
        }

    }

    private void setupUI() {
        aq = new AQuery(this);
        ImageButton back_btn = findViewById(R.id.imgBtn_back);
        // The back button goes through the overridden finish, so it may show an interstitial
        // first.
        back_btn.setOnClickListener(view -> finish());


        infoModelArrayList = new ArrayList<>();
        infoAdapter = new InfoAdapter(infoModelArrayList);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(infoAdapter);

        check = findViewById(R.id.btn_check);
        editText = findViewById(R.id.et_target);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // Refreshing does not query again. After a 1000 ms delay it clears the input, stops the
        // spinner and fades the list in, and the current rows stay.
        swipeRefresh.setOnRefreshListener(() -> new Handler().postDelayed(() -> {
            editText.setText("");
            swipeRefresh.setRefreshing(false);
            recyclerview.startAnimation(fadeIn);
        }, 1000));

        // Pull-to-refresh is enabled only while the list sits at its top, because
        // canScrollVertically(-1) is true whenever the list can still scroll up.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(() -> swipeRefresh.setEnabled(!recyclerview.canScrollVertically(-1)));

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The listener fires for both key down and key up of Enter. The clickable guard in
                // checkDns drops the second call while the first request is pending.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    aq.hideKeyboard();

                    String target = editText.getText().toString();
                    // The target is appended untrimmed. checkDns trims only the ends of the full
                    // URL, so "example.com " loses its trailing space but inner spaces stay.
                    String url = Secret.getDnsApiUrl() + target;
                    checkDns(url);


                    return true;
                }
                return false;
            }
        });


        check.setOnClickListener(view -> {
            aq.hideKeyboard();

            String target = editText.getText().toString();
            String url = Secret.getDnsApiUrl() + target;
            checkDns(url);

        });

    }

    /**
     * Adds one row from jsonObject[key]. A missing key makes get throw, and the exception is
     * swallowed, so no row is added. A blank value such as "  " is shown as "-", and a JSON null
     * is shown as its string form.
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

    /**
     * Same rules as the keyed overload, but for array element index, under the fixed title "Data
     * string". An out-of-range index adds nothing.
     */
    private void addRecord(ArrayList<InfoModel> infoModelArrayList, JSONArray jsonArray, int index) {
        try {
            String value = String.valueOf(jsonArray.get(index));
            if (value.trim().length() <= 0) {
                value = "-";
            }
            infoModelArrayList.add(new InfoModel("Data string", value));
        } catch (Exception ignored) {
        }
    }

    private void checkDns(String url) {

        // Calls made while a request is pending are ignored, since the button stays unclickable
        // until the response callback runs.
        if (check.isClickable()) {
            check.setClickable(false);
            // The list is emptied before the request; the view is refreshed on every outcome, and a
            // failed request shows one error row.
            infoModelArrayList.clear();
            aq.showPopupLoading();
            // The callback runs once per request with either a response or an error. The loading
            // popup is hidden first on both paths.
            aq.ajax(url.trim()).get().response((response, error) -> {
                aq.hidePopupLoadin();
                if (error == null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // dnsRecords is read as text and then parsed as an array, so it works
                        // whether the field holds an array or a string containing one. If this
                        // fails, no data rows are added before the error row.
                        String data = jsonObject.getJSONObject("DNSData").getString("dnsRecords");
                        JSONArray dnsRecords = new JSONArray(data);

                        // Rows come in a fixed order: domain name, the two audit dates, then each
                        // record.
                        addRecord(infoModelArrayList, "Result for", jsonObject.getJSONObject("DNSData"), "domainName");

                        JSONObject audit = jsonObject.getJSONObject("DNSData").getJSONObject("audit");
                        addRecord(infoModelArrayList, "Created date (audit)", audit, "createdDate");
                        addRecord(infoModelArrayList, "Updated date (audit)", audit, "updatedDate");

                        // Each record starts with a spacer row flagged by setSpace. Its fields
                        // follow, and fields the record lacks are skipped silently by addRecord.
                        for (int j = 0; j < dnsRecords.length(); j++) {
                            JSONObject recordObj = dnsRecords.getJSONObject(j);
                            InfoModel spaceInfoModel = new InfoModel("----", "");
                            spaceInfoModel.setSpace(true);
                            infoModelArrayList.add(spaceInfoModel);

                            addRecord(infoModelArrayList, "Type", recordObj, "dnsType");
                            addRecord(infoModelArrayList, "Name", recordObj, "name");
                            addRecord(infoModelArrayList, "TTL (Time to length)", recordObj, "ttl");
                            addRecord(infoModelArrayList, "Target", recordObj, "target");
                            addRecord(infoModelArrayList, "Additional name", recordObj, "additionalName");
                            addRecord(infoModelArrayList, "Value", recordObj, "value");
                            addRecord(infoModelArrayList, "Tag", recordObj, "tag");
                            addRecord(infoModelArrayList, "Address", recordObj, "address");
                            addRecord(infoModelArrayList, "Priorities", recordObj, "priority");
                            addRecord(infoModelArrayList, "Admin", recordObj, "admin");
                            addRecord(infoModelArrayList, "Host", recordObj, "host");
                            addRecord(infoModelArrayList, "Expire", recordObj, "expire");
                            addRecord(infoModelArrayList, "Minimum", recordObj, "minimum");
                            addRecord(infoModelArrayList, "Refresh", recordObj, "refresh");
                            addRecord(infoModelArrayList, "Retry", recordObj, "retry");
                            addRecord(infoModelArrayList, "Serial", recordObj, "serial");

                            // TXT-style "strings" entries become one row each. A record without
                            // that array adds nothing here.
                            try {
                                JSONArray dnsDataString = recordObj.getJSONArray("strings");
                                for (int x = 0; x < dnsDataString.length(); x++) {
                                    addRecord(infoModelArrayList, dnsDataString, x);
                                }
                            } catch (Exception ignore) {
                            }
                        }

                    } catch (JSONException e) {
                        // Rows added before the failure stay in the list. For example, a missing
                        // audit object leaves "Result for" followed by "Status: Error".
                        e.printStackTrace();
                         infoModelArrayList.add(new InfoModel("Status", "Error"));
                    }
                    infoAdapter.setInfoModelArrayList(infoModelArrayList);
                    infoAdapter.notifyDataSetChanged();
                    recyclerview.scheduleLayoutAnimation();

                } else {
                    infoModelArrayList.add(new InfoModel("Status", "Error"));
                    infoAdapter.notifyDataSetChanged();
                }
                // Re-enabling the button releases the lock on both the success path and the error
                // path.
                check.setClickable(true);
            });
        }
    }
}
