/*
 * Checks that a DownloadableFilter refuses to load its lookup image while the file for its key is
 * missing, and loads it once DownloadManager has fetched that file from the local resource server.
 * setUp deletes any copy left by an earlier run, so the test always starts from the not-downloaded
 * state.
 */
package app.photo.editor.model.filter.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import stubs.resserver.ResourceServerSupport;
import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadableFilterTest {

    /**
     * A sticker PNG on the test resource server, used here as the image the lookup filter reads.
     */
    private static final String KEY = "stickers/Basic/Basic_1.png";

    @Before
    public void setUp() throws Exception {
        ResourceServerSupport.setUp();
        new File(DownloadPaths.localDir + DownloadManager.getFileName(KEY)).delete();
    }

    /**
     * Reads the private bitmap field declared on GPUImageTwoInputFilter from the first merged
     * filter, which must be a GPUImageLookupFilter; null means no image was handed to it.
     */
    private static Object lookupImage(DownloadableFilter filter) throws Exception {
        GPUImageLookupFilter lookup = (GPUImageLookupFilter) filter.getMergedFilters().get(0);
        Field f = GPUImageTwoInputFilter.class.getDeclaredField("bitmap");
        f.setAccessible(true);
        return f.get(lookup);
    }

    @Test
    public void refusedBeforeDownloadAndUsedAfter() throws Exception {
        DownloadableFilter filter = new DownloadableFilter(RuntimeEnvironment.getApplication(),
                R.string.filter_vintage, 0, KEY);
        assertFalse(filter.isDownloaded());
        assertFalse(filter.load());
        assertNull(lookupImage(filter));

        // An empty listener, since the test waits on the main looper and not on callbacks.
        DownloadManager.startDownload(filter.getDownloadKey(), new DownloadListener() {
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(filter.isDownloaded());
        assertTrue(filter.load());
        assertNotNull(lookupImage(filter));
    }
}
