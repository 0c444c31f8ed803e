/*
 * Loads the font config from the local resource server, then checks that saveFonts fixes the order
 * getFonts returns and that an unreadable font library adds nothing and does not fail. FontStore
 * is a shared singleton, so each saveFonts call changes what the next getFonts returns.
 */
package app.photo.editor.data.font;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.FontEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import app.config.online.OnlineConfig;
import stubs.resserver.ResourceServerSupport;

/** The fonts offered: the user's order, then the downloaded library's fonts not in it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontStoreTest {
    /**
     * Captured when the test instance is built and put back after each test, so an executor
     * swapped in during the test does not carry over to later ones.
     */
    private final Executor original = BackgroundExecutor.getExecutor();

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    @Test
    public void theUsersOrderIsKeptAndAnUnreadableLibraryAddsNothing() throws Exception {
        ResourceServerSupport.setUp();
        OnlineConfig.loadFontConfig();
        // Runs the callbacks the config load posted to the main looper, so the fonts are in place
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<FontEntity> fonts = FontStore.getInstance().getFonts();
        assertEquals(2, fonts.size());
        assertEquals("Local", fonts.get(0).getLanguage());

        // The server's font moved first by the user stays first, and is not listed twice.
        FontStore.getInstance().saveFonts(Arrays.asList(fonts.get(1), fonts.get(0)));
        assertEquals(Arrays.asList(fonts.get(1), fonts.get(0)), FontStore.getInstance().getFonts());

        // Overwrites the library database with plain bytes; getFonts must still return exactly the
        // one saved font.
        File library = RuntimeEnvironment.getApplication().getDatabasePath("font_lib.db");
        try (FileOutputStream out = new FileOutputStream(library)) {
            out.write("not a database".getBytes());
        }
        FontStore.getInstance().saveFonts(Arrays.asList(fonts.get(0)));
        assertEquals(Arrays.asList(fonts.get(0)), FontStore.getInstance().getFonts());
    }
}
