/*
 * Builds a horizontal list of the collage aspect ratios whose width is positive. The list asks the
 * activity whether each ratio is the current one, by equals, and passes a tapped ratio to the
 * activity's setRatio. The view is stored in the inherited contentView field.
 */
package app.collage.panel2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.utils.RatioUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.RatioAdapter;

public class RatioPanel extends BasePanel2 {
    private CollageActivity activity;

    public RatioPanel(CollageActivity activity) {
        super(activity);
        this.activity = activity;
        setupRatioList();
    }

    private void setupRatioList() {
        // Inflated into contentView, which the base class uses as the panel's content.
        this.contentView = this.activity.getLayoutInflater().inflate(LayoutIds.layout_ratio_menu, null);
        RecyclerView ratioList = (RecyclerView) this.contentView.findViewById(ResourceIds.ratio_recycler);
        // Orientation 0 is horizontal, so the ratios scroll sideways.
        ratioList.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        ratioList.setAdapter(new RatioAdapter(this.activity, RatioUtils.getRatiosWithPositiveWidth(this.activity), new RatioAdapter.RatioListener() {
            @Override
            public boolean isSelected(RatioEntity ratio) {
                return RatioPanel.this.activity.getRatio().equals(ratio);
            }

            @Override
            public void onSelect(RatioEntity ratio) {
                RatioPanel.this.activity.setRatio(ratio);
            }
        }));
    }
}
