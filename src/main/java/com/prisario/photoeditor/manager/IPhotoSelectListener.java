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
     * @param pickerShowing true while the picker is still the live screen (not finishing)
     * @param mode          the picker's mode, as set by PhotoSelectParams.setMode
     */
    void onPhotosSelected(PhotoSelectActivity activity, boolean pickerShowing, int mode, List<Photo> photos);
}
