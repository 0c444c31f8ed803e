/*
 * Parcelable so it can travel inside BaseParams. MediaManager holds one as the fallback for
 * screens given none.
 */
package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

/**
 * Told the paths of images an editor has just saved.
 */
public interface IPhotoSaveListener extends Parcelable {
    void onPhotosSaved(List<String> paths);
}
