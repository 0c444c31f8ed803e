/*
 * Holds one contrast filter; apply sets its contrast directly to the value it receives, through
 * part 0.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

public class ContrastAdjustItem extends AdjustItem {

    public ContrastAdjustItem() {
        super(true, 0.5f, 1.5f, new GPUImageContrastFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageContrastFilter) getParts().get(0)).setContrast(value);
    }
}
