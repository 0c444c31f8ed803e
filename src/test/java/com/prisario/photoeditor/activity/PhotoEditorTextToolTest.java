/*
 * Robolectric tests that drive the photo editor's text tool as a user would, on a 100x50 photo
 * opened with default params. setUp runs background work inline and stores two fonts before the
 * editor opens, so the font list has a second choice whose pick can be seen; tearDown puts the
 * executor back. Text reaches a sticker only through keyboard() and type(): the soft keyboard is
 * faked by resizing the decor view and firing the global-layout listeners, and closing it is what
 * commits the input. page() and clickItem() lay out the bottom panel and its lists by hand, so
 * their children exist before they are clicked.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executor;

import app.editor.frame.EditorTestSupport;
import app.photo.editor.data.font.FontStore;
import app.res.ResourceIds;
import photoeditor.ui.panel.ResourcePanel;
import tool.video.screen.recorder.R;

/** The photo editor's text tool: StickerPanel over the photo, its confirm drawing the text into the bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoEditorTextToolTest {
    /**
     * Read when the test instance is built, before setUp swaps in the inline executor, so tearDown
     * can restore whatever executor other tests expect.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private PhotoEditorActivity activity;
    private StickerView stickers;
    /**
     * Saved in setUp as the store's second font; the first test expects a tap on font-list row 1
     * to put exactly this entity on the text.
     */
    private FontEntity second;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shared app context gets the Robolectric application before the font store and the
        // editor are used.
        AppContext.getInstance().init(app);
        // The font panel reads its fonts in the background.
        BackgroundExecutor.setExecutor(Runnable::run);
        // Two fonts, so another than the new text's first one can be picked.
        second = new FontEntity();
        second.setLanguage("Local");
        second.setDownloadPath("second");
        // The store is handed a two-entry list, its current first font followed by the new one, so
        // the font list's rows 0 and 1 are known.
        FontStore.getInstance().saveFonts(Arrays.asList(FontStore.getInstance().getFonts().get(0), second));
        activity = EditorTestSupport.openEditor(100, 50, new EditorParams());
        // Lets the editor's posted start-up work run before the sticker view is looked up.
        idle();
        stickers = activity.findViewById(ResourceIds.text_sticker_view);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    private void idle() {
        // idleFor moves the fake clock 500 ms ahead, so messages posted with a delay inside that
        // span also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The soft keyboard as the window sees it: the decor view taller than the visible frame while it is open. */
    static void keyboard(Activity activity, boolean open) {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // While open, the decor is laid out to twice the visible frame's bottom, e.g. a bottom of
        // 640 gives a height of 1280, so the decor is taller than what is visible; closed, the two
        // match again. The width stays at the visible width.
        decor.layout(0, 0, visible.width(), open ? visible.bottom * 2 : visible.bottom);
        // Fired by hand, so the code that watches the layout reacts to the new bounds at once.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private void type(String text) {
        // The keyboard must be seen open before the text is set and closed after it; the close is
        // what turns the input into a new sticker or updates the current one, as the second test
        // shows.
        keyboard(activity, true);
        ((EditText) activity.findViewById(ResourceIds.text_input_edit)).setText(text);
        keyboard(activity, false);
        idle();
    }

    /** Opens a page of the text panel by its tab; the pager is laid out by hand. */
    private void page(int tabId) {
        activity.findViewById(tabId).performClick();
        View panel = activity.findViewById(R.id.edit_bottom_panel);
        // Exact 1000x800 specs and a layout give the pager and the lists on its page a size, so
        // their rows are created and can be clicked.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1000, 800);
    }

    private void clickItem(int listId, int index) {
        RecyclerView list = activity.findViewById(listId);
        // A spec of 0 is UNSPECIFIED with size 0; the layout that follows gives the list a
        // 2000x400 box, wide enough for several rows to be bound.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        // getChildAt counts laid-out children, not adapter positions; with nothing scrolled the
        // two line up, so index 3 is the fourth row.
        list.getChildAt(index).performClick();
    }

    @Test
    public void aTextIsAddedStyledAndDrawnIntoThePhotoOnConfirm() {
        // Kept to check that confirming replaces the bitmap with a new one of the same width.
        Bitmap before = activity.getCurrentBitmap();
        activity.findViewById(ResourceIds.editor_tool_text).performClick();
        type("Hello");
        TextSticker text = stickers.getCurrentTextSticker();
        assertEquals("Hello", text.getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_bottom_panel).getVisibility());

        // In this panel the erase tab opens the font page, the gallery tab the colour page and the
        // ratio tab the style page.
        page(R.id.edit_layout_erase);
        clickItem(ResourceIds.fontList, 1);
        assertEquals(second, text.getFont());

        page(R.id.edit_layout_gallery);
        int color = text.getTextColor();
        clickItem(ResourceIds.recyclerView, 3);
        // Only a change is checked, so the colour in row 3 must differ from the text's colour
        // before the tap.
        assertNotEquals(color, text.getTextColor());

        page(R.id.edit_layout_ratio);
        activity.findViewById(ResourceIds.style_bold).performClick();
        // 1 is the value of Typeface.BOLD.
        assertEquals(1, text.getTypefaceStyle());

        // After confirm the text lives only in the bitmap, so the sticker view is empty and the
        // change can be undone.
        activity.findViewById(R.id.edit_confirm).performClick();
        idle();
        assertNotSame(before, activity.getCurrentBitmap());
        assertEquals(before.getWidth(), activity.getCurrentBitmap().getWidth());
        assertEquals(0, stickers.getStickerCount());
        assertTrue(activity.findViewById(ResourceIds.editor_undo).isEnabled());
    }

    @Test
    public void theKeyboardClosingCommitsOnlyTypedTextToTheCurrentTextOrANewOne() {
        activity.findViewById(ResourceIds.editor_tool_text).performClick();
        // Closing the keyboard on an empty input adds no sticker.
        type("");
        assertEquals(0, stickers.getStickerCount());
        type("One");
        TextSticker text = stickers.getCurrentTextSticker();

        // With a text current, the input opens on its text and changes it in place.
        activity.findViewById(ResourceIds.editor_tool_text).performClick();
        assertEquals("One", ((EditText) activity.findViewById(ResourceIds.text_input_edit)).getText().toString());
        type("Two");
        assertEquals(1, stickers.getStickerCount());
        // The same sticker object is edited, not replaced by a new one.
        assertSame(text, stickers.getCurrentTextSticker());
        assertEquals("Two", text.getText());

        // Cancel empties the input, so closing the keyboard keeps the text as it was.
        keyboard(activity, true);
        activity.findViewById(ResourceIds.text_input_cancel).performClick();
        keyboard(activity, false);
        assertEquals("Two", text.getText());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.text_input_layout).getVisibility());
    }

    @Test
    public void theTextAndStickerPanelsHideTheToolMenuUntilTheyCloseAndTheStickerShopOpensForTheEditor() {
        // The tool menu is hidden while a text or sticker panel shows and comes back when that
        // panel is hidden.
        View menu = activity.findViewById(ResourceIds.editor_tool_menu);
        ViewGroup container = activity.findViewById(R.id.edit_bottom_panel);
        activity.findViewById(ResourceIds.editor_tool_text).performClick();
        type("Hello");
        assertEquals(View.INVISIBLE, menu.getVisibility());
        page(R.id.edit_layout_gallery);
        // The text panel is the container's first child; its hide button closes it.
        container.getChildAt(0).findViewById(R.id.panel_hide).performClick();
        idle();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The editor has no entry for the sticker browser; it is shown on the editor as the other screens show it.
        new ResourcePanel(activity).showInContainer(false, true);
        idle();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // The sticker panel was added last, so it is the container's last child.
        View stickers = container.getChildAt(container.getChildCount() - 1);
        stickers.findViewById(R.id.edit_resource_download).performClick();
        // Robolectric records the started activity instead of launching it, so its intent and
        // request code can be checked; the extras and the code 33 are pinned as they are.
        ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertEquals(0, shop.intent.getIntExtra("key_open_module", -1));
        assertEquals(1, shop.intent.getIntExtra("key_shop_open_pager", -1));
        assertEquals(33, shop.requestCode);
        stickers.findViewById(R.id.panel_hide).performClick();
        idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
    }
}
