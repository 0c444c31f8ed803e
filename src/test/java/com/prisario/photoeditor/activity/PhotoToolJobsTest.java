/*
 * End-to-end Robolectric tests that walk the photo tools from the main screen's tools tab to their
 * results, on a 360x640 dp screen. Robolectric records started activities without launching them,
 * so each step builds the next screen from the intent the last one started: picker, then editor,
 * collage or freestyle, then share or shop, and back into the earlier screen by handing it the
 * result. setUp runs background work inline and gives external storage fake StatFs sizes; the font
 * tests also use a stub resource server and a cache download folder, and tearDown undoes the
 * executor and folder changes.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.activity.MainActivity;
import com.android.recorder.fragment.BaseFragment;
import com.android.recorder.fragment.ImageGridFragment;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.collage.panel.TabPageFourFragment;
import app.res.ResourceIds;
import stubs.resserver.ResourceServerSupport;
import tool.video.screen.recorder.R;

import static com.android.recorder.fragment.ToolsTabSupport.idle;
import static com.android.recorder.fragment.ToolsTabSupport.openPicker;
import static com.android.recorder.fragment.ToolsTabSupport.pickFirst;

import com.android.recorder.fragment.ToolsTabSupport;

/** The photo tools' jobs as a user does them, from the main screen's tools tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoToolJobsTest {
    /**
     * Captured at construction, before setUp replaces it, and restored in tearDown.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    /**
     * DownloadPaths.localDir is static and one test redirects it, so its old value is kept here
     * for tearDown to put back.
     */
    private final String localDir = DownloadPaths.localDir;

    @Before
    public void setUp() {
        BackgroundExecutor.setExecutor(Runnable::run);
        // Registers block counts for the external storage directory, so StatFs queries on that
        // path return these counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
        DownloadPaths.localDir = localDir;
    }

    private static PhotoEditorActivity openEditor(PhotoSelectActivity picker) {
        // The picker's started intent carries the chosen photo; building from it opens the editor
        // as the picker asked.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        idle();
        return editor;
    }

    private static View row(RecyclerView list, int position) {
        // Exact 1000x1000 specs and a layout bind the visible rows, so
        // findViewHolderForAdapterPosition finds the wanted row instead of returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anEditedPhotoSavedOpensTheShareScreenOnIt() throws Exception {
        PhotoSelectActivity picker = openPicker(ToolsTabSupport.PHOTO_EDIT);
        pickFirst(picker);
        PhotoEditorActivity editor = openEditor(picker);
        // Crop tool, one rotate, confirm, then save; idle() after each click lets posted work
        // finish before the next step.
        editor.findViewById(ResourceIds.editor_tool_crop).performClick();
        idle();
        editor.findViewById(ResourceIds.btn_rotate).performClick();
        idle();
        editor.findViewById(ResourceIds.btn_confirm).performClick();
        idle();
        editor.findViewById(ResourceIds.editor_save).performClick();
        idle();

        // Saving ends the editor and starts the share screen with the saved path in its
        // ShareParams.
        assertTrue(editor.isFinishing());
        Intent intent = shadowOf(editor).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        String saved = intent.<ShareParams>getParcelableExtra(ShareParams.EXTRA_PARAMS).getPaths().get(0);
        // The photo as edited: 80x60 turned a quarter.
        assertEquals(60, BitmapFactory.decodeFile(saved).getWidth());
        // The share button starts a chooser; the intent it wraps must carry the saved file as its
        // stream.
        share.findViewById(ResourceIds.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertNotNull(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSavedCollagesShareScreenGoesHomeToTheScreenshotPage() throws Exception {
        PhotoSelectActivity picker = openPicker(ToolsTabSupport.PHOTO_COLLAGE);
        pickFirst(picker);
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        idle();
        // Saving the collage starts the share screen, built below from that intent.
        collage.findViewById(ResourceIds.save_button).performClick();
        idle();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(collage).getNextStartedActivity()).setup().get();

        // Home ends the share screen and starts the main activity, which is built to check which
        // page is resumed.
        share.findViewById(ResourceIds.share_home).performClick();
        assertTrue(share.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        idle();
        // The main screen's pager resumes only the page it shows.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                // The fragment's own string is the failure message, naming the page that broke the
                // rule: ImageGridFragment must be resumed and every other BaseFragment must not.
                assertEquals(fragment.toString(), fragment instanceof ImageGridFragment, fragment.isResumed());
            }
        }
    }

    @Test
    public void theServersFontDownloadedInTheShopGoesOnTheEditorsText() throws Exception {
        // Set up first, so every screen this test opens meets the stub server.
        ResourceServerSupport.setUp();
        PhotoSelectActivity picker = openPicker(ToolsTabSupport.PHOTO_EDIT);
        // Downloads are redirected into the app's cache folder before the editor opens; tearDown
        // restores the old folder.
        DownloadPaths.localDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download").getAbsolutePath() + "/";
        pickFirst(picker);
        PhotoEditorActivity editor = openEditor(picker);
        editor.findViewById(ResourceIds.editor_tool_text).performClick();
        // The same fake keyboard as the text-tool tests: open, set the text, close to commit it as
        // a sticker.
        PhotoEditorTextToolTest.keyboard(editor, true);
        ((EditText) editor.findViewById(ResourceIds.text_input_edit)).setText("Hello");
        PhotoEditorTextToolTest.keyboard(editor, false);
        idle();
        TextSticker text = ((StickerView) editor.findViewById(ResourceIds.text_sticker_view)).getCurrentTextSticker();
        // The erase tab opens the font page; the panel is laid out by hand so its shop button
        // exists to be clicked.
        editor.findViewById(R.id.edit_layout_erase).performClick();
        View panel = editor.findViewById(R.id.edit_bottom_panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1000, 800);
        editor.findViewById(ResourceIds.shopButton).performClick();

        // The shop's font page lists the built-in font and the server's; the first tap downloads it,
        // the second chooses it.
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        // The shop is opened for a result, and 35 is the code that result must come back under.
        assertEquals(35, open.requestCode);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, open.intent).setup().get();
        idle();
        RecyclerView fonts = null;
        // The font page is the TabPageFourFragment; its list is taken from that fragment's view.
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabPageFourFragment) {
                fonts = fragment.getView().findViewById(ResourceIds.recyclerView);
            }
        }
        assertEquals(2, fonts.getAdapter().getItemCount());
        row(fonts, 1).performClick();
        // idle() between the taps lets the download, run inline, post its completion, so the
        // second tap finds the font ready to choose.
        idle();
        row(fonts, 1).performClick();
        assertTrue(shop.isFinishing());
        FontEntity font = shadowOf(shop).getResultIntent().getParcelableExtra("key_use_font");
        // The chosen font is identified by its download path on the stub server.
        assertEquals(DownloadPaths.baseUrl + "fonts/DejaVuSansMono.zip", font.getDownloadPath());

        // Robolectric does not deliver results by itself; the shop's code and intent are handed to
        // the editor under the request that opened the shop.
        shadowOf(editor).receiveResult(open.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        idle();
        assertEquals(font, text.getFont());
        // The downloaded file became a real typeface, not the default, and the editor's own font
        // list now holds two entries.
        assertTrue(text.getTypeface() != Typeface.DEFAULT);
        assertEquals(2, ((RecyclerView) editor.findViewById(ResourceIds.fontList)).getAdapter().getItemCount());
    }

    @Test
    public void theCollagesAndFreestylesTextFontPagesOfferTheServersFont() throws Exception {
        ResourceServerSupport.setUp();
        // The same steps run for the collage and the freestyle screen; here the font is picked on
        // the screen itself, with no shop in between.
        for (int tool : new int[]{ToolsTabSupport.PHOTO_COLLAGE, ToolsTabSupport.FREESTYLE}) {
            PhotoSelectActivity picker = openPicker(tool);
            pickFirst(picker);
            Intent intent = shadowOf(picker).getNextStartedActivity();
            // Freestyle loads its photos with Glide, which waits only off the main thread.
            ExecutorService background = Executors.newSingleThreadExecutor();
            BackgroundExecutor.setExecutor(background);
            // The screen class is taken from the picker's intent, so one loop body serves both
            // tools.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Up to 20 rounds: an empty task on the single-thread executor completes only after
            // every task queued before it, within 5 seconds; then the main looper runs what those
            // tasks posted, and the short sleep gives other threads time to post more. Rounds
            // repeat because main-thread work may queue further background tasks.
            for (int i = 0; i < 20; i++) {
                background.submit(() -> { }).get(5, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The thread is stopped and inline running is restored before any text is added.
            background.shutdown();
            BackgroundExecutor.setExecutor(Runnable::run);
            idle();
            // Each screen type is cast to reach its own showTextInput.
            if (screen instanceof CollageActivity) {
                ((CollageActivity) screen).showTextInput();
            } else {
                ((FreestyleActivity) screen).showTextInput();
            }
            PhotoEditorTextToolTest.keyboard(screen, true);
            ((EditText) screen.findViewById(screen instanceof CollageActivity ? ResourceIds.text_input_edit : R.id.text_view)).setText("Hello");
            PhotoEditorTextToolTest.keyboard(screen, false);
            // The text tapped opens its panel; its font page is shown while the font library comes
            // from the server.
            StickerView stickers = screen.findViewById(ResourceIds.sticker_view);
            TextSticker text = stickers.getCurrentTextSticker();
            PointF center = text.getMappedCenter();
            long time = SystemClock.uptimeMillis();
            // A single ACTION_DOWN at the sticker's mapped centre serves as the tap; no ACTION_UP
            // follows.
            stickers.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, center.x, center.y, 0));
            screen.findViewById(R.id.edit_layout_erase).performClick();
            View panel = screen.findViewById(R.id.edit_bottom_panel);
            panel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            panel.layout(0, 0, 1000, 800);
            // idle() lets the font library fetched from the stub server fill the font list.
            idle();

            RecyclerView fonts = screen.findViewById(ResourceIds.fontList);
            assertEquals(2, fonts.getAdapter().getItemCount());
            row(fonts, 1).performClick();
            // Picking row 1 puts the server's font on the text directly.
            assertEquals(DownloadPaths.baseUrl + "fonts/DejaVuSansMono.zip", text.getFont().getDownloadPath());
        }
    }
}
