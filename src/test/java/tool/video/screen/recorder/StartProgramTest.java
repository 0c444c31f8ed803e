/*
 * Runs the app from its launcher activity and follows the chain of activities that each screen
 * starts, saving a PNG of every screen reached. The chain ends when an activity starts nothing,
 * starts one without an explicit component, starts an activity seen before, or after 10 screens.
 * Overlay, media and microphone access are granted up front so the chain runs the path where they
 * are already allowed.
 */
package tool.video.screen.recorder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the program as its host would: Robolectric creates the Application named in the manifest,
 * the launcher activity starts, and each activity that the current one starts is followed in turn.
 * Every screen reached is drawn to target/screens/NN-Name.png.
 * Run: mvn -q test -Dtest=StartProgramTest -Drobolectric.graphicsMode=NATIVE
 * (native graphics draws the screens; it has an x86_64 Linux library only, so on Arm leave the
 * property out: the chain runs the same and the PNGs stay blank).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgramTest {

    @Test
    public void startsTheLauncherAndFollowsEachStartedActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone where drawing over apps, the media folders and the microphone are already allowed
        // (StartChainTest takes the guides that ask for them)
        ShadowSettings.setCanDrawOverlays(true);
        // Grants the media and microphone permissions to the application, so permission checks
        // pass at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.RECORD_AUDIO);
        // The manifest's launcher intent; null means the manifest has no launcher activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        // The folder is resolved from the working directory, and mkdirs leaves an existing folder
        // as it is.
        File dir = new File("target/screens");
        dir.mkdirs();
        // Class names already visited; an activity started a second time ends the loop, so a cycle
        // of screens cannot repeat.
        Set<String> seen = new HashSet<>();
        int n = 0;
        while (intent != null && n < 10) {
            ComponentName component = intent.getComponent();
            // An intent with no explicit component cannot be mapped to a class, so the chain ends
            // there.
            if (component == null || !seen.add(component.getClassName())) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // The activity is built with the intent it was started with and taken through resume;
            // idling the main looper then runs posted work before the screen is drawn.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Files are numbered from 01 in the order reached, so the first screen saved is
            // 01-<SimpleName>.png.
            save(activity, new File(dir, String.format("%02d-%s.png", ++n, cls.getSimpleName())));
            // The activity this screen started, or null when it started none, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // At least the launcher screen must have been reached.
        assertTrue(n > 0);
    }

    private static void save(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a width or height of zero, so a decor view that has no
        // size yet is drawn into a 1 x 1 bitmap instead.
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen: " + out);
    }
}
