/*
 * Records one text sticker's state before and after a change, as objects from saveState, and puts
 * either one back with restoreState; EditHistory decides which one to apply.
 */
package app.photo.editor.edit.history;

import com.prisario.photoeditor.view.sticker.TextSticker;

/**
 * One edit of a text sticker: saveBefore is called before the change and saveAfter after it;
 * undo puts the sticker back as it was before, redo as it was after.
 */
public class StickerEditAction {
    private final TextSticker sticker;
    /**
     * before stays null until saveBefore runs, and after stays null until saveAfter runs.
     */
    private Object before;
    private Object after;

    public StickerEditAction(TextSticker sticker) {
        this.sticker = sticker;
    }

    public void saveBefore() {
        before = sticker.saveState();
    }

    public void saveAfter() {
        after = sticker.saveState();
    }

    public void undo() {
        sticker.restoreState(before);
    }

    public void redo() {
        sticker.restoreState(after);
    }
}
