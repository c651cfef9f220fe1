package com.pelrara.familyclock.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.pelrara.familyclock.R;

/**
 * Shows the licences of the libraries the app ships, with one button that closes it.
 */
public class LicenseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.license_dialog_title)
                .setMessage(R.string.license_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
