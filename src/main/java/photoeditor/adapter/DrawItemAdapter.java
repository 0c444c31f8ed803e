/*
 * Shows brush items, some bundled and some fetched from a server, and decides for each which icon
 * to show, whether a progress view appears and whether a tap may select it. Downloadable items
 * move through DownloadManager states: bind picks a preview or the unpacked icon, updateSelection
 * mirrors the state and registers the holder for callbacks, onClick starts a download or gates
 * selection, and the callbacks update progress and unzip once the download reports success.
 * Selection is held by the listener and shown as a shared stroke foreground; after a successful
 * select, refresh rebinds every row with a payload.
 */
package photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.CacheDirs;
import com.prisario.photoeditor.utils.FileUtils;
import com.lb.library.FileDirUtil;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.ZipUtils;
import com.prisario.photoeditor.view.draw.BrushItem;
import com.prisario.photoeditor.view.square.SquareFrameLayout;
import com.lb.library.DimenUtils;
import com.lb.library.AppSettings;
import com.lb.library.ToastUtils;

import java.util.List;

public class DrawItemAdapter extends RecyclerView.Adapter<DrawItemAdapter.DrawItemViewHolder> {
	private List<BrushItem> items;
	private DrawItemListener listener;
	private AppCompatActivity activity;
	/**
	 * Built once and used as the foreground of whichever rows are selected; a 2dp highlight line
	 * with 4dp corners.
	 */
	private GradientDrawable strokeDrawable;

	public DrawItemAdapter(AppCompatActivity activity, List<BrushItem> items, DrawItemListener listener) {
		this.activity = activity;
		this.items = items;
		this.listener = listener;
		strokeDrawable = new GradientDrawable();
		strokeDrawable.setStroke(DimenUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorIds.highlight));
		strokeDrawable.setCornerRadius(DimenUtils.dp2px(activity, 4.0F));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void refresh() {
		notifyItemRangeChanged(0, getItemCount(), "check");
	}


	@Override
	public void onBindViewHolder(@NonNull DrawItemViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public void onBindViewHolder(@NonNull DrawItemViewHolder holder, int position, @NonNull List<Object> payloads) {
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
		} else {
			holder.updateSelection(position);
		}
	}

	@NonNull
	@Override
	public DrawItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
		return new DrawItemViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemBrush, parent, false));
	}

	public interface DrawItemListener {
		BrushItem getSelected();

		void onSelect(BrushItem item);
	}

	class DrawItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

		private SquareFrameLayout frame;
		private ImageView image;
		private DownloadProgressView progress;
		private BrushItem item;

		public DrawItemViewHolder(View view) {
			super(view);
			frame = view.findViewById(ResourceIds.itemContainer);
			image = view.findViewById(ResourceIds.itemImage);
			progress = view.findViewById(ResourceIds.downloadProgress);
			view.setOnClickListener(this);
		}

		public void bind(int position) {
			// Stored so the payload path, clicks and download callbacks all act on the item this
			// row last showed.
			item = items.get(position);
			// Downloadable items show the network preview until their download state is 3.
			// Built-in items load their icon from under CacheDirs.ROOT.
			if (item.isDownloadable())
				if (DownloadManager.getState(item.getDownloadUrl(), item.getSavePath()) != 3) {
					ImageLoader.loadImage(activity, DownloadPaths.baseUrl + item.getPreviewPath(), image, 5);
				} else {
					// Downloaded but not unpacked yet: show the preview and unpack.
					if (!FileDirUtil.exists(item.getUnzipPath()))  {
						ImageLoader.loadImage(activity, DownloadPaths.baseUrl + item.getPreviewPath(), image, 5);
						// The preview stays for this bind; the unpacked icon is only loaded by a
						// later bind, once the unzip path exists.
						ZipUtils.unzip(item.getSavePath(), item.getUnzipPath());
					}else {
						// Unpacked downloads load the icon file inside their own unzip directory.
						ImageLoader.loadImage(activity, item.getUnzipPath().concat("/icon") , image, 5);
					}
				}
			else ImageLoader.loadImage(activity, CacheDirs.ROOT.concat(item.getUnzipPath()) + "/icon", image, 5);
			updateSelection(position);
		}

		public void updateSelection(int position) {
			if (item.isDownloadable()) {
				// The state is read fresh on every partial bind, so progress reflects the manager
				// rather than the last callback.
				int state = DownloadManager.getState(item.getDownloadUrl(), item.getSavePath());
				progress.setState(state);
				// Registers this holder for the item's URL; because rows are recycled, each
				// callback below checks the URL again before touching the view.
				DownloadManager.addListener(item.getDownloadUrl(), this);
				// Progress stays visible for every state except 3.
				progress.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
			} else {
				progress.setVisibility(View.GONE);
			}
			// The shared stroke marks the row whose item equals the listener's selection.
			frame.setForeground(item.equals(listener.getSelected()) ? strokeDrawable : null);
		}


		@Override
		public void onDownloadProgress(String itemId, long soFarBytes, long totalBytes) {
			// The URL check drops callbacks for an item this recycled row no longer shows.
			if (item != null && item.getDownloadUrl() != null && item.getDownloadUrl().equals(itemId)) {
				progress.setState(2);
				// Casting first makes this a float division, so 512 of 2048 bytes gives 0.25
				// instead of 0.
				progress.setProgress((float) soFarBytes / totalBytes);
			}
		}

		@Override
		public void onDownloadStart(String itemId) {
			if (item != null && item.getDownloadUrl() != null && item.getDownloadUrl().equals(itemId)) {
				progress.setState(2);
				progress.setProgress(0.0F);
			}
		}

		@Override
		public void onDownloadStateChanged(String itemId, int state) {
			if (item != null && item.getDownloadUrl() != null && item.getDownloadUrl().equals(itemId)) {
				// Callback states map onto progress-view states differently: callback 2 sets the
				// view to 0 and shows an error, callback 0 sets it to 3 and unpacks, and any other
				// value sets it to 0.
				if (state == 2) {
					progress.setState(0);
					DownloadManager.showDownloadError(activity);
				} else if (state == 0) {
					progress.setState(3);
					ZipUtils.unzip(item.getSavePath(), item.getUnzipPath());
				} else {
					progress.setState(0);
				}
			}
		}

		@Override
		public void onClick(View view) {
			if (item.isDownloadable()) {
				int state = DownloadManager.getState(item.getDownloadUrl(), item.getSavePath());
				// States 1 and 2 make the tap do nothing, leaving the selection unchanged.
				if (state == 2 || state == 1) {
					return;
				}
				if (state == 0) {
					// With no network the tap only shows a toast and returns.
					if (!AppSettings.isNetworkAvailable(activity)) {
						ToastUtils.show(activity, StringIds.noNetwork, 500);
						return;
					}
					// The progress view is set to 1 at once, before any callback arrives; the tap
					// then returns without selecting, so a later tap is needed once the download
					// completes.
					progress.setState(1);
					DownloadManager.startDownload(item.getDownloadUrl(), item.getSavePath(), true, this);
					return;
				} else if (!ZipUtils.isReady(item.getSavePath(), item.getUnzipPath())) {
					return;
				}
			}
			// Bundled items always reach this line; downloadable ones only after passing the
			// checks above.
			listener.onSelect(item);
			refresh();
		}
	}
}
