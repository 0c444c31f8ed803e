/*
 * Maps the template list JSON into template types and templates. Template is Parcelable so it can
 * be passed between screens. Its Parcel constructor and writeToParcel copy the fields in one
 * order, with the boolean as an int and the photo slots as a generic list. Templates compare by
 * their remote name, and only the three paths can be changed after loading.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The shop's template list (config/template_new_editor_lib.json): the template types (tabs) and
 * the templates. Field names are the JSON's.
 */
public class TemplateBean {
    private List<Type> types;
    private List<Template> templates;

    public List<Type> getTypes() {
        return types;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    /**
     * Unlike Template, this class does not override equals, so two instances with the same name
     * are different objects in a list lookup.
     */
    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * One template: its remote name and preview, its type, whether it is featured, its photo
     * slots, its size, and where it is downloaded from, saved to and unzipped to. Templates are
     * equal when their remote names are.
     */
    public static class Template implements Parcelable {
        private String template;
        private String preview;
        private String type;
        private boolean hot;
        /**
         * Kept as plain Objects because its entries are parcelled generically with writeList and
         * readList.
         */
        private List<Object> location;
        private int width;
        private int height;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        public Template() {
        }

        /**
         * The read order mirrors writeToParcel field by field; a change on one side must be made
         * on the other.
         */
        protected Template(Parcel in) {
            template = in.readString();
            preview = in.readString();
            type = in.readString();
            // Stored as 1 or 0 in the Parcel; any non-zero value reads back as true.
            hot = in.readInt() != 0;
            location = new ArrayList<>();
            // readList fills the fresh list created just above and uses this class's loader to
            // resolve entry types.
            in.readList(location, Template.class.getClassLoader());
            width = in.readInt();
            height = in.readInt();
            downloadPath = in.readString();
            savePath = in.readString();
            unzipPath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(template);
            dest.writeString(preview);
            dest.writeString(type);
            dest.writeInt(hot ? 1 : 0);
            dest.writeList(location);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Template> CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel in) {
                return new Template(in);
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
            }
        };

        public String getTemplate() {
            return template;
        }

        public String getPreview() {
            return preview;
        }

        public String getType() {
            return type;
        }

        public boolean isHot() {
            return hot;
        }

        public List<Object> getLocation() {
            return location;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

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

        @Override
        public boolean equals(Object o) {
            // Matches on the remote template name only, so the same template from two loads counts
            // as one.
            return this == o || (o instanceof Template && Objects.equals(template, ((Template) o).template));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(template);
        }
    }
}
