/*
 * Named group of RecorderFile items that can travel through a Parcel. The name is written first
 * and then the list as typed entries, and the Parcel constructor reads them back in that order.
 */
package com.android.recorder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageGroupEntity implements Parcelable {

    public static final Creator<ImageGroupEntity> CREATOR = new Creator<ImageGroupEntity>() {
        @Override
        public ImageGroupEntity createFromParcel(Parcel in) {
            return new ImageGroupEntity(in);
        }

        @Override
        public ImageGroupEntity[] newArray(int size) {
            return new ImageGroupEntity[size];
        }
    };
    private String name;  //groupName
    /**
     * Starts empty. getFiles returns this live list, so callers fill the group through it.
     */
    private List<RecorderFile> files = new ArrayList<>();


    public ImageGroupEntity() {
    }

    protected ImageGroupEntity(Parcel in) {
        name = in.readString();
        // Replaces the initial list with one rebuilt element by element through
        // RecorderFile.CREATOR.
        files = in.createTypedArrayList(RecorderFile.CREATOR);
    }


    public List<RecorderFile> getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(files);
    }
}
