/*
 * Describes one cell of the server background grid, either a downloadable image or a divider
 * marking the end of a group. Every field is final and set in the constructor. Equality and
 * hashing use only downloadPath.
 */
package com.prisario.photoeditor.entity;

import java.util.Objects;

/**
 * One downloadable background image of a server group, or a divider row between groups (isLine).
 * A divider counts to the group it ends. Images are equal when their download paths are.
 */
public class ServerImage {
    private final String thumb;
    private final String downloadPath;
    private final String savePath;
    private final String unzipPath;
    /**
     * A divider carries the index of the group it closes, so a divider and the images just before
     * it share this value.
     */
    private final int groupIndex;
    private final boolean line;

    public ServerImage(String thumb, String downloadPath, String savePath, String unzipPath, int groupIndex, boolean line) {
        this.thumb = thumb;
        this.downloadPath = downloadPath;
        this.savePath = savePath;
        this.unzipPath = unzipPath;
        this.groupIndex = groupIndex;
        this.line = line;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public boolean isLine() {
        return line;
    }

    @Override
    public boolean equals(Object o) {
        // Compared only by downloadPath; any two entries whose paths are both null count as equal.
        return this == o || (o instanceof ServerImage && Objects.equals(downloadPath, ((ServerImage) o).downloadPath));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(downloadPath);
    }
}
