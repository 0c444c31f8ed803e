/*
 * Keeps the ordered list of selected recordings and an edit-mode flag, and reports count and mode
 * changes to one optional listener. Equality and hashing of RecorderFile decide what counts as the
 * same file.
 */
package com.android.recorder.capture;

import com.android.recorder.model.entity.RecorderFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 保留已选录屏的会话管理器。
 * 传递用户选择的文件和编辑模式状态。
 */
public class RecordingList {

    private boolean editMode;
    private List<RecorderFile> files = new ArrayList<>();
    private SelectionListener listener;

    private void notifyCountChanged() {
        if(listener != null) {
            listener.onCountChanged(files.size());
        }
    }

    /**
     * Keeps a's order and drops anything equal to an element of b. The HashSet makes each lookup
     * constant-time instead of a list scan.
     */
    private List<RecorderFile> difference(List<RecorderFile> a, List<RecorderFile> b) {
        List<RecorderFile> difference = new LinkedList<>(); // 有序链表
        Set<RecorderFile> bSet = new HashSet<>(b); // 效率很高
        for (RecorderFile file : a) {
            if (!bSet.contains(file)) {
                difference.add(file);
            }
        }
        return difference; // a 与 b 的差集
    }

    public void setFileSelected(RecorderFile file, boolean selected) {
        // Removing first means a file is never held twice; reselecting it moves it to the end.
        files.remove(file);
        if (selected) {
            files.add(file);
        }
        notifyCountChanged();
    }

    public void updateFiles(List<RecorderFile> newFiles, boolean updateOldFiles) {
        // Example: with [A,B,C] selected and new [B,D], true gives [A,C,B,D] and false gives
        // [A,C]. True adds D even though it was never selected.
        files = difference(files, newFiles);
        if(updateOldFiles) files.addAll(newFiles);
        notifyCountChanged();
    }

    public void clearFiles() {
        files.clear();
        notifyCountChanged();
    }

    public List<RecorderFile> getFiles() {
        // Returns the live list, not a copy.
        return files;
    }

    public boolean getEditMode() {
        return editMode; // 内建状态布尔值
    }

    public boolean containsFile(RecorderFile file) {
        return file != null && files.contains(file);
    }

    public boolean containsAllFiles(List<RecorderFile> newFiles) {
        return newFiles != null && new HashSet<>(files).containsAll(newFiles);
    }

    public void retainFiles(List<RecorderFile> outsideFiles) {
        List<RecorderFile> remainedFiles = new ArrayList<>();
        for (RecorderFile file : files) {
            // Keeps the selection order; indexOf scans outsideFiles linearly for each selected
            // file.
            if (outsideFiles.indexOf(file) != -1) remainedFiles.add(file);
        }
        replaceFiles(remainedFiles);
    }

    // 用新列表完全替换已选文件
    public void replaceFiles(List<RecorderFile> outsideFiles) {
        files.clear();
        files.addAll(outsideFiles);
        notifyCountChanged();
    }

    public void setEditMode(boolean editable) {
        this.editMode = editable;
        // Leaving edit mode clears the selection without firing onCountChanged; only
        // onEditModeChanged is called.
        if(!editable) files.clear();
        if(listener != null) listener.onEditModeChanged(editable);
    }

    public interface SelectionListener {

        void onEditModeChanged(boolean isEditable);

        void onCountChanged(int count);
    }
}
