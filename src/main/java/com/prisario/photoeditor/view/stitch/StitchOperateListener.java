package com.prisario.photoeditor.view.stitch;

import com.prisario.photoeditor.entity.StitchPhoto;

/**
 * Told when a photo of the stitch view is selected (the photo) or the selection is cleared (null).
 */
public interface StitchOperateListener {
    void onPhotoOperate(StitchPhoto photo);
}
