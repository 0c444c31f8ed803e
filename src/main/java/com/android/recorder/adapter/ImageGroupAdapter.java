/*
 * Shows files grouped into titled sections in a sectioned grid, with one of two row layouts: an
 * image tile, or a video/audio row. A media type set before rows are created picks the layout.
 * Each header and row reads its file from groups by section and item index, and all of them share
 * one RecordingList that holds edit mode and the checked files. Taps update that shared selection,
 * then redraw rows with the "check" payload so only selection visuals change and nothing is fully
 * rebound. setGroups replaces the data and flattens every file into selectedFiles, which the
 * bulk-select and all-selected checks compare against.
 */
package com.android.recorder.adapter;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.capture.RecordingList;
import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.settings.FileSizeUtils;
import com.android.recorder.settings.ImageLoader;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.settings.TimeFormat;
import com.android.recorder.model.entity.ImageGroupEntity;
import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class ImageGroupAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {

    /**
     * Sections in display order; section index N in the sectioned callbacks is groups.get(N).
     */
    private final List<ImageGroupEntity> groups;
    /**
     * Shared by every holder: edit mode and the checked files live here, not in the views, so a
     * recycled holder rebuilds its state from it on each bind or refresh.
     */
    private final RecordingList selectionManager;
    /**
     * Holds every file of every group in section order, rebuilt by setGroups; setAllSelected
     * copies it into the selection and isAllSelected compares against its size.
     */
    private final List<RecorderFile> selectedFiles;
    /**
     * Picks the row layout in onCreateItemViewHolder; any value other than "type_video" or
     * "type_mp3" gives image tiles.
     */
    private String mediaType = "type_image";
    private final Activity activity;
    private ImageItemListener itemListener;

    public ImageGroupAdapter(Activity activity) {
        groups = new ArrayList<>();
        selectionManager = new RecordingList();
        selectedFiles = new ArrayList<>();
        this.activity = activity;
    }

    public void setItemListener(ImageItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Only switches edit mode on and redraws the check marks; which files are checked is left as
     * the selection manager already has it.
     */
    public void selectAll() {
        selectionManager.setEditMode(true);
        refreshCheckState();
    }

    /**
     * Leaves edit mode, so on the "check" redraw every row and header hides its check mark.
     */
    public void deselectAll() {
        selectionManager.setEditMode(false);
        refreshCheckState();
    }

    @Override
    public int getSectionSize(int sectionIndex) {
        return groups.get(sectionIndex).getFiles().size();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    /**
     * A non-empty payload (refreshCheckState and setChecked send "check") means only selection
     * visuals changed, so the holder skips reloading images and durations.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder vh, int sectionIndex, int itemIndex, List<Object> payloads) {
        if (vh instanceof ImageViewHolder) {
            ImageViewHolder holder = (ImageViewHolder) vh;
            if (payloads != null && payloads.size() > 0) {
                holder.refreshSelectState();
            } else {
                holder.bind(sectionIndex, itemIndex);
            }
        }
        if (vh instanceof MediaViewHolder) {
            MediaViewHolder holder = (MediaViewHolder) vh;
            if (payloads != null && payloads.size() > 0) {
                holder.refreshActionState();
            } else {
                holder.bind(sectionIndex, itemIndex);
            }
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int sectionIndex, List<Object> payloads) {
        // Cast without a check, because onCreateHeaderViewHolder only ever makes
        // GroupHeaderViewHolder.
        GroupHeaderViewHolder header = (GroupHeaderViewHolder) vh;
        if (payloads != null && payloads.size() > 0) {
            header.refreshCheckState();
        } else {
            header.bind(groups.get(sectionIndex), sectionIndex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every item row uses the layout for the current mediaType;
        // setMediaType has to be called before rows are created, since holders that already exist
        // keep their type.
        if ("type_video".equals(mediaType))
            return new MediaViewHolder(activity.getLayoutInflater().inflate(R.layout.item_video_layout, parent, false));
        else if ("type_mp3".equals(mediaType))
            return new MediaViewHolder(activity.getLayoutInflater().inflate(R.layout.item_mp3_layout, parent, false));
        else
            return new ImageViewHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new GroupHeaderViewHolder(activity.getLayoutInflater().inflate(R.layout.layout_image_item_header, parent, false));
    }

    /**
     * Enters edit mode if needed; true copies every shown file into the selection and false
     * empties it, then every row and header redraws its check mark.
     */
    public void setAllSelected(boolean selected) {
        if (!selectionManager.getEditMode())
            selectionManager.setEditMode(true);
        if (!selected)
            selectionManager.clearFiles();
        else
            selectionManager.replaceFiles(selectedFiles);
        refreshCheckState();
    }

    public List<RecorderFile> getSelectedFiles() {
        return selectedFiles;
    }

    public RecordingList getSelectionManager() {
        return selectionManager;
    }

    /**
     * Compares counts only: with 12 files shown and 12 in the selection this is true, and it is
     * also true when both are empty.
     */
    public boolean isAllSelected() {
        return CollectionUtils.size(selectionManager.getFiles()) == CollectionUtils.size(selectedFiles);
    }

    public void refreshCheckState() {
        // Sends "check" across the whole range, headers included, so each bound holder takes its
        // refresh path instead of a full bind.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Copies the new groups instead of keeping the caller's list, then rebuilds the flattened file
     * list from them; null or empty input leaves both lists empty.
     */
    public void setGroups(List<ImageGroupEntity> groups) {
        ImageGroupAdapter.this.groups.clear();
        selectedFiles.clear();
        if (CollectionUtils.size(groups) > 0) {
            ImageGroupAdapter.this.groups.addAll(groups);
            for (int i = 0; i < ImageGroupAdapter.this.groups.size(); i++) {
                selectedFiles.addAll(ImageGroupAdapter.this.groups.get(i).getFiles());
            }
        }
        // In edit mode this drops checked files that are no longer in any group, so the selection
        // keeps no files that have left the list.
        if (selectionManager.getEditMode()) {
            selectionManager.retainFiles(selectedFiles);
        }
        invalidateCache();
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Grid tile for one image or video file; in edit mode it shows a check mark and a selection
     * background.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final AppCompatImageView selectCheck, imageView;
        private final AppCompatImageView newTag;
        private final LinearLayout markView;
        private final TextView markTime;
        private final View selectBackground;
        /**
         * Set in bind; section and position are the indexes passed to the listener and are used to
         * find this group's header.
         */
        private RecorderFile file;
        private int section;
        private int position;

        ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_image_view);
            selectBackground = view.findViewById(R.id.item_image_select_background);
            selectCheck = view.findViewById(R.id.item_image_select);
            newTag = itemView.findViewById(R.id.tag_new);
            markView = view.findViewById(R.id.item_image_mark_view);
            markTime = view.findViewById(R.id.item_image_mark_time);
            selectCheck.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(int section, int position) {
            this.file = groups.get(section).getFiles().get(position);
            this.section = section;
            this.position = position;
            // GIFs load with a placeholder, while other images use an error fallback; both use the
            // same default icon.
            if (file.getPath().endsWith(".gif"))
                ImageLoader.loadImageWithPlaceholder(imageView, file.getPath(), R.drawable.default_picture_icon);
            else
                ImageLoader.loadImageWithErrorResource(imageView, file.getPath(), R.drawable.default_picture_icon);
            // Only video files get the duration badge, and a stored duration of 0 is treated as
            // not yet known.
            if (file.getMimeType().contains("video")) {
                long duration = file.getDuration();
                // Reads the duration from the file once, stores it on the entity and saves it
                // through RecorderFileDao, so later binds skip the read.
                if (duration == 0) {
                    duration = MediaStoreHelper.readDuration(file.getPath());
                    file.setDuration(duration);
                    RecorderFileDao.getInstance().updateVideo(file);
                }
                // The duration is in milliseconds and is formatted in seconds, so 65000 gives 65.
                markTime.setText(TimeFormat.formatDuration(duration / 1000));
                markView.setVisibility(View.VISIBLE);
            } else {
                markView.setVisibility(View.GONE);
            }
            refreshSelectState();
            // Follows the file's own selected flag, not the selection manager that drives the
            // check mark.
            newTag.setVisibility(file.isSelected() ? View.VISIBLE : View.GONE);
        }

        /**
         * Updates the shared selection first, then this tile's views, then redraws only this
         * group's header so its all-checked mark follows.
         */
        void setChecked(boolean check) {
            selectionManager.setFileSelected(file, check);
            selectCheck.setSelected(check);
            selectBackground.setVisibility(selectCheck.isSelected() ? View.VISIBLE : View.GONE);
            // adapter position of this group's header
            int groupStartPosition = getAdapterPosition() - position - 1;
            notifyItemChanged(groupStartPosition, "check");
        }

        /**
         * In edit mode the check mark is shown and its state is read from the shared selection;
         * outside edit mode it is hidden.
         */
        void refreshSelectState() {
            if (selectionManager.getEditMode()) {
                selectCheck.setVisibility(View.VISIBLE);
                selectCheck.setSelected(selectionManager.containsFile(file));
                selectBackground.setVisibility(selectCheck.isSelected() ? View.VISIBLE : View.GONE);
            } else {
                selectCheck.setVisibility(View.GONE);
            }
        }

        /**
         * In edit mode a tap toggles the tile; the listener is called in both modes with the
         * tile's section and position.
         */
        @Override
        public void onClick(View v) {
            if (selectionManager.getEditMode()) {
                setChecked(!selectCheck.isSelected());
            }
            if (itemListener != null)
                itemListener.onItemClick(v, section, position);
        }

        /**
         * A long press outside edit mode enters it with this file checked and redraws every row so
         * all check marks appear; returning true consumes the press so no click follows.
         */
        @Override
        public boolean onLongClick(View v) {
            if (selectionManager.getEditMode()) {
                setChecked(!selectCheck.isSelected());
            } else {
                selectionManager.setEditMode(true);
                selectionManager.setFileSelected(file, true);
                refreshCheckState();
            }
            if (itemListener != null)
                itemListener.onItemLongClick(v, section, position);
            return true;
        }
    }

    /**
     * List row for a video or audio file, with name, size, duration, and more, share and repair
     * actions that give way to a check mark in edit mode.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final AppCompatImageView preview, selectCheck;
        private final TextView duration;
        private final TextView name;
        private final TextView time;
        private final TextView repair;
        private final AppCompatImageView more;
        private final AppCompatImageView share;
        private final AppCompatImageView newTag;
        private RecorderFile file;
        private int section;
        private int position;

        MediaViewHolder(View view) {
            super(view);
            newTag = itemView.findViewById(R.id.tag_new);
            preview = itemView.findViewById(R.id.img_pre);
            duration = itemView.findViewById(R.id.duration);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.size);
            repair = itemView.findViewById(R.id.repair);
            more = itemView.findViewById(R.id.more);
            share = itemView.findViewById(R.id.share);
            selectCheck = view.findViewById(R.id.select_check);
            selectCheck.setOnClickListener(this);
            more.setOnClickListener(this);
            share.setOnClickListener(this);
            repair.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(int section, int position) {
            this.file = groups.get(section).getFiles().get(position);
            this.section = section;
            this.position = position;
            // Audio rows show an icon chosen from the file's sort order instead of loading a
            // thumbnail.
            if (file.getMimeType().contains("audio")) {
                preview.setImageResource(SystemUtils.getMp3IconRes(file.getSortOrder()));
            } else {
                ImageLoader.loadImageWithErrorResource(preview, file.getPath(), R.drawable.default_picture_icon);
            }
            long duration = file.getDuration();
            // Reads the duration lazily as the image tile does, but here the result is kept only
            // on the entity.
            if (duration == 0) {
                duration = MediaStoreHelper.readDuration(file.getPath());
                file.setDuration(duration);
            }
            this.duration.setText(TimeFormat.formatDuration(duration / 1000));
            refreshActionState();
            newTag.setVisibility(file.isSelected() ? View.VISIBLE : View.GONE);
            name.setText(file.getTitle());
            // Shows the file size read from its path, in the view held by the field named time.
            time.setText(FileSizeUtils.formatFileSizeByPath(file.getPath()));
        }

        /**
         * Works like the image tile's setChecked, but this row has no selection background to
         * update.
         */
        void setChecked(boolean check) {
            selectionManager.setFileSelected(file, check);
            selectCheck.setSelected(check);
            // adapter position of this group's header
            int groupStartPosition = getAdapterPosition() - position - 1;
            notifyItemChanged(groupStartPosition, "check");
        }

        /**
         * more and share become INVISIBLE, not GONE, in edit mode, so they keep their space and
         * the row layout does not shift.
         */
        void refreshActionState() {
            if (selectionManager.getEditMode()) {
                more.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                selectCheck.setVisibility(View.VISIBLE);
                selectCheck.setSelected(selectionManager.containsFile(file));
                repair.setVisibility(View.GONE);
            } else {
                more.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                selectCheck.setVisibility(View.GONE);
                // Repair is offered only when the file's orientation is 0.
                repair.setVisibility(file.getOrientation() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Repair asks the media scanner to rescan the file and, once the scan completes,
            // registers the scanned path through MediaStoreHelper. It returns early, so a repair
            // tap neither toggles selection nor reaches the listener.
            if (v.getId() == R.id.repair) {
                MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        MediaStoreHelper.getInstance().addVideoWithMetadata(activity, path);
                    }
                });
                return;
            }
            if (selectionManager.getEditMode()) {
                setChecked(!selectCheck.isSelected());
            }
            if (itemListener != null)
                itemListener.onItemClick(v, section, position);
        }

        /**
         * Same long-press flow as the image tile: toggle in edit mode, otherwise enter edit mode
         * with this file checked.
         */
        @Override
        public boolean onLongClick(View v) {
            if (selectionManager.getEditMode()) {
                setChecked(!selectCheck.isSelected());
            } else {
                selectionManager.setEditMode(true);
                selectionManager.setFileSelected(file, true);
                refreshCheckState();
            }
            if (itemListener != null)
                itemListener.onItemLongClick(v, section, position);
            return true;
        }

    }

    /**
     * Section header showing the group name and, in edit mode, a mark that is selected only while
     * every file of the group is checked.
     */
    private class GroupHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView checkView;
        TextView titleView;
        ImageGroupEntity group;
        int section;

        GroupHeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_header_title);
            checkView = view.findViewById(R.id.item_header_checked);
            checkView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group, int section) {
            this.group = group;
            this.section = section;
            titleView.setText(group.getName());
            refreshCheckState();
        }

        void refreshCheckState() {
            if (selectionManager.getEditMode()) {
                checkView.setVisibility(View.VISIBLE);
                // Worked out again from the shared selection on each refresh, so it follows
                // changes made by item taps.
                checkView.setSelected(selectionManager.containsAllFiles(group.getFiles()));
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Checks or unchecks every file of the group at once, then redraws the whole adapter
            // so item marks match; the listener gets item index 0 for a header tap.
            if (v.getId() == R.id.item_header_checked) {
                boolean check = !v.isSelected();
                selectionManager.updateFiles(group.getFiles(), check);
                v.setSelected(check);
                ImageGroupAdapter.this.refreshCheckState();
                if (itemListener != null)
                    itemListener.onItemClick(v, section, 0);
            }
        }
    }

    /**
     * Called after the adapter has already updated the selection for the tap or long press, with
     * the section and item index.
     */
    public interface ImageItemListener {
        void onItemClick(View v, int section, int position);

        void onItemLongClick(View v, int section, int position);
    }
}
