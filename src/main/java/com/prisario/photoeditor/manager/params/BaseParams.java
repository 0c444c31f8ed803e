/*
 * Base of every editor screen's params, carried through an Intent as a Parcelable. T is the
 * concrete subclass itself, so self() lets the shared setters return that type and chain with the
 * subclass's own setters. Subclasses call super(in) and super.writeToParcel first and then append
 * their own fields, so the parcel holds the base fields ahead of theirs.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IGoHomeDelegate;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What every editor screen is started with: the photos, the folder to save into (null: the
 * default output folder), a title for the share screen, and the delegates told about a save,
 * the share step and the way home. The setters return this so that calls chain.
 */
public abstract class BaseParams<T extends BaseParams<T>> implements Parcelable {
    /** The intent extra under which a screen receives its params. */
    public static final String EXTRA_PARAMS = "extra_params";

    private List<Photo> photos;
    private String savePath;
    private String title;
    private IPhotoSaveListener saveListener;
    private IGoShareDelegate shareDelegate;
    private IGoHomeDelegate goHomeDelegate;

    protected BaseParams() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later field. A null photo list comes back null.
     */
    protected BaseParams(Parcel in) {
        photos = in.createTypedArrayList(Photo.CREATOR);
        savePath = in.readString();
        title = in.readString();
        // The loader is the runtime subclass's, and it finds the listener and delegate classes
        // when they are read back.
        saveListener = in.readParcelable(getClass().getClassLoader());
        shareDelegate = in.readParcelable(getClass().getClassLoader());
        goHomeDelegate = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
        dest.writeString(savePath);
        dest.writeString(title);
        dest.writeParcelable(saveListener, flags);
        dest.writeParcelable(shareDelegate, flags);
        dest.writeParcelable(goHomeDelegate, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        // The unchecked cast holds only when a subclass names itself as T, as CollageParams does;
        // otherwise a chained call fails with ClassCastException where its result is used.
        return (T) this;
    }

    public T setPhotos(List<Photo> photos) {
        // Copies the list, so later changes to the caller's list do not reach the params;
        // getPhotos hands out this stored copy itself.
        this.photos = photos == null ? null : new ArrayList<>(photos);
        return self();
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public T setSavePath(String savePath) {
        this.savePath = savePath;
        return self();
    }

    public String getSavePath() {
        return savePath;
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public String getTitle() {
        return title;
    }

    public T setSaveListener(IPhotoSaveListener saveListener) {
        this.saveListener = saveListener;
        return self();
    }

    public IPhotoSaveListener getSaveListener() {
        return saveListener;
    }

    public T setGoShareDelegate(IGoShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
        return self();
    }

    public IGoShareDelegate getShareDelegate() {
        return shareDelegate;
    }

    public T setGoHomeDelegate(IGoHomeDelegate goHomeDelegate) {
        this.goHomeDelegate = goHomeDelegate;
        return self();
    }

    public IGoHomeDelegate getGoHomeDelegate() {
        return goHomeDelegate;
    }
}
