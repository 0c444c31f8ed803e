/*
 * Lists the media groups held by the RecordingRegistry singleton, with an "all" header row above
 * the list. refreshList reloads the groups into VideoDirAdapter and toggles the no-data tip, while
 * refreshAdapter only redraws rows. Clicking the header or a group passes that set's names or
 * tags, grouped media and title to the hosting activity when it implements ImagePickerCallback.
 * Covers are the first item's path, loaded with Glide and center-cropped.
 */
package com.android.recorder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.capture.RecordingRegistry;
import com.android.recorder.media.MediaEntity;
import com.android.recorder.media.MediaGroup;
import com.android.recorder.model.listener.ImagePickerCallback;
import com.android.recorder.settings.SystemUtils;
import com.bumptech.glide.Glide;
import com.prisario.ffmpegtrimlib.util.ObjectUtils;
import com.lb.library.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class VideoDirFragment extends BaseFragment {
  private AppCompatImageView cover;
  private TextView nameText;
  private TextView countText;
  private TextView noDataText;
  private View allView;
  private VideoDirAdapter adapter;
  private ImagePickerCallback listener;

  @Override
  protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    // Stays null when the activity is not an ImagePickerCallback; every click then does nothing.
    listener =
        activity instanceof ImagePickerCallback ? (ImagePickerCallback) activity : null;
    allView = rootView.findViewById(R.id.all_video);
    allView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // The header passes the registry's full name list and file groups under the localized
          // "all" title.
          listener.updateGroups(RecordingRegistry.getInstance().getFileNames(),
              RecordingRegistry.getInstance().getFileGroups(), getResources().getString(R.string.all));
        }
      }
    });
    cover = allView.findViewById(com.prisario.ffmpegtrimlib.R.id.image);
    nameText = allView.findViewById(R.id.name_txt);
    countText = allView.findViewById(R.id.count_txt);

    RecyclerView recyclerView = rootView.findViewById(R.id.fragment_recycler);
    noDataText = rootView.findViewById(R.id.no_data_tip);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    adapter = new VideoDirAdapter(getContext(), listener);
    adapter.setOnItemClickListener(new VideoDirAdapter.OnDirClickListener() {
      @Override
      public void onItemClick(int position) {
        // Indexes the adapter's copy, which matches the displayed rows.
        if (position < 0 || position >= adapter.getItemCount()) return;
        MediaGroup dir = adapter.dirs.get(position);
        if (listener != null) {
          listener.updateGroups(dir.getTags(), dir.getGroupedMedia(), dir.getTitle());
        }
      }
    });
    recyclerView.setAdapter(adapter);
    // Fills the header and list at once from what the registry holds now.
    refreshList();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_video_dir;
  }

  public void refreshList() {
    refreshAllCover();
    // setDirs copies the registry list into the adapter and notifies, so later registry changes
    // show only after another refreshList.
    adapter.setDirs(RecordingRegistry.getInstance().getRecordings());
    noDataText.setVisibility(CollectionUtils.size(RecordingRegistry.getInstance().getRecordings()) == 0 ? View.VISIBLE : View.GONE);
  }

  public void refreshAdapter() {
    refreshAllCover();
    // Redraws rows from the adapter's existing copy without re-reading the registry; only the
    // header is refreshed from it.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  private void refreshAllCover() {
    // With no recordings the header's visibility is left as it was.
    if (CollectionUtils.size(RecordingRegistry.getInstance().getRecordings()) > 0) {
      allView.setVisibility(View.VISIBLE);
      // Stops before Glide, which rejects a destroyed activity; the header text and count are then
      // not updated either.
      if (activity.isDestroyed()) return;
      Glide.with(activity)
          .load(RecordingRegistry.getInstance().getFileList().get(0).getPath()).centerCrop().into(cover);
      nameText.setText(R.string.all);
      countText.setText(String.valueOf(CollectionUtils.size(RecordingRegistry.getInstance().getFileList())));
    }
  }

  /**
   * Forwards clicks by adapter position; VideoDirAdapter injects the click listener and picker
   * callback when it creates the holder.
   */
  private static class DirViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView cover;
    private final TextView nameText;
    private final TextView countText;
    private VideoDirAdapter.OnDirClickListener clickListener;
    private ImagePickerCallback listener;

    public DirViewHolder(View itemView) {
      super(itemView);
      cover = itemView.findViewById(com.prisario.ffmpegtrimlib.R.id.image);
      nameText = itemView.findViewById(R.id.name_txt);
      countText = itemView.findViewById(R.id.count_txt);
    }

    public void bind(MediaGroup directory) {
      List<MediaEntity> videos = directory.getMedia();
      // A group with no media returns without touching the cover, name, count or click handler.
      if (ObjectUtils.isEmpty(videos)) {
        return;
      }
      String dirCover = videos.get(0).getPath();
      Context ctx = SystemUtils.getActivityContext(itemView);
      // No image is loaded when no activity context can be found from the item view.
      if (ctx != null) {
        Glide.with(ctx)
            .load(dirCover).centerCrop().into(cover);
      }
      nameText.setText(directory.getTitle());
      countText.setText(String.valueOf(directory.getMedia().size()));
      itemView.setOnClickListener(this);
    }

    public void setListener(ImagePickerCallback listener) {
      this.listener = listener;
    }

    public void setClickListener(VideoDirAdapter.OnDirClickListener listener) {
      clickListener = listener;
    }

    @Override
    public void onClick(View v) {
      if (clickListener != null) {
        // getAdapterPosition can be NO_POSITION (-1) while data changes; the fragment's handler
        // drops it with its bounds check.
        clickListener.onItemClick(getAdapterPosition());
      }
    }
  }

  public static class VideoDirAdapter extends RecyclerView.Adapter<DirViewHolder> {
    private final Context context;
    /**
     * Private, yet the enclosing fragment reads it directly; its order defines row positions.
     */
    private final List<MediaGroup> dirs = new ArrayList<>();
    private OnDirClickListener itemClickListener;
    private final ImagePickerCallback listener;

    public VideoDirAdapter(Context context, ImagePickerCallback listener) {
      this.context = context;
      this.listener = listener;
    }

    @Override
    public void onBindViewHolder(DirViewHolder holder, int position) {
      if (position >= 0 && position < getItemCount()) {
        holder.bind(dirs.get(position));
      }
    }

    @Override
    public int getItemCount() {
      return CollectionUtils.size(dirs);
    }

    @Override
    public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(context)
          .inflate(R.layout.layout_item_media_all, parent, false);
      DirViewHolder viewHolder = new DirViewHolder(view);
      // The click listener is copied into each holder when it is created, so
      // setOnItemClickListener must come before the first holders exist; initViews sets it before
      // setAdapter.
      viewHolder.setClickListener(itemClickListener);
      viewHolder.setListener(listener);
      return viewHolder;
    }

    /**
     * Replaces the whole list and redraws every row; empty input leaves no rows.
     */
    public void setDirs(List<MediaGroup> dirs) {
      this.dirs.clear();
      if (CollectionUtils.size(dirs) > 0) {
        this.dirs.addAll(dirs);
      }
      notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnDirClickListener listener) {
      itemClickListener = listener;
    }

    public interface OnDirClickListener {
      void onItemClick(int position);
    }
  }
}
