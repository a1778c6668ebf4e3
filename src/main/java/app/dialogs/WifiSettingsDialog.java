/*
 * Offers, in a custom dialog, to open the system Wi-Fi settings. A checkbox stores the inverse of
 * its state under "wifi_message" in the private preferences file named after the package. OK
 * launches the settings screen with a plain startActivity, so no result returns to this fragment,
 * and then dismisses at once; Cancel only dismisses. The rest of the building mirrors the location
 * dialog: inflate, wire, then show or create the AlertDialog, with the superclass dialog as the
 * fallback when inflation fails or no activity is attached.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zennora.keygardien.R;

import app.shape.corner.AppUtils;

import java.util.Objects;

public class WifiSettingsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Stays null if inflation throws, which sends control to the superclass dialog at the
            // end.
            View dialogLayout = null;
            try {
                ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
                dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_wifi_enabled, viewGroup, false);
            } catch (Throwable e) {
                try {
                    dismiss();
                } catch (Throwable ignored) {
                }
            }
            if (dialogLayout != null) {

                // The layout's checkbox id is cbLocationMessage, but the listener writes only the
                // wifi_message key.
                final CheckBox cbWifi = dialogLayout.findViewById(R.id.cbLocationMessage);
                cbWifi.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (getActivity() != null) {
                        Context context = getActivity();
                        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor;
                        // Inverse mapping: ticking the box writes wifi_message=false, unticking
                        // writes true.
                        if (isChecked) {
                            editor = settings.edit();
                            editor.putBoolean("wifi_message", false);
                        } else {
                            editor = settings.edit();
                            editor.putBoolean("wifi_message", true);
                        }
                        // apply() saves asynchronously without blocking the click.
                        editor.apply();
                    }
                });

                final Button btnOk = dialogLayout.findViewById(R.id.btnOk);
                btnOk.setOnClickListener(v -> {
                    // The activity is read once here and used for both the resolve check and the
                    // launch.
                    final Context context = getActivity();
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // Launching only when some activity resolves the Wi-Fi settings action
                        // avoids ActivityNotFoundException.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    } catch (Throwable ignored) {
                    }
                    // Runs whether or not the launch succeeded; it sits outside the try, unlike
                    // the dismiss in the Cancel handler.
                    dismiss();
                });

                Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(v -> {
                    try {
                        dismiss();
                    } catch (Throwable ignored) {
                    }
                });

                // Throws if the fragment has detached since the check at the top of the method.
                AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                // use the inflated layout as the dialog's custom view
                builder.setView(dialogLayout);

                try {
                    // If show() throws, the catch returns an unshown dialog from create() with the
                    // same window styling.
                    Dialog dialog = builder.show();
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.dialog_bg));
                        dialog.getWindow().setLayout(AppUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    return dialog;
                } catch (Throwable e) {
                    Dialog dialog = builder.create();
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.dialog_bg));
                        dialog.getWindow().setLayout(AppUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    return dialog;
                }
            }
        }
        // Reached when no activity is attached or inflation failed.
        return super.onCreateDialog(savedInstanceState);
    }
}
