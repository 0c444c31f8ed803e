/*
 * Shows the recorded videos held by RecordingRegistry as a four-column grid split into titled
 * sections. It forwards taps to the host activity when that host implements ImagePickerCallback.
 * refreshData copies the registry's tag list and grouped files into MediaAdapter, which keeps them
 * only when the tag count is non-zero and equals the group count. MediaViewHolder binds one
 * entity: it checks on disk that the file still exists, shows the trimmed or full thumbnail with
 * its duration, and draws a selection badge and tint from the callback's index for that entity.
 * Toggle taps pass the button's window position and thumbnail to the callback, then rebind every
 * row.
 */
package com.android.recorder.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.capture.RecordingRegistry;
import com.android.recorder.media.MediaEntity;
import com.android.recorder.model.listener.ImagePickerCallback;
import com.android.recorder.settings.MediaUtils;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.view.SquareAppCompatImageView;
import com.bumptech.glide.Glide;
import com.lb.library.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import section.header.adapter.SectionSpanSizeLookup;
import section.header.adapter.SectionedHeaderAdapter;
import tool.video.screen.recorder.R;

/**
 * 录屏文件
 */
public class VideoFileFragment extends BaseFragment
{
    private MediaAdapter adapter;
    private ImagePickerCallback selectionListener;
    private TextView emptyTip;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_video_file;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState)
    {
        // When the host is not an ImagePickerCallback, selectionListener stays null. Item clicks
        // then do nothing, and rows bind in multiple-selection style with nothing marked as
        // selected.
        selectionListener = activity instanceof ImagePickerCallback ? (ImagePickerCallback) activity : null;
        RecyclerView recyclerView = view.findViewById(R.id.media_recycler);
        emptyTip = view.findViewById(R.id.no_data_tip);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        adapter = new MediaAdapter(getContext(), selectionListener);
        layoutManager.setSpanSizeLookup(new SectionSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemActionListener(new MediaAdapter.OnItemActionListener()
        {
            @Override
            public void onItemClick(View view, MediaEntity file)
            {
                if(selectionListener != null)
                {
                    selectionListener.onItemClicked(file);
                }
            }

            @Override
            public void onItemLongClick(MediaEntity file)
            {

            }

            @Override
            public void onTouchUp()
            {
            }

            @Override
            public void onToggleClick(View button, MediaEntity file, Drawable selected)
            {
                // Reads the toggle's position in window coordinates, for example {120, 860},
                // rather than relative to the list.
                int[] location = new int[2];
                button.getLocationInWindow(location);
                if(selectionListener != null)
                {
                    selectionListener.setItemDecor(file, location, selected);
                }
                // Rebinds all rows afterwards so that badges and tints reflect the callback's new
                // selection state.
                refreshAdapter();
            }
        });
        recyclerView.setAdapter(adapter);
        refreshData();
        // Runs after refreshData, so on first setup the empty tip ends up hidden even when isEmpty
        // is true. It shows only on a later refreshData call.
        emptyTip.setVisibility(View.GONE);
    }

    public void refreshData()
    {
        // Both null checks let refreshData be called before initViews has run; in that case it
        // does nothing.
        if(emptyTip != null)
        {
            emptyTip.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        }
        if(adapter != null)
        {
            // MediaAdapter.setData skips this call entirely while the callback reports
            // isSelectable as false.
            adapter.setData(RecordingRegistry.getInstance().getTags(), RecordingRegistry.getInstance().getGroupedFiles());
        }
    }

    public boolean isEmpty()
    {
        int sectionCount = CollectionUtils.size(RecordingRegistry.getInstance().getTags());
        Map<String, List<MediaEntity>> items = RecordingRegistry.getInstance().getGroupedFiles();
        int itemCount = 0;
        if(items != null)
        {
            itemCount = items.size();
        }
        // Counts as empty when there are no tags, or when the tag count differs from the number of
        // groups, for example 3 tags but 2 groups. This is the exact negation of the test setData
        // uses to decide whether to keep the data.
        return sectionCount == 0 || sectionCount != itemCount;
    }

    public void refreshAdapter()
    {
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sections follow the order of the registry tags, and each section's entities are looked up in
     * the grouped map by that section's title.
     */
    public static class MediaAdapter extends SectionedHeaderAdapter<MediaViewHolder>
    {

        public interface OnItemActionListener
        {

            void onItemClick(View view, MediaEntity file);

            void onItemLongClick(MediaEntity file);

            void onTouchUp();

            void onToggleClick(View button, MediaEntity file, Drawable selected);

        }

        private final Context context;
        /**
         * sectionTitles fixes the section order and sectionItems maps each title to its entities.
         * setData clears and refills both together.
         */
        private final List<String> sectionTitles = new ArrayList<>();
        private final Map<String, List<MediaEntity>> sectionItems = new HashMap<>();
        private OnItemActionListener listener;
        private final ImagePickerCallback selectionListener;

        public MediaAdapter(Context context, ImagePickerCallback selectionListener)
        {
            this.context = context;
            this.selectionListener = selectionListener;
        }

        public void setData(List<String> titles, Map<String, List<MediaEntity>> groups)
        {
            // With a callback present, data is reloaded only while isSelectable is true. Otherwise
            // the current sections stay unchanged and invalidateCache is not called.
            if(selectionListener == null || selectionListener.isSelectable())
            {
                sectionTitles.clear();
                sectionItems.clear();
                int sectionCount = CollectionUtils.size(titles);
                int itemCount = 0;
                if(groups != null)
                {
                    itemCount = groups.size();
                }
                // Mismatched input, for example 3 titles with 2 groups, leaves both collections
                // cleared, so the adapter reports no sections.
                if(sectionCount != 0 && sectionCount == itemCount)
                {
                    sectionTitles.addAll(titles);
                    sectionItems.putAll(groups);
                }
                invalidateCache();
            }
        }

        public void setOnItemActionListener(OnItemActionListener listener)
        {
            this.listener = listener;
        }

        @Override
        protected MediaViewHolder createItemViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_fragment_media, parent, false);
            MediaViewHolder holder = new MediaViewHolder(itemView);
            // The listener and callback are captured when the holder is created. A later
            // setOnItemActionListener call does not reach holders that already exist.
            holder.setListener(listener);
            holder.setSelectionCallback(selectionListener);
            return holder;
        }

        @Override
        protected void bindItem(MediaViewHolder holder, int section, int position)
        {
            List<MediaEntity> items = sectionItems.get(sectionTitles.get(section));
            // Skips binding when a title has no group or the position is past the end of its list.
            // The recycled holder then keeps whatever it showed before.
            if(items == null || position >= items.size())
            {
                return;
            }
            holder.bind(items.get(position));
        }

        @Override
        protected int getHeaderLayoutId()
        {
            return R.layout.layout_item_time_head_recycler;
        }

        @Override
        protected int getHeaderTextViewId()
        {
            return R.id.time_header;
        }

        @Override
        protected int getItemCountInSection(int section)
        {
            return CollectionUtils.size((sectionItems.get(sectionTitles.get(section))));
        }

        @Override
        protected String getHeaderTitle(int section)
        {
            return sectionTitles.get(section);
        }

        @Override
        public int getSectionCount()
        {
            return sectionTitles.size();
        }
    }

    /**
     * Represents one grid cell. Clicks, long clicks and touches on the thumbnail, and clicks on
     * the badge touch area, are all handled here and forwarded to the adapter's
     * OnItemActionListener.
     */
    public static class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
    {

        private final Context context;

        private final SquareAppCompatImageView imageView;

        private final TextView durationText;

        private final Button serialNumberToggle;

        private final View serialNumberTouchSpace;

        private final ImageView trimLabel;
        private MediaEntity entity;
        private MediaAdapter.OnItemActionListener listener;

        public void setSelectionCallback(ImagePickerCallback selectionListener)
        {
            this.selectionListener = selectionListener;
        }

        private ImagePickerCallback selectionListener;

        /**
         * Set in bind and read by the click handlers, so a file deleted after binding still counts
         * as present until the row is bound again.
         */
        private boolean fileExists;

        public MediaViewHolder(View itemView)
        {
            super(itemView);
            context = itemView.getContext();
            imageView = itemView.findViewById(R.id.media_img);
            durationText = itemView.findViewById(R.id.duration);
            serialNumberTouchSpace = itemView.findViewById(R.id.media_item_serial_number_toggle_touch_space);
            serialNumberToggle = itemView.findViewById(R.id.media_item_serial_number_toggle);
            trimLabel = itemView.findViewById(R.id.trim_label);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
            imageView.setOnTouchListener(this);
            serialNumberTouchSpace.setOnClickListener(this);
        }

        public void bind(MediaEntity media)
        {
            entity = media;
            // No callback means multiple-selection style. A selection type other than the two
            // handled values leaves the badge area's visibility as it was.
            String mediaType = selectionListener == null ? "type_multiple" : selectionListener.getSelectionType();
            // A null entity counts as missing. The thumbnail is then cleared, and the duration
            // shows the one-second floor from formatDuration.
            fileExists = entity != null && new File(entity.getPath()).exists();
            if(!fileExists)
            {
                imageView.setImageDrawable(null);
                durationText.setText(formatDuration(0));
                switch(mediaType)
                {
                    case "type_multiple":
                    {
                        serialNumberTouchSpace.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "type_single":
                    {
                        serialNumberTouchSpace.setVisibility(View.GONE);
                        break;
                    }
                }
            }
            else
            {
                // Trimmed entries show the trim file's thumbnail, the cut icon and the trim
                // duration. Other entries clear the icon, so a recycled row does not keep it.
                if(entity.isTrimMode())
                {
                    loadImage(entity.getTrimPath());
                    trimLabel.setImageResource(R.drawable.vector_cutout);
                    durationText.setText(formatDuration(entity.getTrimDuration()));
                }
                else
                {
                    loadImage(entity.getPath());
                    trimLabel.setImageDrawable(null);
                    durationText.setText(formatDuration(entity.getDuration()));
                }
                switch(mediaType)
                {
                    case "type_multiple":
                    {
                        // indexOfItem gives the entity's place in the callback's selection, with
                        // -1 treated as unselected. Selected rows get the filled badge and a
                        // theme-colored tint; unselected rows have any tint removed.
                        int selectionNumber = selectionListener == null ? -1 : selectionListener.indexOfItem(entity);
                        serialNumberTouchSpace.setVisibility(View.VISIBLE);
                        if(selectionNumber == -1)
                        {
                            serialNumberToggle.setBackgroundResource(R.drawable.vector_drawable_item_fragment_media_select);
                            imageView.clearColorFilter();
                        }
                        else
                        {
                            serialNumberToggle.setBackgroundResource(R.drawable.vector_drawable_item_fragment_media_selected);
                            imageView.setColorFilter(context.getResources().getColor(R.color.selected_media_item_activity_theme_alpha));
                        }
                        break;
                    }
                    case "type_single":
                    {
                        serialNumberTouchSpace.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }

        private void loadImage(String imagePath)
        {
            // Glide is started only when an activity context is found. When getActivityContext
            // returns null, the view keeps its previous image.
            Context activityContext = SystemUtils.getActivityContext(itemView);
            if(activityContext != null)
            {
                // override(200, 200) has Glide decode the bitmap at 200 by 200 pixels instead of
                // full size.
                Glide.with(activityContext)
                        .asBitmap()
                        .load(imagePath)
                        .override(200, 200)
                        .into(imageView);
            }
        }

        public String formatDuration(long duration)
        {
            // Anything under one second is shown as one second, so 0 ms and 450 ms both format as
            // 1000. Every other value, whether above an hour or not, is passed through unchanged.
            if(duration < 1000)
            {
                return MediaUtils.formatDuration(1000);
            }
            else if(duration > 3600000)
            {
                return MediaUtils.formatDuration(duration);
            }
            else
            {
                return MediaUtils.formatDuration(duration);
            }
        }

        public void setListener(MediaAdapter.OnItemActionListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onClick(View v)
        {
            // Both targets act only when the file existed at bind time and MediaUtils.isVideoFile
            // accepts its path.
            switch(v.getId())
            {
                case R.id.media_img:
                {
                    if(fileExists && MediaUtils.isVideoFile(entity.getPath()))
                    {
                        if(listener != null)
                        {
                            listener.onItemClick(v, entity);
                        }
                    }
                    break;
                }
                case R.id.media_item_serial_number_toggle_touch_space:
                {
                    if(fileExists && MediaUtils.isVideoFile(entity.getPath()))
                    {
                        if(listener != null)
                        {
                            // Hands over the thumbnail drawable that is currently shown, together
                            // with the tapped touch area.
                            listener.onToggleClick(v, entity, imageView.getDrawable());
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onLongClick(View v)
        {
            // The listener hears every long press, but the press is consumed only when the file
            // exists. Returning false leaves the event unconsumed.
            if(v.getId() == R.id.media_img)
            {
                if(listener != null)
                {
                    listener.onItemLongClick(entity);
                }
                return fileExists;
            }
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(v.getId() == R.id.media_img)
            {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(listener != null)
                    {
                        listener.onTouchUp();
                    }
                }
            }
            // Always returns false, so the touch still reaches the view's own click and long-click
            // handling. Only ACTION_UP is reported.
            return false;
        }
    }
}
