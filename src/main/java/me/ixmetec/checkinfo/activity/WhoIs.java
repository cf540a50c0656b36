/*
 * Looks up a domain typed by the user and lists the findings as title/value rows in a
 * RecyclerView. A lookup starts from the check button or the Enter key and runs two steps. First
 * an HTTP query to a WHOIS API turns its JSON fields into rows. Then, whatever that query
 * returned, a raw WHOIS query over a socket adds its cleaned text as one "ICANN record" row. The
 * check button's clickable state marks a lookup in progress: it is turned off when a lookup starts
 * and turned back on only after the socket step has updated infoModelArrayList, the one list both
 * steps and the adapter share.
 */
package me.ixmetec.checkinfo.activity;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aquery.AQuery;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.DataInputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.adapter.InfoAdapter;
import me.ixmetec.checkinfo.model.InfoModel;
import me.ixmetec.checkinfo.util.Constant;
import me.ixmetec.checkinfo.util.Secret;

import org.json.JSONException;
import org.json.JSONObject;

public class WhoIs extends AppCompatActivity {
    private AQuery aq;
    private RecyclerView recyclerview;
    private EditText et_target;
    private ImageButton check;

    private ArrayList<InfoModel> infoModelArrayList;
    private InfoAdapter infoAdapter;

    // Ads ...
    private InterstitialAd mInterstitialAd;

    @Override
    public void finish() {
        // While an interstitial is loaded, leaving shows it instead of closing. The ad's callbacks
        // then clear mInterstitialAd, so the next finish closes the screen with the slide
        // animation.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(WhoIs.this);
        } else {
            super.finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whois);
        init();
        // init runs first, so the list and the button exist before ads load; lookups do not wait
        // for the ads.
        initAd();
    }


    private void initAd() {
        // Show Ads
        AdView mAdView = findViewById(R.id.adView);

        // Show or Hide Ads
        if (Constant.showAds) {
            // Ads Init
            MobileAds.initialize(WhoIs.this, initializationStatus -> {
                // complete
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Interstitial Ads
            String adUnitId = getString(R.string.ads_interstitial);

            InterstitialAd.load(WhoIs.this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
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

    private void init() {
        aq = new AQuery(WhoIs.this);
        et_target = findViewById(R.id.et_target);
        check = findViewById(R.id.btn_check);

        check.setOnClickListener(v -> checkWhois());

        ImageButton imgBtn_back = findViewById(R.id.imgBtn_back);

        et_target.setOnKeyListener((v, keyCode, event) -> {
            // Both the key-down and the key-up events of Enter reach this check; the clickable
            // guard in checkWhois() ignores the second one.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                checkWhois();
                return true;
            }
            return false;
        });

        imgBtn_back.setOnClickListener(v -> finish());

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(WhoIs.this));

        infoModelArrayList = new ArrayList<>();
        // The adapter is built on this same list object, which every later step changes in place.
        infoAdapter = new InfoAdapter(infoModelArrayList);
        recyclerview.setAdapter(infoAdapter);
    }

    /**
     * Queries the WHOIS server on port 43 and appends its text, minus the trailing notice, as one
     * row. It then ends the lookup by hiding the loader and re-enabling the button.
     */
    private void getInfo(String target) {
        StringBuilder sb = new StringBuilder();
        // The leading newline lets the no-match test below match at the very start of the text,
        // and both branches later drop it with substring(1).
        sb.append("\n");

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The socket work runs on this thread; the list is updated on the UI thread after it.
        new Thread(() -> {
            // The socket and its streams are closed on every outcome.
            try (Socket socket = new Socket("whois.internic.net", 43, true)) {

                OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream());
                // Spaces are removed from the target, so "exa mple.com" is sent as "=example.com"
                // followed by CRLF, which ends the request line.
                writer.write("=" + target.replaceAll(" ", "") + "\r\n");
                writer.flush();

                String inputLine;
                DataInputStream input = new DataInputStream(socket.getInputStream());
                // Reads until the server closes the connection, adding a newline after each line.
                while ((inputLine = input.readLine()) != null) {
                    sb.append(inputLine);
                    sb.append("\n");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // On any failure the toast shows the error, and the update below still runs with
                // whatever was read. If nothing was read, the else branch ends with an "Error"
                // row.
                runOnUiThread(() -> aq.toast(ex.toString()));
            }

            // The views, the adapter and the shared list are changed only on the UI thread.
            runOnUiThread(() -> {
                et_target.setText("");
                et_target.clearFocus();

                String result = sb.toString();

                // A separator row goes between the API rows and this record; when the API step
                // added no rows, no separator is added.
                if (!infoModelArrayList.isEmpty()) {
                    InfoModel model = new InfoModel("----", "");
                    model.setSpace(true);
                    infoModelArrayList.add(model);
                }

                // For a no-match reply, the text from the "NOTICE:" marker to the end is cut out,
                // and then the leading newline is dropped.
                if (result.startsWith("\nNo match for")) {
                    String whoisMessage = result.substring(((result.indexOf("NOTICE:"))));

                    result = result.replace(whoisMessage, "");
                    result = result.substring(1);

                    infoModelArrayList.add(new InfoModel("ICANN record", result));
                } else {
                    try {
                        // Cuts the legal text that starts at this phrase. When the phrase is
                        // missing, indexOf returns -1, substring throws, and the row reads
                        // "Error", as happens after a failed connection that left only the leading
                        // newline.
                        String whoisMessage = result.substring(((result.indexOf("For more information on Whois status code"))));

                        result = result.replace(whoisMessage, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "\nError";
                    }

                    infoModelArrayList.add(new InfoModel("ICANN record", result.substring(1)));
                }


                aq.hidePopupLoadin();

                // Re-enabling the button here, at the end of both steps, is what allows the next
                // lookup to start.
                check.setClickable(true);

                infoAdapter.notifyDataSetChanged();
                recyclerview.scheduleLayoutAnimation();
            });
        }).start();
    }

    /**
     * Adds a row only when key exists in jsonObject: a missing key throws and the row is skipped.
     * A blank value is shown as "-", so "  " becomes "-".
     */
    private void addRecord(String title, JSONObject jsonObject, String key) {
        try {
            String val = jsonObject.getString(key);
            infoModelArrayList.add(new InfoModel(title, val.trim().length() > 0 ? val : "-"));
        } catch (Exception ignored) {
        }
    }

    private void checkWhois(String target) {
        // The trimmed target is appended to the API URL unchanged.
        String url = Secret.getWhoisApiUrl() + target.trim();

        aq.ajax(url).get().response((json, status) -> {
            synchronized (this) {
                // Only a null status parses the reply; otherwise no API rows are added, and the
                // socket step still runs.
                if (status == null) {

                    // checkWhois() cleared the list, so this is normally true and no separator
                    // comes before "Result for".
                    boolean isListEmpty = infoModelArrayList.isEmpty();

                    try {
                        // A reply that is not JSON, or that lacks WhoisRecord, produces a single
                        // "Status: Error" row.
                        JSONObject result = new JSONObject(json);
                        JSONObject whoisRecord = result.getJSONObject("WhoisRecord");

                        if (!isListEmpty) {
                            InfoModel model = new InfoModel("----", "");
                            model.setSpace(true);
                            infoModelArrayList.add(model);
                        }

                        infoModelArrayList.add(new InfoModel("Result for", target));
                        addRecord("Domain availability", whoisRecord, "domainAvailability");
                        addRecord("Domain name extension", whoisRecord, "domainNameExt");
                        addRecord("Estimated domain age (days)", whoisRecord, "estimatedDomainAge");

                        // Each block stops at its first missing object. Without registryData, the
                        // status, date and registrar rows are all skipped, and without nameServers
                        // the two registrar rows after it are skipped. The registrant block is
                        // tried either way.
                        try {
                            JSONObject registryData = whoisRecord.getJSONObject("registryData");

                            addRecord("Status", registryData, "status");
                            addRecord("Data error", registryData, "dataError");
                            addRecord("Created date", whoisRecord, "createdDate");
                            addRecord("Updated date", whoisRecord, "updatedDate");
                            addRecord("Expires date", whoisRecord, "expiresDate");
                            addRecord("Whois server", registryData, "whoisServer");

                            JSONObject nameServers = registryData.getJSONObject("nameServers");
                            addRecord("Name servers", nameServers, "rawText");

                            addRecord("Registrar name", registryData, "registrarName");
                            addRecord("Registrar IANAID", registryData, "registrarIANAID");
                        } catch (Exception ignored) {
                        }

                        try {
                            JSONObject registrant = whoisRecord.getJSONObject("registrant");

                            addRecord("Registrant name", registrant, "name");
                            addRecord("Registrant email", registrant, "email");
                            addRecord("Registrant telephone", registrant, "telephone");
                            addRecord("Registrant organization", registrant, "organization");
                            addRecord("Registrant city", registrant, "city");
                            addRecord("Registrant state", registrant, "state");
                            addRecord("Registrant country", registrant, "country");
                            addRecord("Registrant country code", registrant, "countryCode");
                            addRecord("Registrant address", registrant, "street1");
                        } catch (Exception ignored) {
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        infoModelArrayList.add(new InfoModel("Status", "Error"));
                    }


                    // Hands the updated list to the adapter; notifyDataSetChanged is called at the
                    // end of the socket step.
                    infoAdapter.setInfoModelArrayList(infoModelArrayList);
                }

                // Called whether or not the API request succeeded, so every lookup ends with the
                // socket step.
                getInfo(target);
            }
        });
    }

    private void checkWhois() {
        // A button that is not clickable means a lookup is still running, so the call is ignored;
        // a second tap before the socket step ends does nothing.
        if (check.isClickable()) {
            check.setClickable(false);

            aq.hideKeyboard();
            aq.showPopupLoading();

            String target = et_target.getText().toString();

            // Clearing the shared list before the request keeps rows from the previous lookup out
            // of this one.
            infoModelArrayList.clear();
            infoAdapter.setInfoModelArrayList(infoModelArrayList);

            checkWhois(target);
        }
    }
}
