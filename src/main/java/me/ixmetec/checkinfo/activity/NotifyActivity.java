/*
 * Displays a notification's content passed in the launching Intent, filling the views from the
 * extras "title", "body", "image" and "url". A missing image hides the image view, and a missing
 * url hides the action button; otherwise the button opens the url with ACTION_VIEW. The toolbar's
 * up button and the back key both leave through onBackPressed with the reverse slide animation.
 */
package me.ixmetec.checkinfo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.util.Constant;

public class NotifyActivity extends AppCompatActivity {

    AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setup and initAd look up their views by id.
        setContentView(R.layout.activity_notify);
        setup();
        initAd();
    }

    private void initAd() {
        AdView adView = findViewById(R.id.adView);
        if (Constant.showAds) {
            //Admob Banner init
            MobileAds.initialize(this, initializationStatus -> {
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void setup() {
        aq = new AQuery(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_action_back);
            ab.setTitle("");
        }
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("body");
        String image = intent.getStringExtra("image");
        String url = intent.getStringExtra("url");
        aq.id(R.id.tv_title).text(title);
        aq.id(R.id.tv_body).text(message);
        ImageView iv_image = findViewById(R.id.iv_image);
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        if (image != null) {
            // Glide shows check_info while the image loads and again if loading fails, scaling the
            // result with fitCenter.
            Glide.with(this)
                    .load(Uri.parse(image))
                    .placeholder(R.drawable.check_info)
                    .error(R.drawable.check_info)
                    .fitCenter()
                    .into(iv_image);
        } else {
            iv_image.setVisibility(View.GONE);
        }
        if (url != null) {
            floatingActionButton.setOnClickListener(view -> {
                // ACTION_VIEW with the url as data lets the system pick a handler, such as a
                // browser for an http link.
                Intent openLink = new Intent(Intent.ACTION_VIEW);
                openLink.setData(Uri.parse(url));
                startActivity(openLink);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            });
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up button that setup enables on the toolbar; it reuses
        // onBackPressed so it gets the same animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
