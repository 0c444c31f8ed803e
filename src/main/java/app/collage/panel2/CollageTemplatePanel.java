/*
 * Page that lists the collage templates for the current photo count in a two-row horizontal grid;
 * tapping one sets it on the CollageView. refresh reloads the list from TemplateHelper only when
 * the activity's photo count differs from the last one seen, then scrolls to the collage's current
 * template. Each holder loads a thumbnail and an optional shape image from the cache root, and
 * tints itself when its template equals the collage's. A tap sets the template and sends a "check"
 * payload to every item, so only the tints are redrawn.
 */
package app.collage.panel2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.CacheDirs;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.lb.library.DimenUtils;

import java.util.List;

public class CollageTemplatePanel extends BasePanel2
{
	private CollageActivity activity;
	private RecyclerView recyclerView;
	private TemplateAdapter adapter;
	private List<Template> templates;
	private CollageView collageView;
	/**
	 * Photo count the current list was loaded for; it starts at 0, so the first refresh loads
	 * templates unless the count is 0.
	 */
	private int lastMode;

	public CollageTemplatePanel(CollageActivity activity, CollageView collageView)
	{
		super(activity);
		this.activity = activity;
		this.collageView = collageView;
		initView();
		refresh();
	}

	private void initView()
	{
		this.contentView = this.activity.getLayoutInflater().inflate(LayoutIds.layout_collage_template, null);
		this.recyclerView = (RecyclerView) this.contentView.findViewById(ResourceIds.template_recycler);

		// Two rows scrolling sideways, with 8dp gaps added by the decoration.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity,2, RecyclerView.HORIZONTAL,false);
		this.recyclerView.setLayoutManager(gridLayoutManager);
		int spacing = DimenUtils.dp2px(this.activity, 8.0f);
		this.recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));

		this.adapter = new TemplateAdapter();
		this.recyclerView.setAdapter(this.adapter);
	}

	class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {
		TemplateAdapter() {
		}

		@Override
		public int getItemCount() {
			// Zero until refresh has loaded templates.
			return CollageTemplatePanel.this.templates == null ? 0 : CollageTemplatePanel.this.templates.size();
		}

		@Override
		public void onBindViewHolder(TemplateHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public void onBindViewHolder(TemplateHolder holder, int position, List<Object> payloads) {
			// An empty payload list means a full bind; any payload, such as "check", only updates
			// the tint.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				holder.updateSelection();
			}
		}

		@Override
		public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TemplateHolder(LayoutInflater.from(CollageTemplatePanel.this.activity).inflate(LayoutIds.item_collage_template, parent, false));
		}

		// Rebinds only the selection state of every item via the "check" payload.
		private void notifySelectionChanged() {
			notifyItemRangeChanged(0, getItemCount(), "check");
		}
	}

	@Override
	public void refresh()
	{
		// The reload is skipped when the photo count is unchanged, so switching between templates
		// of the same count keeps the list and its scroll position.
		if (this.lastMode != this.activity.getPhotoCount()) {
			this.lastMode = this.activity.getPhotoCount();
			this.templates = TemplateHelper.get().getTemplates(this.lastMode);
			this.adapter.notifyDataSetChanged();
			// indexOf gives -1 when the current template is not in the new list.
			this.recyclerView.scrollToPosition(this.templates.indexOf(this.collageView.getTemplate()));
		}
	}

	class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView thumbView;
		private Template template;
		private ImageView shapeView;

		public TemplateHolder(View itemView) {
			super(itemView);
			this.thumbView = itemView.findViewById(ResourceIds.template_thumb);
			shapeView = itemView.findViewById(ResourceIds.template_shape);
			itemView.setOnClickListener(this);
		}

		public void bind(int position) {
			this.template = CollageTemplatePanel.this.templates.get(position);
			// Thumbnail and shape paths are relative to CacheDirs.ROOT.
			ImageLoader.loadImage(CollageTemplatePanel.this.activity, CacheDirs.ROOT.concat(this.template.getThumbPath()), this.thumbView);
			// The shape view is hidden when there is no shape path, so a recycled holder does not
			// keep a previous template's shape.
			if (this.template.getShapePath() != null) {
				this.shapeView.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(CollageTemplatePanel.this.activity, CacheDirs.ROOT.concat(this.template.getShapePath()), this.shapeView, 0);
			} else {
				this.shapeView.setVisibility(View.GONE);
			}
			updateSelection();
		}

		public void updateSelection() {
			// Uses the selected tint when this template equals the collage's template, and -1
			// otherwise.
			this.thumbView.setColorFilter(this.template.equals(CollageTemplatePanel.this.collageView.getTemplate()) ? CollageTemplatePanel.this.activity.getResources().getColor(ColorIds.selected_tint) : -1);
		}

		@Override
		public void onClick(View view) {
			CollageTemplatePanel.this.collageView.setTemplate(this.template);
			// The tint of every item is redrawn, because the holder of the previous selection is
			// not tracked.
			CollageTemplatePanel.this.adapter.notifySelectionChanged();
		}
	}
}
