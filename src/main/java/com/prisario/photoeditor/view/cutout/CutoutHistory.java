/*
 * Keeps a process-wide undo/redo history of cutout edits as paths to snapshot files in the
 * "Cutout" cache directory. push copies the bitmap, records a new path on the undo stack, drops
 * every redo entry and writes the copy on a background executor. undo and redo only move paths
 * between the two stacks and return a path for the caller to load. Each change reports both stack
 * sizes to the one registered listener.
 */
package com.prisario.photoeditor.view.cutout;

import android.graphics.Bitmap;

import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.CacheDirs;
import com.lb.library.FileDirUtil;
import com.lb.library.thread.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CutoutHistory {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile CutoutHistory instance;

    private Stack<String> undoStack;
    private Stack<String> redoStack;

    private HistoryListener listener;

    public static CutoutHistory getInstance() {
        if (instance == null) {
            synchronized (CutoutHistory.class) {
                if (instance == null) {
                    instance = new CutoutHistory();
                }
            }
        }
        return instance;
    }

    private CutoutHistory() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    private String newFilePath() {
        // The undo-stack size is read before the push, so two pushes in the same millisecond still
        // differ, e.g. "_3" then "_4".
        String fileName = "cutout_" + System.currentTimeMillis() + "_" + undoStack.size() + ".tmp";
        return CacheDirs.getDirPath("Cutout").concat(File.separator).concat(fileName);
    }

    private void deleteRedoFiles() {
        if (redoStack.size() == 0) {
            return;
        }
        // Paths are copied out before the stack is cleared, because the deleting task runs later
        // and would otherwise find an empty stack.
        final List<File> fileList = new ArrayList<>();
        for (String path : redoStack) {
            fileList.add(new File(path));
        }
        redoStack.clear();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : fileList) {
                    if (file.exists()) {
                        FileDirUtil.delete(file);
                    }
                }
            }
        });
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
        setListener(null);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileDirUtil.delete(new File(CacheDirs.getDirPath("Cutout")));
            }
        });
    }

    public synchronized void push(final Bitmap bitmap) {
        // The copy is taken on the calling thread so drawing into the caller's bitmap afterwards
        // cannot alter the snapshot written in the background.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final String path = newFilePath();
        undoStack.push(path);
        deleteRedoFiles();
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
        // Stack.pop throws EmptyStackException on an empty stack, so callers must only redo when
        // the listener reported redoSize > 0.
        String path = redoStack.pop();
        undoStack.push(path);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return path;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the snapshot now on top, which is the state to show, or null meaning the original
     * image. Example: undo [a, b] returns a and leaves redo [b].
     */
    public String undo() {
        String path = undoStack.pop();
        redoStack.push(path);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        if (undoStack.size() == 0) {
            return null;
        }
        return undoStack.peek();
    }

    public interface HistoryListener {

        void onStackChanged(int undoSize, int redoSize);
    }
}
