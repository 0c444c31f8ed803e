/*
 * Maps the resource list JSON into three lists of groups: backgrounds, stickers and decorations.
 * Each GroupBean carries its display data and a list of DataListBean files. Both nested types are
 * Parcelable, so a group can be passed to another screen together with its files. The lists have
 * no setters and are filled only from the JSON.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's resource list (config/resource_editor_lib.json): groups of backgrounds, stickers
 * and decorations. Field names are the JSON's.
 */
public class ResourceBean {
    /**
     * Null when the JSON has no such key; unlike getDataList, these getters do not replace null
     * with an empty list.
     */
    private List<GroupBean> backgrounds;
    private List<GroupBean> stickers;
    private List<GroupBean> decorates;

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers;
    }

    public List<GroupBean> getDecorates() {
        return decorates;
    }

    /**
     * One group: its name, cover and preview images (light and dark), its files, and flags.
     */
    public static class GroupBean implements Parcelable {
        /**
         * Snake-case field names match the JSON keys, so the JSON can be mapped onto them by field
         * name.
         */
        private String group_name;
        private String group_bg_url;
        private String preview_bg_url;
        private String preview_d_bg_url;
        private int light;
        private int newTag;
        private float previewRatio;
        private String totalSize;
        private long uploadTime;
        private List<DataListBean> dataList;

        public GroupBean() {
        }

        /**
         * Reads in the same order writeToParcel writes, ending with the file list, which is
         * rebuilt through DataListBean.CREATOR.
         */
        protected GroupBean(Parcel in) {
            group_name = in.readString();
            group_bg_url = in.readString();
            preview_bg_url = in.readString();
            preview_d_bg_url = in.readString();
            light = in.readInt();
            newTag = in.readInt();
            previewRatio = in.readFloat();
            totalSize = in.readString();
            uploadTime = in.readLong();
            // createTypedArrayList returns a new ArrayList built from the entries that
            // writeTypedList wrote.
            dataList = in.createTypedArrayList(DataListBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(group_name);
            dest.writeString(group_bg_url);
            dest.writeString(preview_bg_url);
            dest.writeString(preview_d_bg_url);
            dest.writeInt(light);
            dest.writeInt(newTag);
            dest.writeFloat(previewRatio);
            dest.writeString(totalSize);
            dest.writeLong(uploadTime);
            // writeTypedList writes each file through its own writeToParcel, so DataListBean must
            // keep its field order in step with its reader.
            dest.writeTypedList(dataList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
            @Override
            public GroupBean createFromParcel(Parcel in) {
                return new GroupBean(in);
            }

            @Override
            public GroupBean[] newArray(int size) {
                return new GroupBean[size];
            }
        };

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public String getPreview_bg_url() {
            return preview_bg_url;
        }

        public String getPreview_d_bg_url() {
            return preview_d_bg_url;
        }

        public int getLight() {
            return light;
        }

        public int getNewTag() {
            return newTag;
        }

        public float getPreviewRatio() {
            return previewRatio;
        }

        public String getTotalSize() {
            return totalSize;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        /**
         * Gives a fresh empty list when none was loaded, so callers can loop without a null check;
         * anything added to that list is not kept.
         */
        public List<DataListBean> getDataList() {
            return dataList == null ? new ArrayList<DataListBean>() : dataList;
        }

        /**
         * One file of a group, by its path on the resource server.
         */
        public static class DataListBean implements Parcelable {
            private String url;

            public DataListBean() {
            }

            /**
             * Reads the single url that writeToParcel writes.
             */
            protected DataListBean(Parcel in) {
                url = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<DataListBean> CREATOR = new Creator<DataListBean>() {
                @Override
                public DataListBean createFromParcel(Parcel in) {
                    return new DataListBean(in);
                }

                @Override
                public DataListBean[] newArray(int size) {
                    return new DataListBean[size];
                }
            };

            public String getUrl() {
                return url;
            }
        }
    }
}
