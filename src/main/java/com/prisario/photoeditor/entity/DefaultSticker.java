/*
 * One entry of the sticker grid, built only through title() or sticker(), so a title row never has
 * a path and a sticker row never has a title.
 */
package com.prisario.photoeditor.entity;

/**
 * One row of the sticker grid: a group title (type 0) or a sticker picture (type 1) at path.
 */
public class DefaultSticker {
    /**
     * Only ever 0 or 1, because the constructor is private and only the two factories call it.
     */
    private final int type;
    private final String title;
    private final String path;

    private DefaultSticker(int type, String title, String path) {
        this.type = type;
        this.title = title;
        this.path = path;
    }

    public static DefaultSticker title(String title) {
        return new DefaultSticker(0, title, null);
    }

    public static DefaultSticker sticker(String path) {
        return new DefaultSticker(1, null, path);
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
