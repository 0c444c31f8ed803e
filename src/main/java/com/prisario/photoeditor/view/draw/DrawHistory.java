/*
 * Keeps undo and redo history for the drawing layer as stacks of cache file paths, with one
 * process-wide instance. saveState pushes a new path, discards the redo files and writes a copy of
 * the bitmap to that path on the background executor. undo and redo move the top path between the
 * stacks and return the path the caller should load. Each change to the stacks that saveState,
 * undo, redo or cleanUp makes reports the new sizes to the listener. File deletions also run in
 * the background, on path lists captured before the stacks are cleared.
 */
package com.prisario.photoeditor.view.draw;

import android.graphics.Bitmap;

import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.CacheDirs;
import com.lb.library.FileDirUtil;
import com.lb.library.thread.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DrawHistory {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DrawHistory instance;
    private Stack<String> undoStack = new Stack<>();
    private Stack<String> redoStack = new Stack<>();
    private DrawHistoryListener listener;

    private DrawHistory() {
    }

    private void clearUndoFiles() {
        if (undoStack.size() == 0) return;
        // Paths are copied out first because the stack is cleared right away, while deletion
        // happens later on another thread.
        List<File> cleanFiles = new ArrayList<>();
        for (String path : undoStack) {
            cleanFiles.add(new File(path));
        }
        undoStack.clear();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : cleanFiles) {
                    if (file.exists()) {
                        FileDirUtil.delete(file);
                    }
                }
            }
        });
    }

    /**
     * Called whenever a new state is saved, since a fresh edit leaves the redo states unreachable.
     */
    private void clearRedoFiles() {
        if (redoStack.size() == 0) return;
        List<File> cleanFiles = new ArrayList<>();
        for (String path : redoStack) {
            cleanFiles.add(new File(path));
        }
        redoStack.clear();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : cleanFiles) {
                    if (file.exists()) {
                        FileDirUtil.delete(file);
                    }
                }
            }
        });
    }

    public static DrawHistory getInstance() {
        if (instance == null) {
            synchronized (DrawHistory.class) {
                if (instance == null) {
                    instance = new DrawHistory();
                }
            }
        }
        return instance;
    }

    private String createCachePath() {
        // The stack size is appended so two saves in the same millisecond still get distinct
        // names, e.g. sizes 3 and 4 end in _3.tmp and _4.tmp.
        String fileName = "draw_" + System.currentTimeMillis() + "_" + undoStack.size() + ".tmp";
        return CacheDirs.getDirPath("Draw").concat(File.separator).concat(fileName);
    }

    /**
     * Empties both stacks without deleting their files one by one; the whole Draw cache directory
     * is removed in the background instead, and the listener is dropped so no further updates
     * reach it.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        setListener(null);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileDirUtil.delete(new File(CacheDirs.getDirPath("Draw")));
            }
        });
    }

    /**
     * Unlike clear, deletes each tracked file, keeps the listener and reports the now empty
     * stacks.
     */
    public void cleanUp() {
        clearRedoFiles();
        clearUndoFiles();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
    }

    public synchronized void saveState(Bitmap bitmap) {
        // The copy is what gets written, so strokes later drawn into the caller's bitmap cannot
        // change this snapshot before the background write runs.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        String path = createCachePath();
        undoStack.push(path);
        clearRedoFiles();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BitmapFiles.save(copy, path);
            }
        });
    }


    public String redo() {
        // Callers must check the redo size first, because Stack.pop throws EmptyStackException on
        // an empty stack; the returned path is the state just restored.
        String redoPath = redoStack.pop();
        undoStack.push(redoPath);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return redoPath;
    }

    public void setListener(DrawHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the current state onto the redo stack and returns the path of the state beneath it, or
     * null when none is left, meaning the layer has no strokes; an empty undo stack makes pop
     * throw.
     */
    public String undo() {
        String undoPath = undoStack.pop();
        redoStack.push(undoPath);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        if (undoStack.size() == 0) return null;
        return undoStack.peek();
    }

    public interface DrawHistoryListener {
        void onStackChanged(int undoSize, int redoSize);
    }
}
