/*
 * Carries the picker's follow-up settings (font, frame, template, group type, text, file path,
 * group path) as a Parcelable, so they are kept when the listener is parceled. When photos are
 * confirmed, onPhotosSelected uses either those settings or the mode to choose which MediaManager
 * screen to start: the editor (request code 17), collage (18), freestyle (19), stitch (20) or
 * multi-fit (21). In one mode it instead returns a single photo to the caller. Every launched
 * screen gets a new PhotoSaveListener, GoShareDelegate and GoHomeDelegate, so saving, sharing and
 * going home behave the same across tools.
 */
package com.android.recorder.model.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.GoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSelectListener;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.view.collage.template.Template;

import java.util.List;

public class PhotoSelectListener implements IPhotoSelectListener {
    private FontEntity font;
    private FrameBean.Frame frame;
    private Template template;
    /**
     * Set through setGroupType. In mode -1, the value 2 together with non-empty text sends the
     * photo to the editor instead of the collage.
     */
    private int type;
    private String text;
    /**
     * When non-empty, this takes precedence over every other stored field in mode -1 and opens the
     * editor on this path.
     */
    private String filePath;
    private String groupPath;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in the
        // same order. Adding or reordering a field in only one place shifts every later value.
        dest.writeParcelable(font, flags);
        dest.writeParcelable(frame, flags);
        dest.writeParcelable(template, flags);
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeString(filePath);
        dest.writeString(groupPath);
    }

    public PhotoSelectListener() {
    }

    public void setFont(FontEntity font) {
        this.font = font;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    /**
     * The collage's mode for a resource group (0 background, 1 sticker).
     */
    public void setGroupType(int groupType) {
        this.type = groupType;
    }

    /**
     * The resource group the collage opens with.
     */
    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    protected PhotoSelectListener(Parcel in) {
        // Each readParcelable gets the matching class's loader so the stored entity can be
        // recreated; an entity left unset was written as null and reads back as null.
        this.font = in.readParcelable(FontEntity.class.getClassLoader());
        this.frame = in.readParcelable(FrameBean.Frame.class.getClassLoader());
        this.template = in.readParcelable(Template.class.getClassLoader());
        this.type = in.readInt();
        this.text = in.readString();
        this.filePath = in.readString();
        this.groupPath = in.readString();
    }

    public static final Parcelable.Creator<PhotoSelectListener> CREATOR = new Parcelable.Creator<PhotoSelectListener>() {
        @Override
        public PhotoSelectListener createFromParcel(Parcel source) {
            return new PhotoSelectListener(source);
        }

        @Override
        public PhotoSelectListener[] newArray(int size) {
            return new PhotoSelectListener[size];
        }
    };

    /**
     * Nothing happens unless pickerShowing is true. With mode -1 the stored fields
     * choose the screen; other values choose a tool directly. Unlisted values do nothing.
     */
    @Override
    public void onPhotosSelected(PhotoSelectActivity activity, boolean pickerShowing, int mode, List<Photo> photos) {
        // Nothing is launched while the picker is not showing, whatever the mode.
        if (!pickerShowing) {
            return;
        }
        // Mode -1 checks the stored fields in order: the file path first, then text with type 2,
        // otherwise the collage. Example: an empty filePath, text "Hi" and type 1 fail both
        // checks, so the collage opens with the text, type 1, font, frame, template and group
        // path.
        if (mode == -1) {
            if (!TextUtils.isEmpty(filePath)) {
                // Only the first photo is edited, so the list must hold at least one photo.
                EditorParams params =
                        new EditorParams().setPhotoPath(photos.get(0).getData())
                                .setFilePath(filePath)
                                .setSaveListener(new PhotoSaveListener())
                                .setGoShareDelegate(new GoShareDelegate());
                MediaManager.startEditor(activity, 17, params.setGoHomeDelegate(new GoHomeDelegate()));
            } else if (!TextUtils.isEmpty(text) && type == 2) {
                EditorParams params =
                        new EditorParams().setPhotoPath(photos.get(0).getData())
                                .setType(type)
                                .setText(this.text)
                                .setSaveListener(new PhotoSaveListener())
                                .setGoShareDelegate(new GoShareDelegate());
                MediaManager.startEditor(activity, 17, params.setGoHomeDelegate(new GoHomeDelegate()));
            } else {
                CollageParams collageParams =
                        new CollageParams().setPhotos(photos)
                                .setFont(font).setFrame(frame).setTemplate(template)
                                .setType(type).setText(text).setGroupPath(groupPath)
                                .setSaveListener(new PhotoSaveListener())
                                .setGoShareDelegate(new GoShareDelegate());
                MediaManager.startCollage(activity, 18, collageParams.setGoHomeDelegate(new GoHomeDelegate()));
            }
            // Returning here keeps the mode checks below from running for -1.
            return;
        }

        // Modes 0 to 4 pick a tool directly and ignore every stored field: 0 is the editor, 1 the
        // collage, 2 freestyle, 3 stitch and 4 multi-fit.
        if (mode == 0) {
            EditorParams params =
                    new EditorParams().setPhotoPath(photos.get(0).getData())
                            .setSaveListener(new PhotoSaveListener())
                            .setGoShareDelegate(new GoShareDelegate());
            MediaManager.startEditor(activity, 17, params.setGoHomeDelegate(new GoHomeDelegate()));
        } else if (mode == 1) {
            // Unlike the mode -1 collage, only the photos are passed, so the collage opens without
            // a preset font, frame, template, text or group.
            CollageParams collageParams =
                    new CollageParams().setPhotos(photos)
                            .setSaveListener(new PhotoSaveListener())
                            .setGoShareDelegate(new GoShareDelegate());
            MediaManager.startCollage(activity, 18, collageParams.setGoHomeDelegate(new GoHomeDelegate()));
        } else if (mode == 4) {
            MultiFitParams params =
                    new MultiFitParams().setPhotos(photos)
                            .setSaveListener(new PhotoSaveListener())
                            .setGoShareDelegate(new GoShareDelegate())
                            .setGoHomeDelegate(new GoHomeDelegate());
            MediaManager.startMultiFit(activity, 21, params);
        } else if (mode == 3) {
            StitchParams params =
                    new StitchParams().setPhotos(photos)
                            .setSaveListener(new PhotoSaveListener())
                            .setGoShareDelegate(new GoShareDelegate())
                            .setGoHomeDelegate(new GoHomeDelegate());
            MediaManager.startStitch(activity, 20, params);
        } else if (mode == 2) {
            FreestyleParams params =
                    new FreestyleParams().setPhotos(photos)
                            .setSaveListener(new PhotoSaveListener())
                            .setGoShareDelegate(new GoShareDelegate())
                            .setGoHomeDelegate(new GoHomeDelegate());
            MediaManager.startFreestyle(activity, 19, params);
        } else if (mode == PhotoSelectParams.MODE_PICK_ONE) {
            // Pick-one mode launches nothing. The first photo goes back to the calling activity
            // under the extra "key_selected_photo" with RESULT_OK, and the picker finishes.
            Intent intent = new Intent();
            intent.putExtra("key_selected_photo", photos.get(0));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
