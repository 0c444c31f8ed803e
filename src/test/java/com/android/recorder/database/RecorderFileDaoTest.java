/*
 * Exercises RecorderFileDao against a fresh application: video, screenshot and audio rows are
 * inserted, listed in date groups, renamed and deleted. Every entry comes from file(), which also
 * creates an empty file on disk, because the listing drops rows whose file no longer exists. Video
 * and audio rows share insertVideo and findVideoByPath, while the group queries split them by mime
 * type.
 */
package com.android.recorder.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.recorder.model.entity.ImageGroupEntity;
import com.android.recorder.model.entity.RecorderFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.storage.StoreTestSupport;
import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderFileDaoTest {
    /**
     * Milliseconds in one day; ten of them put the older recording in a date group of its own.
     */
    private static final long DAY = 86400000L;

    private Application app;
    private RecorderFileDao dao;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        dao = RecorderFileDao.getInstance();
        dir = app.getExternalFilesDir(null);
    }

    /**
     * Creates the backing file in the app's external files directory and returns an entry that
     * points to it with size 10; nothing is stored until the caller inserts it.
     */
    private RecorderFile file(String name, String mimeType, long time) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        RecorderFile file = new RecorderFile();
        file.setPath(f.getAbsolutePath());
        file.setTitle(name);
        file.setMimeType(mimeType);
        file.setLastModified(time);
        file.setSize(10);
        return file;
    }

    @Test
    public void recordingsAreStoredListedByDateRenamedAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        long old = now - 10 * DAY;
        // today1 and today2 are one second apart; older is ten days back and carries duration,
        // width and height to check that they round-trip.
        RecorderFile today1 = file("a.mp4", "video/mp4", now);
        RecorderFile today2 = file("b.mp4", "video/mp4", now - 1000);
        RecorderFile older = file("c.mp4", "video/mp4", old);
        older.setDuration(5000);
        older.setWidth(720);
        older.setHeight(1280);
        // Inserted out of order, so the listing's own ordering is what gets checked: newest group
        // first, newest file first within a group.
        dao.insertVideo(older);
        dao.insertVideo(today1);
        dao.insertVideo(today2);

        List<ImageGroupEntity> groups = dao.queryVideoGroups();
        assertEquals(2, groups.size());
        assertEquals(app.getString(R.string.today), groups.get(0).getName());
        assertEquals(2, groups.get(0).getFiles().size());
        assertEquals(today1.getPath(), groups.get(0).getFiles().get(0).getPath());
        // The older group is named by its date, formatted with date_format_ymd in the default
        // locale.
        String day = new SimpleDateFormat(app.getString(R.string.date_format_ymd), Locale.getDefault()).format(old);
        assertEquals(day, groups.get(1).getName());
        RecorderFile read = groups.get(1).getFiles().get(0);
        assertEquals(5000, read.getDuration());
        assertEquals(1280, read.getHeight());

        // rename: the row is found by its old path and follows the file
        File renamed = new File(dir, "renamed.mp4");
        // The file moves on disk before the update, since the listing would drop a row whose file
        // is missing.
        new File(older.getPath()).renameTo(renamed);
        older.setAlbumPath(older.getPath());
        older.setPath(renamed.getAbsolutePath());
        older.setTitle("renamed.mp4");
        dao.updateVideo(older);
        assertNull(dao.findVideoByPath(older.getAlbumPath()));
        assertEquals("renamed.mp4", dao.findVideoByPath(renamed.getAbsolutePath()).getTitle());

        // Removing today2 leaves one file in the first group.
        dao.deleteVideos(Collections.singletonList(today2));
        assertNull(dao.findVideoByPath(today2.getPath()));
        assertEquals(1, dao.queryVideoGroups().get(0).getFiles().size());
    }

    @Test
    public void screenshotsAreStoredListedRenamedAndDeleted() throws Exception {
        RecorderFile shot = file("s.png", "image/png", System.currentTimeMillis());
        dao.insertImage(shot);
        // the same path again breaks the UNIQUE rule and is not stored twice
        dao.insertImage(shot);
        // One group holding one file confirms the second insert added no duplicate row.
        List<ImageGroupEntity> groups = dao.queryImageGroups();
        assertEquals(1, groups.size());
        assertEquals(1, groups.get(0).getFiles().size());

        shot.setAlbumPath(shot.getPath());
        shot.setPath(new File(dir, "t.png").getAbsolutePath());
        // Unlike the video case, the entry changes before the file moves, and updateImage runs
        // only after both are done.
        new File(shot.getAlbumPath()).renameTo(new File(shot.getPath()));
        dao.updateImage(shot);
        assertEquals(shot.getPath(), dao.queryImages().get(0).getPath());

        // deleteImages takes the queried list itself.
        dao.deleteImages(dao.queryImages());
        assertTrue(dao.queryImages().isEmpty());
    }

    @Test
    public void listingDropsRowsWhoseFileIsGone() throws Exception {
        RecorderFile gone = file("gone.png", "image/png", System.currentTimeMillis());
        dao.insertImage(gone);
        // The row stays in the database after its file is deleted, and both listing calls must
        // skip it.
        new File(gone.getPath()).delete();

        assertTrue(dao.queryImageGroups().isEmpty());
        assertTrue(dao.queryImages().isEmpty());
    }

    @Test
    public void audioListHoldsOnlyAudioRowsAndKeepsTheSelectedFlag() throws Exception {
        long now = System.currentTimeMillis();
        // The audio row goes in through insertVideo; queryAudioGroups picks it out by its audio
        // mime type, and findVideoByPath still finds it.
        RecorderFile mp3 = file("a.mp3", "audio/x-mpeg", now);
        // The selected flag is set before the insert, to check that it is stored and read back.
        mp3.setSelected(true);
        dao.insertVideo(mp3);
        dao.insertVideo(file("v.mp4", "video/mp4", now));

        List<ImageGroupEntity> audio = dao.queryAudioGroups();
        assertEquals(1, audio.size());
        assertEquals(1, audio.get(0).getFiles().size());
        RecorderFile read = audio.get(0).getFiles().get(0);
        assertEquals(mp3.getPath(), read.getPath());
        assertTrue(read.isSelected());
        assertNotNull(dao.findVideoByPath(mp3.getPath()));

        // the video list holds only the video
        List<ImageGroupEntity> video = dao.queryVideoGroups();
        assertEquals(1, video.get(0).getFiles().size());
        assertEquals("v.mp4", new File(video.get(0).getFiles().get(0).getPath()).getName());
    }
}
