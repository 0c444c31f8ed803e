/*
 * Static helpers for sharing a media file and for MediaStore lookups. shareToThird looks in the
 * given package for an activity that accepts ACTION_SEND for the MIME type, falls back to that
 * package's launcher activity, then sends the file to the one found through a chooser, or offers a
 * store link when neither exists. The id queries find a file's MediaStore row by absolute path,
 * and the queryUriFor methods append that id to the external content URI. insertVideo and
 * insertAudio add a row for a path through the application context.
 */
package com.prisario.ffmpegtrimlib.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.prisario.ffmpegtrimlib.R;
import com.lb.library.AppContext;

import java.io.File;
import java.util.List;

public class ShareUtils {

    /**
     * Called by ExportSuccessActivity with its getFileMimeType value and a package name from
     * getSharePackageName; packageName must be non-null, since equals is called on it.
     */
    public static void shareToThird(final Activity activity, String queryDataType, final String packageName, String videoPath) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(queryDataType);
        PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
        // Lists every activity that handles SEND for this type; the first one from the wanted
        // package is kept.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        ResolveInfo intentActivity = null;
        for (ResolveInfo ri : resInfo) {
            if (packageName.equals(ri.activityInfo.packageName)) {
                intentActivity = ri;
                break;
            }
        }
        if (intentActivity == null) {
            // Fall back to the app's launcher activity
            Intent intent2 = new Intent("android.intent.action.MAIN");
            intent2.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> resInfo2 = pm.queryIntentActivities(intent2, 0);
            for (ResolveInfo ri : resInfo2) {
                if (packageName.equals(ri.activityInfo.packageName)) {
                    intentActivity = ri;
                    break;
                }
            }
        }

        if (intentActivity == null) {
            // Reached when the package has no matching activity at all, which is taken to mean it
            // is not installed; the negative button, labeled install, opens the store page, and
            // the positive button, labeled cancel, only closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).create();
            alertDialog.setMessage(activity.getString(R.string.vt_redirect_market));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.vt_install), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The market scheme opens the store page whose id is the package name.
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(it);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.vt_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            Intent intent5 = new Intent("android.intent.action.SEND");
            intent5.setType(queryDataType);
            File f = new File(videoPath);
            Uri uri;
            // Same rule as ExportSuccessActivity.shareMore: a content URI from API 24, with
            // authority R.string.file_provider_authorities, the one the manifest declares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authorities), f);
            } else {
                uri = Uri.fromFile(f);
            }
            intent5.putExtra("android.intent.extra.STREAM", uri);
            // Makes the intent explicit for the activity that was found; when only the launcher
            // activity was found, the SEND intent is aimed at that class.
            intent5.setClassName(packageName, intentActivity.activityInfo.name);
            activity.startActivity(Intent.createChooser(intent5, "share to"));
        }
    }

    /**
     * Returns the _ID of the last row whose DATA column equals the absolute path, or -1 when the
     * cursor is null or empty; managedQuery ties the cursor to the activity's lifecycle, so it is
     * not closed here.
     */
    public static int getVideoId(Activity activity, File file) {
        int id = -1;
        String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME};
        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (null == cursor) {
            return -1;
        }
        if (cursor.moveToFirst()) {
            do {
                // Each row overwrites id, so when several rows share the path, the last one wins.
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            } while (cursor.moveToNext());
        }
        return id;
    }

    /**
     * The same lookup as getVideoId, run against the audio table.
     */
    public static int getAudioId(Activity activity, File file) {
        int id = -1;
        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DISPLAY_NAME};
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        Cursor cursor = activity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (null == cursor) {
            return -1;
        }
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            } while (cursor.moveToNext());
        }
        return id;
    }

    /**
     * Returns null when no row matched; otherwise id 42, for example, gives the external video URI
     * with "/42" appended.
     */
    public static Uri queryUriForVideo(Activity activity, File file) {
        int id = getVideoId(activity, file);
        if (-1 == id) {
            return null;
        }
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    public static Uri queryUriForAudio(Activity activity, File file) {
        int id = getAudioId(activity, file);
        if (-1 == id) {
            return null;
        }
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /**
     * DATE_ADDED is stored in seconds since the epoch, hence the division by 1000; the method
     * returns whatever the resolver's insert gives, which can be null.
     */
    public static Uri insertVideo(String outPutPath) {
        ContentValues contentValues = new ContentValues(4);
        contentValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        contentValues.put(MediaStore.Video.Media.DATA, outPutPath);
        Uri insertUri = AppContext.getInstance().getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        return insertUri;
    }

    /**
     * The audio counterpart of insertVideo, using the audio wildcard type and the audio table.
     */
    public static Uri insertAudio(String outPutPath) {
        ContentValues contentValues = new ContentValues(4);
        contentValues.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
        contentValues.put(MediaStore.Audio.Media.DATA, outPutPath);
        Uri insertUri = AppContext.getInstance().getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
        return insertUri;
    }
}
