/*
 * Full-screen progress overlay for a running export. It shows a clamped percentage and offers
 * cancelling through its own button or, through showBackDialog, the back key. Both paths end in
 * cancelOperation, which only notifies the listener and only while the popup is showing, so a
 * confirm that comes after dismissal does nothing.
 */
package com.prisario.ffmpegtrimlib.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.ffmpegtrimlib.R;

/**
 * Progress popup shown over the trim screen while an export runs. It is not focusable, so the back
 * key still reaches the activity, which calls showBackDialog. Cancelling only tells the listener;
 * the activity dismisses the popup when the task reports its end.
 */
public class MergePopWindow extends PopupWindow {

    private final Activity mActivity;
    private final ProgressBar mProgressBar;
    private final TextView mProgressText;
    private OnOperationListener mListener;

    public MergePopWindow(Activity activity) {
        // Inflated with no parent, sized to fill the screen, and created not focusable by the last
        // argument.
        super(LayoutInflater.from(activity).inflate(R.layout.vt_pop_merge_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mActivity = activity;
        View root = getContentView();
        mProgressBar = root.findViewById(R.id.vt_merge_progress_bar);
        mProgressText = root.findViewById(R.id.vt_merge_progress_text);
        root.findViewById(R.id.vt_merge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOperation();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        setOutsideTouchable(false);
    }

    public void setOnCancelMergeListener(OnOperationListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        // Clamped to 0 through 100, so 120 shows a full bar and "100%".
        progress = Math.max(0, Math.min(100, progress));
        mProgressBar.setProgress(progress);
        mProgressText.setText(progress + "%");
    }

    public void showAtLocation(View parent) {
        // Never shown twice, and never over a finishing activity, whose window can no longer host
        // a popup.
        if (isShowing() || mActivity.isFinishing()) return;
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Asks before cancelling a running export (back key while the popup is shown).
     */
    public void showBackDialog() {
        // Stop cancels; Continue only closes the question, and the export goes on.
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.vt_cancel_export_tip)
                .setPositiveButton(R.string.vt_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOperation();
                    }
                })
                .setNegativeButton(R.string.vt_continue, null)
                .show();
    }

    private void cancelOperation() {
        if (mListener != null && isShowing()) {
            mListener.onCancelOperation();
        }
    }

    public interface OnOperationListener {
        void onCancelOperation();
    }
}
