/*
 * Adds the grid collage's own fields after BaseParams' fields in the parcel: font, frame, mode,
 * text, group path, template and output size. Its setters return this, so they chain with the base
 * setters.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.collage.template.Template;

/**
 * Params of the grid collage screen: besides the photos, what to open it with (a font, a frame,
 * a resource group's path) and its mode (type). width and height are the output size the screen
 * settles on.
 */
public class CollageParams extends BaseParams<CollageParams> {
    private FontEntity font;
    private FrameBean.Frame frame;
    private int type;
    private String text;
    private String groupPath;
    private Template template;
    /**
     * Public and set directly, without a setter. They are parceled last, so a value set before
     * start reaches the screen.
     */
    public int width;
    public int height;

    public CollageParams() {
    }

    /**
     * super(in) must come first because the base fields sit at the front of the parcel; the rest
     * follow writeToParcel's order exactly.
     */
    protected CollageParams(Parcel in) {
        super(in);
        // Each parcelable field is read with its own class's loader.
        font = in.readParcelable(FontEntity.class.getClassLoader());
        frame = in.readParcelable(FrameBean.Frame.class.getClassLoader());
        type = in.readInt();
        text = in.readString();
        groupPath = in.readString();
        template = in.readParcelable(Template.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(font, flags);
        dest.writeParcelable(frame, flags);
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeString(groupPath);
        dest.writeParcelable(template, flags);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public CollageParams setFont(FontEntity font) {
        this.font = font;
        return this;
    }

    public FontEntity getFont() {
        return font;
    }

    public CollageParams setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        return this;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    /**
     * The value stored here is the one getMode returns; the names differ but the field is the
     * same.
     */
    public CollageParams setType(int type) {
        this.type = type;
        return this;
    }

    public int getMode() {
        return type;
    }

    public CollageParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public CollageParams setGroupPath(String groupPath) {
        this.groupPath = groupPath;
        return this;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public CollageParams setTemplate(Template template) {
        this.template = template;
        return this;
    }

    public Template getTemplate() {
        return template;
    }

    public static final Creator<CollageParams> CREATOR = new Creator<CollageParams>() {
        @Override
        public CollageParams createFromParcel(Parcel source) {
            return new CollageParams(source);
        }

        @Override
        public CollageParams[] newArray(int size) {
            return new CollageParams[size];
        }
    };
}
