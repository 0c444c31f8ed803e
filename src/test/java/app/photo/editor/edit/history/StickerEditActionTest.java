/*
 * Every change goes through edit, which snapshots the sticker before and after the change and
 * pushes the action into the EditHistory singleton; setUp clears that history, so actions from one
 * test never reach another's undo.
 */
package app.photo.editor.edit.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;

import org.robolectric.RuntimeEnvironment;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.utils.color.GradientPair;
import com.prisario.photoeditor.view.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A text sticker takes font, colour and style as the text panels set them, and each change is
 * undone and redone through EditHistory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerEditActionTest {
    private TextSticker sticker;

    @Before
    public void setUp() {
        EditHistory.getInstance().clear();
        sticker = new TextSticker(RuntimeEnvironment.getApplication(), 0);
        // Known starting state: text, size 24 and centred alignment; refresh lays the sticker out,
        // so getWidth has a baseline to compare against.
        sticker.setText("Hello").setTextSize(24f).setAlignment(Layout.Alignment.ALIGN_CENTER);
        sticker.refresh();
    }

    private void edit(Runnable change) {
        StickerEditAction action = new StickerEditAction(sticker);
        // saveBefore must run before the change, or both snapshots would hold the edited state and
        // undo would change nothing.
        action.saveBefore();
        change.run();
        action.saveAfter();
        EditHistory.getInstance().addAction(action);
    }

    @Test
    public void fontColourAndStyleAreTakenAndUndone() {
        final FontEntity font = new FontEntity();
        // A path to no file: the test only needs the entity kept and restored, not a typeface
        // loaded from it.
        font.setUnzipPath("/no/such/font.ttf");
        edit(() -> sticker.setFont(font).setTextColor(Color.RED).setTypefaceStyle(Typeface.BOLD).refresh());

        assertSame(font, sticker.getFont());
        assertEquals(Color.RED, sticker.getTextColor());
        assertEquals(Typeface.BOLD, sticker.getTypefaceStyle());

        EditHistory.getInstance().undo();
        // Undo returns to the starting values: no font, white text and normal style.
        assertEquals(null, sticker.getFont());
        assertEquals(Color.WHITE, sticker.getTextColor());
        assertEquals(Typeface.NORMAL, sticker.getTypefaceStyle());

        EditHistory.getInstance().redo();
        assertEquals(Color.RED, sticker.getTextColor());
        assertEquals(Typeface.BOLD, sticker.getTypefaceStyle());
    }

    @Test
    public void undoRestoresTheLayoutSizeAndANewEditDropsTheRedo() {
        int width = sticker.getWidth();
        edit(() -> sticker.setTextSize(48f).refresh());
        assertTrue(sticker.getWidth() > width);

        EditHistory.getInstance().undo();
        // The width matches exactly, so undo restores the laid-out size and not only the stored
        // text size.
        assertEquals(width, sticker.getWidth());
        assertTrue(EditHistory.getInstance().canRedo());

        // A fill set without refresh; recording this new action drops the pending redo, and a
        // gradient with progress 100 leaves fill enabled.
        edit(() -> sticker.setFillColor(new GradientPair(Color.RED, Color.BLUE)).setFillProgress(100));
        assertFalse(EditHistory.getInstance().canRedo());
        assertTrue(sticker.isFillEnabled());
    }
}
