/*
 * Bottom sheet that asks the user to watch a rewarded ad and keeps a running point total for doing
 * so. An ad is requested in onCreate when Constant.showAds allows it, and the load result
 * recolours and relabels the support button. Tapping the button shows the loaded ad, and each
 * earned reward adds its amount to the points, which are saved through AQuery under coffee_points
 * and read back in onViewCreated. After an ad is dismissed or fails to show, a new one is
 * requested, and mRewardedAd holds at most one ad at a time.
 */
package me.ixmetec.checkinfo.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.util.Constant;

public class CoffeeBottomSheet extends BottomSheetDialogFragment {
    private static final String TAG = "CoffeeBottomSheet";
    ImageView ivCoffee;
    TextView tvPoints;
    Button btnSupport;

    private RewardedAd mRewardedAd;
    /**
     * Running total; onViewCreated reloads it from storage, so a saved value replaces this initial
     * zero.
     */
    private int points = 0;

    private Context context;
    private AQuery aq;

    /**
     * Used when the fragment manager recreates the sheet; onAttach then sets the Context.
     */
    public CoffeeBottomSheet() {
    }

    public CoffeeBottomSheet(Context context) {
        this.context = context;
        aq = new AQuery(context);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting Activity, also after the sheet was recreated with it.
        this.context = context;
        aq = new AQuery(context);
    }


    /**
     * Requests one rewarded ad and returns at once. The result arrives in the callback, which
     * either leaves mRewardedAd null so that showRewardCoffee does nothing, or stores the ad so a
     * tap can show it.
     */
    private void initReward() {
        if (!Constant.showAds) return;
        Log.d(TAG, "initReward: ");

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this.context, context.getString(R.string.ads_reward_coffee), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error.
                mRewardedAd = null;
                btnSupport.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                btnSupport.setText("Failed to load Ads");
                Log.d(TAG, "onAdFailedToLoad: ");
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                btnSupport.setBackgroundColor(ContextCompat.getColor(context, android.R.color.background_dark));
                btnSupport.setText("Support Coffee");
                Log.d(TAG, "onAdLoaded: ");
            }
        });
    }

    /**
     * Returns without doing anything until an ad has loaded, so taps made before that or after a
     * failed load have no effect.
     */
    private void showRewardCoffee() {
        if (mRewardedAd == null) return;

        // The callback is set before show so that dismissal and show failures are handled; both of
        // these paths request the next ad through initReward.
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                btnSupport.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                Log.d(TAG, "onAdShowedFullScreenContent: ");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                btnSupport.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                initReward();
                Log.d(TAG, "onAdFailedToShowFullScreenContent: ");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                mRewardedAd = null;
                btnSupport.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                initReward();
                Log.d(TAG, "onAdDismissedFullScreenContent: ");
            }
        });
        // The cast expects an Activity, which the Context from onAttach is when the sheet is
        // hosted by an Activity.
        Activity activityContext = (Activity) this.context;
        mRewardedAd.show(activityContext, rewardItem -> {
            int rewardAmount = rewardItem.getAmount();
            String rewardType = rewardItem.getType();
            btnSupport.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));

            // Example: a stored total of 3 and a reward amount of 10 give 13, which is shown at
            // once and written back as the string "13".
            points = points + rewardAmount;
            tvPoints.setText("Your points : " + points);
            aq.saveString("coffee_points", String.valueOf(points));
            aq.toast("Thanks for your support!");
            Glide.with(this.context).load(R.drawable.drinking_coffee).into(ivCoffee);
            Log.d(TAG, "showed reward : " + rewardType + " => " + rewardAmount);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is built, and the ad request starts here, before
        // any view exists.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        initReward();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_coffee, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing key starts the count at zero; otherwise the stored string is parsed as a
        // decimal int.
        String savedPoints = aq.grabString("coffee_points");
        if(savedPoints != null) {
            points = Integer.parseInt(savedPoints);
        }else {
            points = 0;
        }

        ivCoffee = view.findViewById(R.id.iv_coffee);

        Glide.with(this.context).load(R.drawable.support_coffee).into(ivCoffee);

        tvPoints = view.findViewById(R.id.tv_points);

        btnSupport = view.findViewById(R.id.btn_support);
        // Each tap tries to show whichever ad is currently loaded.
        btnSupport.setOnClickListener(v -> {
            showRewardCoffee();
        });

        tvPoints.setText("Your points : " + points);
    }
}
