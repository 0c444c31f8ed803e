package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;

import java.util.List;

/**
 * Told by PhotoSelectActivity which photos the user confirmed. It travels inside
 * PhotoSelectParams, so it is Parcelable.
 */
public interface IPhotoSelectListener extends Parcelable {
    /**
     * @param isSuperPosition true while the picker is still the live screen (not finishing)
     * @param selectApdapter  the picker's mode, as set by PhotoSelectParams.setMode
     */
    void onPhotosSelected(PhotoSelectActivity activity, boolean isSuperPosition, int selectApdapter, List<Photo> photos);
}
