package com.prisario.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import tool.video.screen.recorder.R;

/**
 * The consent dialog: the user accepts or refuses the privacy policy, and the config's listener
 * is told which. An acceptance is remembered.
 */
public class PrivacyHelper {

    private static final String PREFS = "privacy_prefs";
    private static final String KEY_ACCEPTED = "privacy_accepted";

    public static boolean isAccepted(Context context) {
        return prefs(context).getBoolean(KEY_ACCEPTED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Shows the dialog, or, for a start-up config when the user has already accepted, answers
     * accepted at once. Returns the dialog shown, or null.
     */
    public static Dialog show(final Activity activity, final PrivacyConfig config) {
        if (config.isShowOnStart() && isAccepted(activity)) {
            answer(config, PrivacyListener.ACCEPTED);
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_dialog_title)
                .setMessage(R.string.privacy_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(activity).edit().putBoolean(KEY_ACCEPTED, true).apply();
                        answer(config, PrivacyListener.ACCEPTED);
                    }
                })
                .setNegativeButton(R.string.privacy_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(config, PrivacyListener.REFUSED);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    private static void answer(PrivacyConfig config, int which) {
        if (config.getListener() != null) {
            config.getListener().onResult(which);
        }
    }
}
