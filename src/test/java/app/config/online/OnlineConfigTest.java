/*
 * Runs OnlineConfig.loadResourceConfig against the test resource server and counts requests per
 * path to check caching. Within the interval the cached config serves every load. After the
 * interval only the version file is asked for, unless the version has changed. Each load idles the
 * main looper so that the loader's posted results land before the asserts.
 */
package app.config.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prisario.photoeditor.entity.ResourceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.resserver.ResourceServer;
import stubs.resserver.ResourceServerSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineConfigTest {

    private static final String CONFIG = "config/resource_editor_lib.json";
    private static final String VERSION = "config/resource_version_editor_lib.txt";

    private ResourceServer server;

    @Before
    public void setUp() throws Exception {
        server = ResourceServerSupport.setUp();
        // Each test starts with nothing cached.
        new File(OnlineConfig.resourceLocalPath).delete();
        // The cached version goes too, so the first load of each test finds no local version.
        new File(new ResourceVersionCacheHandler().getLocalPath()).delete();
    }

    private void load() {
        OnlineConfig.loadResourceConfig();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configLoadsFromServerAndIsCachedWithinItsInterval() {
        // One hour: the second load, moments later, is surely within it.
        server.setIntervalMillis(3600000L);
        // Read as baselines, because the server's counts may include requests made before this
        // test.
        int configs = server.getRequestCount(CONFIG);
        int versions = server.getRequestCount(VERSION);

        load();
        assertEquals(configs + 1, server.getRequestCount(CONFIG));
        assertTrue(new File(OnlineConfig.resourceLocalPath).exists());
        ResourceBean bean = OnlineConfig.getResourceConfig();
        assertEquals("Basic", bean.getStickers().get(0).getGroup_name());
        assertEquals(3, bean.getStickers().get(0).getDataList().size());
        assertEquals("Plain", bean.getBackgrounds().get(0).getGroup_name());

        // Within the interval the cached copy serves; the server is not asked at all.
        load();
        assertEquals(configs + 1, server.getRequestCount(CONFIG));
        assertEquals(versions + 1, server.getRequestCount(VERSION));
    }

    @Test
    public void afterTheIntervalOnlyANewerVersionIsFetched() throws Exception {
        // Zero, so every later load is past the interval.
        server.setIntervalMillis(0L);
        load();
        int configs = server.getRequestCount(CONFIG);
        int versions = server.getRequestCount(VERSION);

        // The interval has passed: the version is checked, and being the same, the config is not fetched.
        Thread.sleep(5);
        // The 5 ms sleep before this load moves the clock past the last check, so even a zero
        // interval counts as passed.
        load();
        assertEquals(versions + 1, server.getRequestCount(VERSION));
        assertEquals(configs, server.getRequestCount(CONFIG));

        // A new sticker group on the server gives a newer version, and the config is fetched again.
        File group = new File(server.getRoot(), "stickers/Zz");
        group.mkdirs();
        File item = new File(group, "Zz_1.png");
        try (FileOutputStream out = new FileOutputStream(item)) {
            out.write(new byte[]{1});
        }
        // Dated 5 s ahead of now so that this file is the newest on the server.
        item.setLastModified(System.currentTimeMillis() + 5000);
        Thread.sleep(5);
        load();
        assertEquals(configs + 1, server.getRequestCount(CONFIG));
        ResourceBean bean = OnlineConfig.getResourceConfig();
        assertEquals("Zz", bean.getStickers().get(bean.getStickers().size() - 1).getGroup_name());
    }
}
