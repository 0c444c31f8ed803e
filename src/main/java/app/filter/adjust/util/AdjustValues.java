/*
 * Reads and writes slider values the same way for any Filter. AdjustItems use their own progress
 * and default, and every other filter uses its intensity. AdjustableFilter supplies its own
 * default, and other filters default to 100.
 */
package app.filter.adjust.util;

import app.photo.editor.filter.adjust.group.AdjustItem;
import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;

/**
 * The slider values of the adjust items as the panels read and write them: progress 0..100,
 * shown as -50..50 for a double-sided item and 0..100 otherwise. Effects (AdjustableFilter) use
 * their progress; other filters their intensity.
 */
public final class AdjustValues {

    private AdjustValues() {
    }

    public static int getProgress(Filter filter) {
        if (filter instanceof AdjustItem) {
            return ((AdjustItem) filter).getProgress();
        }
        // Also covers AdjustableFilter, whose progress is its intensity.
        return filter.getIntensity();
    }

    public static void setProgress(Filter filter, int progress) {
        if (filter instanceof AdjustItem) {
            ((AdjustItem) filter).setProgress(progress);
        } else {
            // For a plain Filter this only stores the value, since Filter.onIntensityChanged does
            // nothing; subclasses that override it pass the value on to their GPU filters.
            filter.setIntensity(progress);
        }
    }

    public static int getDefaultProgress(Filter filter) {
        if (filter instanceof AdjustItem) {
            return ((AdjustItem) filter).getDefaultProgress();
        }
        if (filter instanceof AdjustableFilter) {
            return ((AdjustableFilter) filter).getDefaultProgress();
        }
        // 100 is the intensity every Filter starts with.
        return 100;
    }

    public static boolean isDoubleOri(Filter filter) {
        // Only AdjustItems can be double-sided; every other filter is shown as 0..100.
        return filter instanceof AdjustItem && ((AdjustItem) filter).isDoubleSided();
    }

    public static boolean isDefault(Filter filter) {
        if (filter instanceof AdjustItem) {
            return ((AdjustItem) filter).isDefault();
        }
        // For other filters the default is whatever getDefaultProgress picks, so a plain filter at
        // intensity 100 counts as default.
        return getProgress(filter) == getDefaultProgress(filter);
    }

    /**
     * The text of a progress: double-sided values count from the middle (0..100 becomes
     * -50..50).
     */
    public static String formatProgress(int progress, boolean doubleOri) {
        // Progress 30 reads "-20" when double-sided and "30" otherwise; 50 on a double-sided item
        // reads "0".
        return String.valueOf(doubleOri ? progress - 50 : progress);
    }
}
