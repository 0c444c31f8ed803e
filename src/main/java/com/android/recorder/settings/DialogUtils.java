/*
 * Builds and immediately shows confirmation dialogs through CommonDialog: a delete prompt for one
 * or more RecorderFile entries, and a low-storage notice. The single-file entry points wrap the
 * file in a one-element list and fall through to createListDeleteDialogWithDismiss, so every
 * delete path shares one dialog setup. Confirming hands the list, the optional completion listener
 * and the local flag to RecorderFileActions.deleteFiles. The delete builders show the dialog and
 * also return its params, while showNoSpaceDialog only shows its dialog.
 */
package com.android.recorder.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.CollectionUtils;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.DialogManager;
import prisario.util.DialogStyles;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class DialogUtils {


    /**
     * Returns null without showing anything when file is null; otherwise shows the dialog with no
     * completion listener.
     */
    public static CommonDialog.Params createSingleDeleteDialog(final Activity activity, final RecorderFile file, final boolean isLocal) {
        if (file == null) {
            return null;
        }

        return createSingleDeleteDialogWithCallback(activity, file, isLocal, null);
    }

    public static CommonDialog.Params createSingleDeleteDialogWithCallback(final Activity activity, final RecorderFile file, final boolean isLocal, final RecorderFileActions.CompleteListener callback) {
        return createSingleDeleteDialogWithDismiss(activity, file, isLocal, callback,null);
    }


    /**
     * A null file yields null and nothing is shown, whichever overload called in; otherwise the
     * file becomes a one-element list.
     */
    public static CommonDialog.Params createSingleDeleteDialogWithDismiss(final Activity activity, final RecorderFile file, final boolean isLocal, final RecorderFileActions.CompleteListener callback,DialogInterface.OnDismissListener dismiss) {
        if (file == null) {
            return null;
        }

        final List<RecorderFile> list = new ArrayList<>();
        list.add(file);

        return createListDeleteDialogWithDismiss(activity, list, isLocal, callback,dismiss);
    }

    public static CommonDialog.Params createListDeleteDialog(final Activity activity, final List<RecorderFile> list, final boolean isLocal, final RecorderFileActions.CompleteListener callback) {
        return createListDeleteDialogWithDismiss(activity,list,isLocal,callback,null);
    }




    /**
     * Returns null and shows nothing when CollectionUtils.size reports zero entries; otherwise the
     * dialog is shown before its params are returned, so callers receive an already visible
     * dialog.
     */
    public static CommonDialog.Params createListDeleteDialogWithDismiss(final Activity activity, final List<RecorderFile> list, final boolean isLocal, final RecorderFileActions.CompleteListener callback,DialogInterface.OnDismissListener dismiss) {

        if (CollectionUtils.size(list) == 0) {
            return null;
        }

        CommonDialog.Params dialog = DialogStyles.createDialog(R.color.theme_color);
        dialog.canceledOnTouchOutside = false;
        dialog.cancelable = true;
        dialog.title = activity.getString(R.string.delete_title);
        dialog.message = activity.getString(R.string.delete_subtitle);
        // With auto-dismiss off, a button click does not close the dialog on its own, so the
        // positive listener closes dialogs itself before deleting.
        dialog.autoDismiss = false;

        dialog.negativeButtonText = activity.getString(R.string.cancel);
        dialog.positiveButtonText = activity.getString(R.string.delete);
        dialog.onDismissListener = dismiss;
        dialog.positiveButtonListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialogs are closed first, so the delete only starts once the prompt is
                        // gone.
                        DialogManager.dismissAll();
                        RecorderFileActions.deleteFiles(list, callback, isLocal);
                    }
                };

        dialog.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is acted on at key release only, so one press dismisses once; returning
                // false still lets the dialog process the key normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        };
        CommonDialog.show(activity, dialog);
        return dialog;
    }



    /**
     * Shows a one-button notice and returns nothing; the dimis listener is attached as the dismiss
     * listener, and the OK button closes dialogs through DialogManager.dismissAll.
     */
    public static void showNoSpaceDialog(final Activity activity, DialogInterface.OnDismissListener dimis) {
        CommonDialog.Params dialog = DialogStyles.createDialog(R.color.theme_color);
        dialog.canceledOnTouchOutside = false;
        dialog.cancelable = true;
        dialog.title = activity.getString(R.string.no_enough_space);
        dialog.message = activity.getString(R.string.no_enough_space_describe);
        dialog.positiveButtonText = activity.getString(R.string.ok);
        dialog.onDismissListener = dimis;
        dialog.positiveButtonListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissAll();
                    }
                };

        dialog.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        };
        CommonDialog.show(activity, dialog);

    }


}
