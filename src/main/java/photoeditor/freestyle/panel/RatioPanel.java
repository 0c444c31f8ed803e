/*
 * Builds a horizontal list of the activity's aspect ratios for the ratio tab. The activity owns
 * the ratio state: it decides which entry is highlighted, and a tap applies the chosen ratio
 * through the activity.
 */
package photoeditor.freestyle.panel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.utils.RatioUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.RatioAdapter;

public class RatioPanel extends BasePanel2 {
    private FreestyleActivity activity;

    public RatioPanel(FreestyleActivity activity) {
        super(activity);
        this.activity = activity;
        initRatioList();
    }

    private void initRatioList() {
        this.contentView = activity.getLayoutInflater().inflate(LayoutIds.panel_ratio, null);
        RecyclerView ratioList = this.contentView.findViewById(ResourceIds.ratio_recycler);
        ratioList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The list is built once from RatioUtils.getRatiosWithNegativeWidth and never reloaded.
        ratioList.setAdapter(new RatioAdapter(activity, RatioUtils.getRatiosWithNegativeWidth(activity), new RatioAdapter.RatioListener() {
            @Override
            public boolean isSelected(RatioEntity ratioEntity) {
                // An entry is highlighted when it equals the activity's current ratio.
                return activity.getCurrentRatio().equals(ratioEntity);
            }

            @Override
            public void onSelect(RatioEntity ratio) {
                activity.applyRatio(ratio);
            }
        }));
    }
}
