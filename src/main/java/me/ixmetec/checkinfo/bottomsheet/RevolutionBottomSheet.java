/*
 * Bottom sheet that lets the user join or leave the Firebase Cloud Messaging topic named secret
 * and remembers the choice under the AQuery key revolution. onViewCreated reads that key to choose
 * which of two preset status texts to show and which of the two buttons is visible. A button press
 * calls secretTopic, which shows a loading popup and starts the subscribe or unsubscribe task; on
 * success it saves ON or OFF and switches the same views. The loading popup is hidden in the
 * completion listener whatever the task result.
 */
package me.ixmetec.checkinfo.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aquery.AQuery;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import me.ixmetec.checkinfo.R;

public class RevolutionBottomSheet extends BottomSheetDialogFragment {

    Context context;
    AQuery aQuery;

    TextView title, status, message;
    Button turnOn, turnOff;

    /**
     * Status text for the joined state, with mOff for the left state; which one is shown follows
     * the stored choice.
     */
    String mOn = "\u101e\u1004\u103a\u101e\u100a\u103a \u101e\u1010\u1004\u103a\u1038\u101c\u1000\u103a\u1001\u1036\u101b\u101a\u1030\u1001\u103c\u1004\u103a\u1038\u1021\u102c\u1038 \u1016\u103d\u1004\u103a\u1037\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b \u101e\u1010\u1004\u103a\u1038\u1019\u103b\u102c\u1038\u101b\u101b\u103e\u102d\u1014\u1031\u1015\u102b\u1019\u100a\u103a\u104b",
            mOff = "\u101e\u1004\u103a\u101e\u100a\u103a \u101e\u1010\u1004\u103a\u1038\u101c\u1000\u103a\u1001\u1036\u101b\u101a\u1030\u1001\u103c\u1004\u103a\u1038\u1021\u102c\u1038 \u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b \u1011\u102d\u102f\u1037\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u101e\u1010\u1004\u103a\u1038\u1019\u103b\u102c\u1038 \u1019\u101b\u101b\u103e\u102d\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u104b";

    /**
     * Used when the fragment manager recreates the sheet; onAttach then sets the Context.
     */
    public RevolutionBottomSheet() {
    }

    /**
     * Sets the Context and AQuery immediately so they are ready before onAttach runs; onAttach
     * then replaces both.
     */
    public RevolutionBottomSheet(Context context) {
        this.context = context;
        aQuery = new AQuery(context);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        aQuery = new AQuery(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the shared dialog style before the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_revolution, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = view.findViewById(R.id.tv_title);
        status = view.findViewById(R.id.tv_status);
        message = view.findViewById(R.id.tv_message);
        turnOn = view.findViewById(R.id.btn_turn_on);
        turnOff = view.findViewById(R.id.btn_turn_off);

        // The choice is stored once the topic call succeeds, so a failed call keeps the old one.
        turnOn.setOnClickListener(v -> secretTopic(true));
        turnOff.setOnClickListener(v -> secretTopic(false));
        // Only the exact string ON counts as joined; a missing key or any other value shows the
        // left state with the turn-on button.
        String revolution = aQuery.grabString("revolution");
        if(revolution != null && revolution.equals("ON")) {
            status.setText(mOn);
            // Exactly one of the two buttons is visible, so each press can only request the
            // opposite of the current state.
            turnOff.setVisibility(View.VISIBLE);
            turnOn.setVisibility(View.GONE);
        }else {
            status.setText(mOff);
            turnOff.setVisibility(View.GONE);
            turnOn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the "secret" topic when subscribe is true, leaves it otherwise.
     */
    private void secretTopic(boolean subscribe) {
        // The popup is shown first, and each exit path below hides it again.
        aQuery.showPopupLoading();
        // The try covers only the synchronous calls to Firebase; a task that fails later reaches
        // the listener, not the catch.
        try {
            if (subscribe) {
                FirebaseMessaging.getInstance().subscribeToTopic("secret")
                        .addOnCompleteListener(task -> {
                            // The views and the stored choice switch only on success, so on failure
                            // both keep the previous state.
                            if (task.isSuccessful()) {
                                aQuery.saveString("revolution", "ON");
                                status.setText(mOn);
                                turnOff.setVisibility(View.VISIBLE);
                                turnOn.setVisibility(View.GONE);
                                aQuery.alert("\u101e\u1010\u1004\u103a\u1038\u1019\u103b\u102c\u1038 \u101c\u1000\u103a\u1001\u1036\u101b\u101a\u1030\u1001\u103c\u1004\u103a\u1038\u1016\u103d\u1004\u103a\u1037\u101c\u102d\u102f\u1000\u103a\u1015\u102b\u1015\u103c\u102e\u104b");
                            }
                            // Runs on both success and failure, so the popup closes once the task
                            // finishes either way.
                            aQuery.hidePopupLoadin();
                        });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("secret")
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // Mirrors the subscribe branch: the key becomes OFF, which
                                // onViewCreated later reads as the left state.
                                aQuery.saveString("revolution", "OFF");
                                status.setText(mOff);
                                turnOff.setVisibility(View.GONE);
                                turnOn.setVisibility(View.VISIBLE);
                                aQuery.alert("\u101e\u1010\u1004\u103a\u1038\u1019\u103b\u102c\u1038 \u101c\u1000\u103a\u1001\u1036\u101b\u101a\u1030\u1001\u103c\u1004\u103a\u1038\u1015\u102d\u1010\u103a\u101c\u102d\u102f\u1000\u103a\u1015\u102b\u1015\u103c\u102e\u104b");
                            }
                            aQuery.hidePopupLoadin();
                        });
            }
        } catch (Exception e) {
            // A synchronous failure is reported to Crashlytics, the popup is closed and the
            // exception message is shown in an alert, with no choice saved.
            FirebaseCrashlytics.getInstance().recordException(e);
            aQuery.hidePopupLoadin();
            aQuery.alert(e.getMessage());
        }
    }

}
