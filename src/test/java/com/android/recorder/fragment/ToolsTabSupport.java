/*
 * Helpers for tests that reach a photo tool through the main screen. openPicker prepares a fresh
 * application, opens MainActivity on its tools tab, taps one grid position, and returns the photo
 * picker built from the intent that tap started. pickFirst then acts on that picker. Between
 * steps, idle advances the main looper by one second so the work each step posted has run before
 * the next step reads views.
 */
package com.android.recorder.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.activity.MainActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

import app.editor.frame.EditorTestSupport;
import app.res.ResourceIds;
import app.storage.StoreTestSupport;
import prisario.util.permission.StoragePermission;
import stubs.device.PhoneMediaProvider;
import tool.video.screen.recorder.R;

/**
 * The photo tools as a user starts them: the main screen's tools tab, a tool tapped, and the photo
 * picker it opens, with one photo on the phone.
 */
public final class ToolsTabSupport {
    /** Grid positions of the photo tools in the tools tab. */
    public static final int PHOTO_EDIT = 4, PHOTO_COLLAGE = 5, FREESTYLE = 6;

    private ToolsTabSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Opens the tools tab with a blank 80x60 PNG as the phone's only photo, taps the tool at
     * position and returns the photo picker it starts.
     */
    public static PhotoSelectActivity openPicker(int position) throws Exception {
        Application app = StoreTestSupport.freshApp();
        shadowOf(app).grantPermissions(StoragePermission.STORAGE_PERMISSIONS);
        // The PNG is written under DCIM in the app's external files folder, then registered with
        // PhoneMediaProvider so that the picker's query can find it.
        File photo = EditorTestSupport.png(new File(app.getExternalFilesDir(null), "DCIM/photo.png"), 80, 60);
        PhoneMediaProvider.addPhoto(app, photo.getAbsolutePath(), 1, "DCIM", System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("select_type", "tools")).setup().get();
        idle();
        RecyclerView grid = null;
        // The grid comes from the ToolsFragment among the activity's fragments; that fragment must
        // be present, since grid is used without a null check.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ToolsFragment) {
                grid = fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        // A 720 by 2000 layout binds the grid's rows, so the view holder at position exists to be
        // clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Under Robolectric the tap only records a started intent; building an activity from that
        // intent is what creates the picker.
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return picker;
    }

    /** Taps the picker's first photo (and confirms, where a tap only picks it). */
    public static void pickFirst(PhotoSelectActivity picker) {
        RecyclerView photos = picker.findViewById(ResourceIds.photo_recycler);
        // The list is laid out at 480 by 800 so that position 0 has a bound row.
        photos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 480, 800);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // isFinishing tells the two kinds of tool apart: a picker that is still running needs its
        // confirm button pressed.
        if (!picker.isFinishing()) {
            picker.findViewById(ResourceIds.select_confirm).performClick();
        }
        idle();
    }
}
