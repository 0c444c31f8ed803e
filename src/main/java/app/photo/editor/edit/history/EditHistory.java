/*
 * Keeps two stacks of StickerEditAction. undo takes the newest action off the undo stack, restores
 * its before state and moves it to the redo stack; redo does the reverse with the after state. The
 * one shared instance holds both stacks until clear is called.
 */
package app.photo.editor.edit.history;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's undo record of sticker edits. addAction puts a finished edit on top and drops any
 * undone edits; undo steps back one edit, redo forward again.
 */
public class EditHistory {
    private static final EditHistory INSTANCE = new EditHistory();

    private final List<StickerEditAction> undoList = new ArrayList<>();
    private final List<StickerEditAction> redoList = new ArrayList<>();

    public static EditHistory getInstance() {
        return INSTANCE;
    }

    public void addAction(StickerEditAction action) {
        undoList.add(action);
        // A new edit makes the undone edits unreachable, so they are discarded.
        redoList.clear();
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    public void undo() {
        // Does nothing when there is nothing to undo; redo behaves the same way.
        if (canUndo()) {
            // The last element is the most recent edit.
            StickerEditAction action = undoList.remove(undoList.size() - 1);
            action.undo();
            redoList.add(action);
        }
    }

    public void redo() {
        if (canRedo()) {
            StickerEditAction action = redoList.remove(redoList.size() - 1);
            action.redo();
            undoList.add(action);
        }
    }

    public void clear() {
        undoList.clear();
        redoList.clear();
    }
}
