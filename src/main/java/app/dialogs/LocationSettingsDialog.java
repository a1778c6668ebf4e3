/*
 * Offers, in a custom dialog, to open the system location settings. onCreateDialog inflates the
 * layout and wires a checkbox and two buttons. OK starts the settings screen with request code
 * 102, and onActivityResult dismisses the dialog only when that code comes back and the GPS
 * provider is then enabled. The checkbox stores the inverse of its state under "location_message"
 * in the private preferences file named after the package. If no activity is attached or inflation
 * fails, the superclass dialog is returned instead.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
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

public class LocationSettingsDialog extends DialogFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any failure here, including one from the superclass call, is swallowed rather than
        // propagated.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Skipped when the fragment is detached or its activity is closing, so no system
            // service is looked up for an activity that is going away.
            if (getActivity() != null && !getActivity().isFinishing()) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Only code 102, the one the OK button starts the settings screen with, is acted
                // on; any other code does nothing.
                switch (requestCode) {
                    case 102:
                        // dismiss only once GPS has been switched on
                        if (locationManager != null) {
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                dismiss();
                            }
                        }
                        break;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Stays null if inflation throws, and the null check below then falls through to the
            // superclass dialog.
            View dialogLayout = null;
            try {
                ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
                dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_gps_enabled, viewGroup, false);
            } catch (Throwable e) {
                try {
                    // Wrapped in its own try so a failing dismiss cannot escape onCreateDialog.
                    dismiss();
                } catch (Throwable ignored) {
                }
            }
            if (dialogLayout != null) {

                final CheckBox checkBox = dialogLayout.findViewById(R.id.cbLocationMessage);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (getActivity() != null) {
                        Context context = getActivity();
                        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor;
                        // The stored flag is the opposite of the box: ticking it writes
                        // location_message=false, unticking writes true.
                        if (isChecked) {
                            editor = settings.edit();
                            editor.putBoolean("location_message", false);
                        } else {
                            editor = settings.edit();
                            editor.putBoolean("location_message", true);
                        }
                        // apply() saves asynchronously, so the listener returns without waiting on
                        // disk.
                        editor.apply();
                    }
                });

                Button button_ok = dialogLayout.findViewById(R.id.btnOk);
                button_ok.setOnClickListener(v -> {
                    try {
                        if (getActivity() != null) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // resolveActivity returns null when no activity handles the settings
                            // action; starting it anyway would throw ActivityNotFoundException.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                // Started through the fragment, so the result is delivered to this
                                // fragment's onActivityResult with code 102.
                                startActivityForResult(intent, 102);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                });

                Button button_cancel = dialogLayout.findViewById(R.id.btnCancel);
                button_cancel.setOnClickListener(v -> {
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
                    // show() creates and displays the dialog; if it throws, the catch builds the
                    // same dialog with create() and returns it for the DialogFragment to display
                    // itself.
                    Dialog dialog = builder.show();
                    // The window is styled after the dialog exists: the dialog_bg background and a
                    // 300 dp width with wrap-content height.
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
        // Reached when no activity is attached or the layout could not be inflated.
        return super.onCreateDialog(savedInstanceState);
    }
}
