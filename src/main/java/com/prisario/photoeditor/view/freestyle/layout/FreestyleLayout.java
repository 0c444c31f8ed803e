/*
 * Holds one parsed layout from FreestyleLayoutHelper: a thumbnail name and the list of photo
 * locations. The list is stored and returned as given, not copied, and its size is the photo count
 * the helper matches on. Location values are used as they come, with no range checks.
 */
package com.prisario.photoeditor.view.freestyle.layout;

import java.util.List;

/**
 * A free-style arrangement for a number of photos: one Location per photo, and the thumbnail file
 * (under CacheDirs.ROOT) shown for it in the layout list.
 */
public class FreestyleLayout {
    private final String thumb;
    private final List<Location> location;

    public FreestyleLayout(String thumb, List<Location> location) {
        this.thumb = thumb;
        // Not copied, so later changes to the passed list show up here.
        this.location = location;
    }

    public String getThumb() {
        return thumb;
    }

    public List<Location> getLocation() {
        return location;
    }

    /**
     * Where one photo goes: width and height are the fractions of the view width and height at
     * which its centre sits, scale is applied over the fit-to-view scale, rotate is in degrees.
     */
    public static class Location {
        /**
         * Worked example: width 0.25 and height 0.5 on a 1000 x 800 view put the photo's centre at
         * (250, 400).
         */
        private final float width;
        private final float height;
        private final float scale;
        private final float rotate;

        public Location(float width, float height, float scale, float rotate) {
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.rotate = rotate;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getScale() {
            return scale;
        }

        public float getRotate() {
            return rotate;
        }
    }
}
