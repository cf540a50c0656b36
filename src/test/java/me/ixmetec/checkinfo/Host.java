package me.ixmetec.checkinfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.ixmetec.checkinfo.standin.NetStandIn;
import me.ixmetec.checkinfo.util.Constant;

/**
 * Shared set-up of the tests: the network stand-in on, ads off, and ways to wait for the app's
 * background work and read its lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    @Before
    public void startHost() {
        NetStandIn.start();
        NetStandIn.setOffline(false);
        NetStandIn.setPublicAddress(null);
        NetStandIn.setDelay(0);
        Constant.showAds = false;
    }

    /**
     * Runs the main looper, with its clock following real time, until done holds.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * One view per item of the activity's list, each bound by the list's own adapter.
     */
    public static List<View> items(Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerview);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, 0);
            ((RecyclerView.Adapter) adapter).bindViewHolder(holder, i);
            items.add(holder.itemView);
        }
        return items;
    }

    /**
     * Every row of the activity's list as the adapter binds it: "title: content", or the title
     * alone for a space row.
     */
    public static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (View item : items(activity)) {
            TextView title = item.findViewById(R.id.tv_title);
            TextView content = item.findViewById(R.id.tv_content);
            rows.add(content.getVisibility() == View.VISIBLE ? title.getText() + ": " + content.getText()
                    : title.getText().toString());
        }
        return rows;
    }

    /**
     * Pulls the activity's list down as far as a refresh goes: the layout refreshing and its
     * listener called, which SwipeRefreshLayout does at the end of an animation the host never runs.
     */
    public static void pull(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }
}
