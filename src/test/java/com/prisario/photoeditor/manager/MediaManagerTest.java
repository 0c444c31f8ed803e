/*
 * Exercises MediaManager's album queries against photos inserted through a stub media provider.
 * The first test expects a synthetic all-photos album first and then one album per bucket, each
 * with its count and the path of its highest-ranked photo as cover. The second test expects that
 * inserting a photo notifies listeners registered on the AlbumManager singleton once the main
 * looper has run. Both tests read the shared singletons after init has run in setUp.
 */
package com.prisario.photoeditor.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.AlbumManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import stubs.device.PhoneMediaProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaManager.init(app, null, null);
    }

    @Test
    public void albumsListAllPhotosFirstThenEachBucketWithItsCountAndNewestCover() {
        // Worked order: the last argument ranks the photos, 100 for a.jpg, 300 for b.jpg and 200
        // for c.jpg. So b.jpg is the all-photos cover, Screenshots comes before Camera, and
        // Camera's cover is c.jpg. a.jpg and c.jpg share the third argument 1 and form one Camera
        // album of 2.
        PhoneMediaProvider.addPhoto(app, "/sdcard/DCIM/Camera/a.jpg", 1, "Camera", 100);
        PhoneMediaProvider.addPhoto(app, "/sdcard/Pictures/Screenshots/b.jpg", 2, "Screenshots", 300);
        PhoneMediaProvider.addPhoto(app, "/sdcard/DCIM/Camera/c.jpg", 1, "Camera", 200);

        List<Album> albums = MediaManager.getInstance().getAlbums();

        assertEquals(3, albums.size());
        assertEquals(MediaManager.ALL_PHOTOS_BUCKET_ID, albums.get(0).getBucketId());
        assertEquals("All photos", albums.get(0).getBucketDisplayName());
        assertEquals(3, albums.get(0).getCount());
        assertEquals("/sdcard/Pictures/Screenshots/b.jpg", albums.get(0).getBucketPath());
        assertEquals("Screenshots", albums.get(1).getBucketDisplayName());
        assertEquals(1, albums.get(1).getCount());
        assertEquals("Camera", albums.get(2).getBucketDisplayName());
        assertEquals(2, albums.get(2).getCount());
        assertEquals("/sdcard/DCIM/Camera/c.jpg", albums.get(2).getBucketPath());

        // Within an album, photos come highest-ranked first: c.jpg (200) before a.jpg (100).
        List<Photo> camera = MediaManager.getInstance().getAlbumPhotos(albums.get(2));
        assertEquals("/sdcard/DCIM/Camera/c.jpg", camera.get(0).getData());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", camera.get(1).getData());
    }

    @Test
    public void aNewPhotoTellsTheAlbumListeners() {
        // A one-element array lets the anonymous listener increment a counter held by the
        // enclosing method.
        final int[] calls = {0};
        AlbumChangeListener listener = new AlbumChangeListener() {
            @Override
            public void onAlbumsChanged() {
                calls[0]++;
            }
        };
        AlbumManager.getInstance().addListener(listener);
        try {
            PhoneMediaProvider.addPhoto(app, "/sdcard/DCIM/Camera/new.jpg", 1, "Camera", 1);
            // The notification is expected only after the main looper runs. The check asks for at
            // least one call, not exactly one.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(true, calls[0] > 0);
        } finally {
            // Removed in finally because AlbumManager is a singleton shared across tests, and a
            // leftover listener would keep receiving changes made by later tests.
            AlbumManager.getInstance().removeListener(listener);
        }
    }
}
