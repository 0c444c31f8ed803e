/*
 * Keeps an ordered list of chosen videos, shown as thumbnails with a duration and a delete button,
 * and lets a drag helper reorder it through onItemMove. Entries are unique by file path, since
 * addVideo, containsVideo and indexOfVideo all compare paths. Delete-button taps go to
 * SelectedItemListener with the current adapter position, and moves that fall outside the list are
 * reported to MoveFailedListener.
 */
package com.android.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.media.MediaEntity;
import com.android.recorder.model.listener.ItemMoveListener;
import com.android.recorder.model.listener.LifecycleCallback;
import com.android.recorder.settings.MediaUtils;
import com.android.recorder.settings.TimeFormat;
import com.android.recorder.settings.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.ffmpegtrimlib.util.ObjectUtils;
import com.lb.library.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class SelectedVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LifecycleCallback, ItemMoveListener {

    /**
     * Order here is display order; it changes only through addVideo, removeVideoAt, onItemMove and
     * clearVideos.
     */
    private final List<MediaEntity> videos;
    private final Context context;
    private SelectedItemListener itemListener;
    private MoveFailedListener moveFailedListener;

    public SelectedVideoAdapter(Context context) {
        videos = new ArrayList<>();
        this.context = context;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Ignores null and any video whose path is already listed; it sends no notification, so the
     * caller must refresh the view after adding.
     */
    public void addVideo(MediaEntity videoFile) {
        if (containsVideo(videoFile)) return;
        if (videoFile != null) {
            videos.add(videoFile);
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(videos);
    }

    public void clearVideos() {
        videos.clear();
        notifyDataSetChanged();
    }

    /**
     * Linear scan by path; false for null or an empty list.
     */
    public boolean containsVideo(MediaEntity videoFile) {
        if (videoFile == null) return false;
        if (CollectionUtils.size(videos) == 0) return false;
        for (MediaEntity media : videos) {
            if (videoFile.getPath().equals(media.getPath())) return true;
        }
        return false;
    }

    public List<MediaEntity> getVideos() {
        return videos;
    }

    /**
     * Returns the first index with an equal path, or -1 for null, an empty list or no match.
     */
    public int indexOfVideo(MediaEntity videoFile) {
        if (videoFile == null) return -1;
        if (CollectionUtils.size(videos) == 0) return -1;
        for (int i = 0; i < getItemCount(); i++) {
            MediaEntity media = videos.get(i);
            if (videoFile.getPath().equals(media.getPath())) return i;
        }
        return -1;
    }

    @Override
    public SelectedVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_selected_video, parent, false);
        return new SelectedVideoViewHolder(view, itemListener);
    }

    /**
     * Positions at or past the end are ignored; the notifications are sent before the entry is
     * taken out of the list.
     */
    public void removeVideoAt(int position) {
        if (position >= videos.size())
            return;
        MediaEntity videoFile = videos.get(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
        videos.remove(videoFile);
    }

    public void setItemListener(SelectedItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Both positions must be inside the list, otherwise the failure listener is told and nothing
     * moves. The move is a remove then an insert, so moving 0 to 2 in [A, B, C] gives [B, C, A].
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < getItemCount() && toPosition < getItemCount()) {
            notifyItemMoved(fromPosition, toPosition);
            MediaEntity videoFile = videos.get(fromPosition);
            videos.remove(videoFile);
            videos.add(toPosition, videoFile);
        } else {
            if (moveFailedListener != null) {
                moveFailedListener.onMoveFailed();
            }
        }
    }

    @Override
    public void onItemSwap(RecyclerView.ViewHolder holder1, RecyclerView.ViewHolder holder2) {
    }

    public void setMoveFailedListener(MoveFailedListener listener) {
        this.moveFailedListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!ObjectUtils.isEmpty(videos)) {
            if (!ObjectUtils.isEmpty(videos.get(position))) {
                if (holder instanceof SelectedVideoViewHolder) {
                    ((SelectedVideoViewHolder) holder).bind(videos.get(position));
                }
            }
        }
    }

    public interface SelectedItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }

    /**
     * Keeps the listener it was given at creation, so changing the adapter's listener later
     * reaches only holders created afterwards.
     */
    public static class SelectedVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView selectImage, deleteButton;
        private final TextView durationText;
        private final View rootView;
        private final SelectedItemListener itemListener;

        public SelectedVideoViewHolder(View itemView, SelectedItemListener itemListener) {
            super(itemView);
            this.itemListener = itemListener;
            rootView = itemView;
            selectImage = itemView.findViewById(R.id.image_select);
            deleteButton = itemView.findViewById(R.id.delete_img);
            deleteButton.setOnClickListener(this);
            durationText = itemView.findViewById(R.id.bottom_duration);
        }

        public void bind(MediaEntity video) {
            // The thumbnail loads only when an activity context is found for the view, and is
            // decoded at 80x80 without disk caching.
            if (SystemUtils.getActivityContext(rootView) != null) {
                Glide.with(rootView.getContext())
                        .asBitmap()
                        .load(video.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(80, 80)
                        .into(selectImage);
            }
            long duration;
            // Trimmed videos show the trimmed length.
            if (video.isTrimMode()) {
                duration = video.getTrimDuration();
            } else {
                duration = video.getDuration();
            }
            // A video whose full duration is under one second shows one second; this check uses
            // the full duration even in trim mode.
            if (video.getDuration() < 1000) {
                durationText.setText(MediaUtils.formatDuration(1000));
            } else {
                // Above one hour (3,600,000 ms) the length goes to TimeFormat in seconds, so
                // 5,400,000 ms becomes 5400; shorter lengths go to MediaUtils in milliseconds.
                if (duration > 3600_000) {
                    durationText.setText(TimeFormat.formatDuration(duration / 1000));

                } else {
                    durationText.setText(MediaUtils.formatDuration(duration));
                }
            }
            deleteButton.setImageResource(R.drawable.vector_delete_2);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder has no current position, for example while it is being
            // removed, so the tap is dropped.
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemListener.onItemLongClick(v, getAdapterPosition());
            }
            return true;
        }
    }

    public interface MoveFailedListener {
        void onMoveFailed();
    }
}
