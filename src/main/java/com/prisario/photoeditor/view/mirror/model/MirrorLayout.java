/*
 * A mutable data holder for one mirror layout as read from the mirror XML: name, thumbPath and
 * overPath strings, a type code, several integer settings and a float rotate value. The
 * repository's parser fills it through the setters.
 */
package com.prisario.photoeditor.view.mirror.model;

public class MirrorLayout {
    private String name, thumbPath, overPath;
    private int type, four, number, orientation, one, two, three;
    private float rotate;

    public int getFour() {
        return four;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getOne() {
        return one;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Equality and hashCode both use thumbPath alone, so two layouts with the same thumbPath are
     * equal even if every other field differs, and they behave consistently in hash-based
     * collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && MirrorLayout.class == obj.getClass()) {
            MirrorLayout layout = (MirrorLayout) obj;
            // The exact class is compared, so an instance of a subclass is never equal to a
            // MirrorLayout.
            return this.thumbPath.equals(layout.thumbPath);
        }
        return false;
    }

    public String getOverPath() {
        return overPath;
    }

    public float getRotate() {
        return rotate;
    }

    public int getThree() {
        return three;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals, since both depend on thumbPath alone.
        return this.thumbPath.hashCode();
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getTwo() {
        return two;
    }

    public int getType() {
        return type;
    }

    public void setFour(int four) {
        this.four = four;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOne(int one) {
        this.one = one;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOverPath(String overPath) {
        this.overPath = overPath;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setThree(int three) {
        this.three = three;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setTwo(int two) {
        this.two = two;
    }

    public void setType(int type) {
        this.type = type;
    }
}
