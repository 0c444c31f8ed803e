package com.android.recorder.model.listener;

import android.graphics.drawable.Drawable;

import com.android.recorder.media.MediaEntity;

import java.util.List;
import java.util.Map;

/**
 * Lets the picker query the host for item decoration, selection index and selection type, push group
 * updates and report clicks.
 */
public interface ImagePickerCallback {

    void setItemDecor(MediaEntity mediaEntity, int[] padding, Drawable background);

    int indexOfItem(MediaEntity mediaEntity);

    boolean isSelectable();

    void updateGroups(List<String> groups, Map<String, List<MediaEntity>> groupMap, String currentGroup);

    String getSelectionType();

    void onItemClicked(MediaEntity mediaEntity);
}
