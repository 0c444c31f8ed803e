/*
 * Maps the frame list JSON into a list of frame types and a list of frames. There are no setters
 * for the lists, so they stay null when the JSON lacks them. Frame is Parcelable so one frame can
 * be passed between screens, and both Type and Frame compare by their name string, which lets a
 * frame's type be matched to a tab and a frame be found in a list after it was parcelled.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

/**
 * The frame list read from the asset frame.json (see FrameUtils): the frame types (tabs) and the
 * frames, each of one type.
 */
public class FrameBean {
    /**
     * Filled only by whatever builds the object from the JSON; a caller should expect null when
     * the key is missing.
     */
    private List<Type> types;
    private List<Frame> frames;

    public List<Type> getTypes() {
        return types;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    public static class Type {
        private String type;

        public String getType() {
            return type;
        }

        /**
         * Compares by the type string alone, so a Type built from the JSON and one built elsewhere
         * with the same name match in a list lookup.
         */
        @Override
        public boolean equals(Object o) {
            return this == o || (o instanceof Type && Objects.equals(type, ((Type) o).type));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(type);
        }
    }

    /**
     * One frame: its remote name and preview, its type, and where it is downloaded from, saved to
     * and unzipped to. Frames are equal when their remote names are.
     */
    public static class Frame implements Parcelable {
        private String frame;
        private String preview;
        private String type;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        public Frame() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; the two methods must
         * change together.
         */
        protected Frame(Parcel in) {
            frame = in.readString();
            preview = in.readString();
            type = in.readString();
            downloadPath = in.readString();
            savePath = in.readString();
            unzipPath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(frame);
            dest.writeString(preview);
            dest.writeString(type);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };

        public String getFrame() {
            return frame;
        }

        public String getPreview() {
            return preview;
        }

        public String getType() {
            return type;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        /**
         * The three paths are the only mutable fields, set after loading to say where this frame's
         * file comes from and where it lands on the device.
         */
        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public String getUnzipPath() {
            return unzipPath;
        }

        public void setUnzipPath(String unzipPath) {
            this.unzipPath = unzipPath;
        }

        /**
         * Matches on the remote frame name only; two frames with null names are equal.
         */
        @Override
        public boolean equals(Object o) {
            return this == o || (o instanceof Frame && Objects.equals(frame, ((Frame) o).frame));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(frame);
        }
    }
}
