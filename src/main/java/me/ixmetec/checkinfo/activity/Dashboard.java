/*
 * Builds the main menu as a list of icon-and-label entries, each holding the action to run when it
 * is tapped, and gives that list to CheckerAdapter on the RecyclerView. Six entries start a screen
 * through open, which also sets a slide animation. The website entry passes a URL and a title to
 * Webview. Two entries show bottom sheets instead of starting an activity. Once the list is in
 * place, onCreate checks the launch intent and starts NotifyActivity when notification extras are
 * present.
 */
package me.ixmetec.checkinfo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.adapter.CheckerAdapter;
import me.ixmetec.checkinfo.bottomsheet.CoffeeBottomSheet;
import me.ixmetec.checkinfo.bottomsheet.RevolutionBottomSheet;
import me.ixmetec.checkinfo.model.CheckerModel;

/**
 * Main menu: one entry per screen and sheet. A start with a notification's extras goes on to
 * NotifyActivity.
 */
public class Dashboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The order of the additions is the order of the rows, and DashboardTest expects exactly
        // this order.
        ArrayList<CheckerModel> checkerModels = new ArrayList<>();
        checkerModels.add(new CheckerModel(R.drawable.ic_ip_check, "IP check", () -> open(IpCheck.class)));
        checkerModels.add(new CheckerModel(R.drawable.ic_dns, "DNS lookup", () -> open(DnsActivity.class)));
        checkerModels.add(new CheckerModel(R.drawable.ic_whois, "Whois", () -> open(WhoIs.class)));
        checkerModels.add(new CheckerModel(R.drawable.ic_lan, "LAN scan", () -> open(LanActivity.class)));
        checkerModels.add(new CheckerModel(R.drawable.ic_location, "Location", () -> open(Location.class)));
        checkerModels.add(new CheckerModel(R.drawable.ic_device_info, "Device info", () -> open(DeviceInfo.class)));
        checkerModels.add(new CheckerModel(R.drawable.ic_web, "Website", () -> {
            Intent intent = new Intent(this, Webview.class);
            intent.putExtra("URL", "https://checkinfo.example/");
            intent.putExtra("TITLE", getString(R.string.app_name));
            startActivity(intent);
        }));
        // The sheets are shown under the tags "coffee" and "revolution". DashboardTest finds them
        // again with findFragmentByTag, so renaming a tag breaks that lookup.
        checkerModels.add(new CheckerModel(R.drawable.ic_coffee, "Support coffee",
                () -> new CoffeeBottomSheet(this).show(getSupportFragmentManager(), "coffee")));
        checkerModels.add(new CheckerModel(R.drawable.ic_secret, "Secret notifications",
                () -> new RevolutionBottomSheet(this).show(getSupportFragmentManager(), "revolution")));

        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(new CheckerAdapter(this, checkerModels));

        // This runs last, after the menu is built, so a start from a notification still leaves a
        // complete dashboard under NotifyActivity.
        handleNotification(getIntent());
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        // overridePendingTransition applies to the transition just started, so it has to follow
        // startActivity directly.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * A non-blank "title" extra hands the notification's texts on to NotifyActivity.
     */
    private void handleNotification(Intent intent) {
        String title = intent.getStringExtra("title");
        // A title of only spaces, such as "  ", counts as absent and starts nothing. When the
        // title is usable, body, image and url are passed on even if they are null.
        if (title != null && title.trim().length() > 0) {
            Intent notify = new Intent(this, NotifyActivity.class);
            notify.putExtra("title", title);
            notify.putExtra("body", intent.getStringExtra("body"));
            notify.putExtra("image", intent.getStringExtra("image"));
            notify.putExtra("url", intent.getStringExtra("url"));
            startActivity(notify);
        }
    }
}
