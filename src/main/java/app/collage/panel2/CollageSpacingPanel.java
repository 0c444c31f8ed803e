/*
 * Page with three seek bars, for padding, the space between cells and corner radius, which drive
 * the CollageView live and save each final value to AppConfig. Every bar follows the same pattern.
 * The collage is flagged as adjusting for the length of a drag, user moves apply the value at
 * once, and the value is saved only when the drag ends. refresh shows or hides the controls group
 * depending on whether the current template supports spacing.
 */
package app.collage.panel2;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import app.res.LayoutIds;
import app.res.ResourceIds;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.util.CollageTemplateUtil;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;

public class CollageSpacingPanel extends BasePanel2 {
	private CollageActivity activity;
	private CollageView collageView;
	private SeekBar paddingSeekBar;
	private TextView paddingValue;
	private Group group;
	private SeekBar radiusSeekBar;
	private SeekBar spaceSeekBar;
	private TextView radiusValue;
	private TextView spaceValue;

	public CollageSpacingPanel(CollageActivity activity, CollageView collageView) {
		super(activity);
		this.activity = activity;
		this.collageView = collageView;
		initView();
		// refresh needs group, so it runs after initView.
		refresh();
	}

	private void initView() {
		this.contentView = activity.getLayoutInflater().inflate(LayoutIds.layout_collage_spacing, null);
		this.group = this.contentView.findViewById(ResourceIds.spacing_group);

		this.paddingSeekBar = this.contentView.findViewById(ResourceIds.padding_seek_bar);
		this.spaceSeekBar = this.contentView.findViewById(ResourceIds.space_seek_bar);
		this.radiusSeekBar = this.contentView.findViewById(ResourceIds.radius_seek_bar);

		this.paddingValue = this.contentView.findViewById(ResourceIds.padding_value);
		this.spaceValue = this.contentView.findViewById(ResourceIds.space_value);
		this.radiusValue = this.contentView.findViewById(ResourceIds.radius_value);

		this.paddingSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Adjusting stays true from touch down until release, so it brackets every live
				// setPadding call of the drag.
				CollageSpacingPanel.this.collageView.setAdjusting(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CollageSpacingPanel.this.collageView.setAdjusting(false);
				// The value is saved once per drag, on release, rather than on every move.
				AppConfig.getInstance().setCollagePadding(seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				CollageSpacingPanel.this.paddingValue.setText(String.valueOf(progress));
				// Changes not flagged as coming from the user only update the label and leave the
				// collage as it is.
				if (fromUser) {
					CollageSpacingPanel.this.collageView.setPadding(progress);
				}
			}
		});
		// The listener is attached first, so any change callback from this call also reaches the
		// label.
		this.paddingSeekBar.setProgress(AppConfig.getInstance().getCollagePadding());
		this.spaceSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				CollageSpacingPanel.this.collageView.setAdjusting(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CollageSpacingPanel.this.collageView.setAdjusting(false);
				AppConfig.getInstance().setCollageSpace(seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				CollageSpacingPanel.this.spaceValue.setText(String.valueOf(progress));
				if (fromUser) {
					CollageSpacingPanel.this.collageView.setSpace(progress);
				}
			}
		});
		this.spaceSeekBar.setProgress(AppConfig.getInstance().getCollageSpace());
		this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				CollageSpacingPanel.this.collageView.setAdjusting(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CollageSpacingPanel.this.collageView.setAdjusting(false);
				AppConfig.getInstance().setCollageRadius(seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				CollageSpacingPanel.this.radiusValue.setText(String.valueOf(progress));
				if (fromUser) {
					CollageSpacingPanel.this.collageView.setRadius(progress);
				}
			}
		});
		this.radiusSeekBar.setProgress(AppConfig.getInstance().getCollageRadius());
	}

	@Override
	public void refresh() {
		// Visibility is recomputed from the template on each call, so refresh must run after the
		// template changes; CollageMainPanel does this through refreshPanels.
		this.group.setVisibility(CollageTemplateUtil.supportsSpacing(this.collageView.getTemplate()) ? View.VISIBLE : View.GONE);
	}
}
