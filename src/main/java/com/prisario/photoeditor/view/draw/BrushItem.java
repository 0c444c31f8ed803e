/*
 * Gson fills these fields in BrushItemProvider, since they have no setters; they are read only
 * through the getters. Identity rests on unzipPath alone, so a list lookup or set membership
 * matches brushes by folder, whatever their other fields hold.
 */
package com.prisario.photoeditor.view.draw;

import java.util.Objects;

/**
 * A brush texture for the brush pen: built in (its folder under the bundled resources) or
 * downloadable (a zip at downloadUrl, saved to savePath and unpacked to unzipPath). Two items are
 * the same brush when their folders are.
 */
public class BrushItem {
    private String previewPath;
    private String downloadUrl;
    private String savePath;
    private String unzipPath;
    private boolean downloadable;

    public String getPreviewPath() {
        return previewPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BrushItem)) {
            return false;
        }
        // Only unzipPath is compared. Two items whose unzipPath is null count as equal, because
        // Objects.equals(null, null) is true.
        return Objects.equals(unzipPath, ((BrushItem) o).unzipPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the equals and hashCode
        // contract for hash collections.
        return Objects.hashCode(unzipPath);
    }
}
