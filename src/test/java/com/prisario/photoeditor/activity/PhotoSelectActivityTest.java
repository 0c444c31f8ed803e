/*
 * Robolectric tests of the photo picker over four fake media entries, one under Download and three
 * under Camera. setUp runs background work inline so albums load during idle(), registers the
 * photos and clears the recording listener; tearDown destroys the activity and restores the
 * executor. open() passes the params in the intent and drives the activity to resumed, and item()
 * lays a list out at 480x800 so the wanted row has a bound view to click. The listener is
 * parcelled into the screen, so what it hears is read back from static fields.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IPhotoSelectListener;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.res.ResourceIds;
import stubs.device.PhoneMediaProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoSelectActivityTest {
    private Application app;
    /**
     * Kept so tearDown hands later tests back the executor they had.
     */
    private Executor previousExecutor;
    private ActivityController<PhotoSelectActivity> controller;

    /** The listener a screen hands over; it keeps what it is told. */
    public static class RecordingListener implements IPhotoSelectListener {
        /**
         * Static because the screen works on a copy rebuilt from the parcel: writeToParcel writes
         * nothing and createFromParcel returns a fresh instance, so instance fields set on that
         * copy would never reach the test.
         */
        static List<Photo> photos;
        /**
         * -1 means the listener was not called; setUp resets both fields because statics outlive a
         * single test.
         */
        static int mode = -1;

        @Override
        public void onPhotosSelected(PhotoSelectActivity activity, boolean pickerShowing, int mode, List<Photo> list) {
            photos = list;
            RecordingListener.mode = mode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Every rebuilt instance is empty but still records into the shared statics, which is all
         * the tests need.
         */
        public static final Creator<RecordingListener> CREATOR = new Creator<RecordingListener>() {
            @Override
            public RecordingListener createFromParcel(Parcel source) {
                return new RecordingListener();
            }

            @Override
            public RecordingListener[] newArray(int size) {
                return new RecordingListener[size];
            }
        };
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        previousExecutor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // MediaManager is started with the application before any photo is added to the fake
        // provider.
        MediaManager.init(app, null, null);
        // In the All photos list, position 1 ends up as b.jpg, which the pick-one test relies on;
        // the Camera album holds the other three entries.
        PhoneMediaProvider.addPhoto(app, "/sdcard/Download/d.jpg", 2, "Download", 50);
        PhoneMediaProvider.addPhoto(app, "/sdcard/DCIM/Camera/a.jpg", 1, "Camera", 100);
        PhoneMediaProvider.addPhoto(app, "/sdcard/DCIM/Camera/b.jpg", 1, "Camera", 200);
        PhoneMediaProvider.addPhoto(app, "/sdcard/DCIM/Camera/c.jpg", 1, "Camera", 300);
        RecordingListener.photos = null;
        RecordingListener.mode = -1;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Set only if a test opened the screen; destroying it ends the activity's lifecycle
            // before the next test starts.
            controller.destroy();
        }
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    private PhotoSelectActivity open(PhotoSelectParams params) {
        Intent intent = new Intent(app, PhotoSelectActivity.class).putExtra(PhotoSelectParams.EXTRA_PARAMS, params);
        // setup() runs create, start, post-create and resume; the idle() after it lets the albums
        // loaded in the background post their results.
        controller = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs only what is already due on the main looper; no fake time passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        // findViewHolderForAdapterPosition finds only bound rows, so without the layout above it
        // would return null and reading itemView would throw.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void picksFromAnAlbumUpToTheMaximumThenUnpicksPreviewsAndConfirmsToTheListener() {
        // Mode 1 with at most two photos; the listener travels in the intent together with the
        // params.
        PhotoSelectActivity activity = open(new PhotoSelectParams().setMode(1).setMaxCount(2).setListener(new RecordingListener()));
        assertEquals("All photos", text(activity, ResourceIds.album_title));

        // Nothing picked yet: confirming is refused.
        activity.findViewById(ResourceIds.select_confirm).performClick();
        assertEquals("Pick at least 1 photos", ShadowToast.getTextOfLatestToast());

        // The title opens the album list, whose row 1 is the Camera album.
        activity.findViewById(ResourceIds.album_title_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.album_recycler).getVisibility());
        item(activity, ResourceIds.album_recycler, 1).performClick();
        idle();
        assertEquals("Camera", text(activity, ResourceIds.album_title));
        assertEquals(3, activity.getAlbumPhotos().size());

        item(activity, ResourceIds.photo_recycler, 0).performClick();
        item(activity, ResourceIds.photo_recycler, 1).performClick();
        assertEquals("2/2", text(activity, ResourceIds.select_count));
        // A third pick beyond the maximum of 2 is refused with a toast and leaves the selection at
        // two.
        item(activity, ResourceIds.photo_recycler, 2).performClick();
        assertEquals("You can pick at most 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getSelectedPhotos().size());

        // Deleting the first entry of the selected strip leaves b.jpg as the only pick, and the
        // counter drops to 1/2.
        item(activity, ResourceIds.selected_recycler, 0).findViewById(ResourceIds.photo_delete).performClick();
        assertEquals("1/2", text(activity, ResourceIds.select_count));
        assertEquals("/sdcard/DCIM/Camera/b.jpg", activity.getSelectedPhotos().get(0).getData());

        // A long click opens the preview on that row instead of picking it; the counter reads 3/3,
        // the third of the Camera album's three photos.
        item(activity, ResourceIds.photo_recycler, 2).performLongClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.preview_layout).getVisibility());
        assertEquals("3/3", text(activity, ResourceIds.preview_count));
        // Confirming in the preview picks a photo again, bringing the selection back up to the
        // maximum of 2.
        activity.findViewById(ResourceIds.preview_confirm).performClick();
        assertEquals("2/2", text(activity, ResourceIds.select_count));

        activity.findViewById(ResourceIds.select_confirm).performClick();
        // The listener receives the mode from the params and the two picks, b.jpg first.
        assertEquals(1, RecordingListener.mode);
        assertEquals(2, RecordingListener.photos.size());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", RecordingListener.photos.get(0).getData());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", RecordingListener.photos.get(1).getData());
    }

    @Test
    public void pickOneModeReturnsTheTappedPhotoToTheCaller() {
        PhotoSelectActivity activity = open(new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE)
                .setListener(new RecordingListener()));

        // In pick-one mode a plain tap ends the screen at once and returns the photo in the result
        // intent.
        item(activity, ResourceIds.photo_recycler, 1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Photo photo = shadowOf(activity).getResultIntent().getParcelableExtra("key_selected_photo");
        assertEquals("/sdcard/DCIM/Camera/b.jpg", photo.getData());
        // The listener is never called in this mode, so photos stays as setUp left it.
        assertEquals(null, RecordingListener.photos);
    }
}
