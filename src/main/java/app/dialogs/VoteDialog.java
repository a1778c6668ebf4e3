/*
 * Shows a custom three-button dialog whose OK button calls AppUtils.rateApp on the host activity.
 * OK and Cancel both set the "dialogs" flag to true in the private preferences file named after
 * the package, then dismiss; Remind only dismisses and leaves the flag as it was. Building follows
 * the same steps as the location dialog: inflate the layout, wire the buttons, then show or create
 * the AlertDialog, falling back to the superclass dialog when inflation fails or no activity is
 * attached.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zennora.keygardien.R;

import app.shape.corner.AppUtils;

import java.util.Objects;

public class VoteDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Stays null if inflation throws, which sends control to the superclass dialog at the
            // end.
            View dialogLayout = null;
            try {
                ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
                dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_vote, viewGroup, false);
            } catch (Throwable e) {
                try {
                    dismiss();
                } catch (Throwable ignored) {
                }
            }
            if (dialogLayout != null) {

                Button button_ok = dialogLayout.findViewById(R.id.btnOk);
                button_ok.setOnClickListener(v -> {
                    if (getActivity() != null) {
                        // The preference is written after rateApp returns, so an exception thrown
                        // by rateApp would skip the write and the dismiss.
                        AppUtils.rateApp(getActivity());
                        Context context = getActivity();
                        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("dialogs", true);
                        editor.apply();
                    }
                    // Dismissal runs even when no activity is attached, with its own catch so a
                    // failure cannot escape the click.
                    try {
                        dismiss();
                    } catch (Throwable ignored) {
                    }
                });

                final Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);
                // Cancel records the same "dialogs" value as OK, so both paths leave the
                // preference in the same state.
                btnCancel.setOnClickListener(v -> {
                    if (getActivity() != null) {
                        Context context = getActivity();
                        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("dialogs", true);
                        editor.apply();
                    }
                    try {
                        dismiss();
                    } catch (Throwable ignored) {
                    }
                });

                final Button btnRemind = dialogLayout.findViewById(R.id.btnRemind);
                // Remind writes nothing, so the "dialogs" value is left as it was.
                btnRemind.setOnClickListener(v -> {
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
                    // show() displays the dialog; if it throws, create() builds the same dialog
                    // unshown and the DialogFragment displays it.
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
