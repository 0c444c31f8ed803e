/*
 * Lets the user pick one filter from a horizontal list and tune its strength on a GPU-rendered
 * preview of the activity's current bitmap, then replaces that bitmap with the filtered result.
 * The list comes from RatioUtils.createAdjustItems. Its first entry is the unadjusted original,
 * which the compare button also uses. currentFilter is the shared state: the adapter marks the row
 * equal to it, the seek bar listener adjusts it, and the compare button switches between it and
 * the first entry. Save renders the filtered image on a background thread and hands it to the
 * activity on the UI thread before closing.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.utils.RatioUtils;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.prisario.photoeditor.view.editor.EditorLayoutHelper;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import app.photo.editor.model.filter.base.Filter;

import java.util.List;

public class FilterFragment2 extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private PhotoEditorActivity activity;

    private Bitmap bitmap;
    private GPUImageView imageView;
    private RecyclerView recyclerView;

	/**
	 * Order matters here. Index 0 is treated as the original, and the code for every other index
	 * casts its entry to AdjustableFilter.
	 */
	private List<Filter>   filters;
    /**
     * Both fields start as the first list entry. defaultFilter stays there for comparison, while
     * currentFilter follows the selected row.
     */
    private Filter         currentFilter, defaultFilter;

    private FilterAdapter     adapter;
    private LinearLayout      seekBarContainer;
    private SeekBar     seekBar;

    private TextView valueText;

    @Override
    protected void onViewCreated(View v, LayoutInflater inflater, Bundle savedInstanceState) {
        // Swallows all touches on the root view so they do not reach views behind this fragment.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        v.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        v.findViewById(ResourceIds.btn_save).setOnClickListener(this);
        v.findViewById(ResourceIds.btn_compare).setOnTouchListener(this);

        bitmap = activity.getCurrentBitmap();
        imageView = v.findViewById(ResourceIds.gpu_image_view);
        EditorLayoutHelper.setupPreviewLayout((FrameLayout) v.findViewById(ResourceIds.image_container), imageView, true, true, false);

        int color = activity.getResources().getColor(ColorIds.editor_background);
        // Channels are scaled from 0-255 to 0-1, so 255 becomes 1.0.
        imageView.setBackgroundColor(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f);
        // Computes width over height in float; for example, 1200x800 gives 1.5. The 1f factor
        // avoids integer division, which would give 1.
        imageView.setRatio(bitmap.getWidth() * 1f / bitmap.getHeight());
        imageView.setImage(bitmap);

        filters = RatioUtils.createAdjustItems(activity);
        // Because both fields hold the same object, row 0 shows as checked on the first bind.
        defaultFilter = filters.get(0);
        currentFilter = filters.get(0);

        // Converts 2 dp to pixels, which serve as the item gap and the edge spacing.
        int space = DimenUtils.dp2px(activity, 2);
        recyclerView = v.findViewById(ResourceIds.filter_recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);

        seekBarContainer = v.findViewById(ResourceIds.seek_bar_layout);
        // Children are looked up by position, so the layout must keep the seek bar first and the
        // value label second.
        valueText = (TextView) seekBarContainer.getChildAt(1);
        seekBar = (SeekBar) seekBarContainer.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress applies only to adjustable filters. While the original is selected, the
                // slider is hidden and its changes are ignored.
                if (currentFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) currentFilter).setProgress(progress);
                    valueText.setText(String.valueOf(progress));
                    imageView.requestRender();
                }
            }
        });
    }

    public void setSeekBarVisible(boolean isVisible) {
        // The slider is shown only when requested and when the current filter is adjustable.
        // INVISIBLE, rather than GONE, keeps the container's space in the layout.
        seekBarContainer.setVisibility(isVisible && currentFilter instanceof AdjustableFilter ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.btn_close) {
            closeFragment();
        } else if (v.getId() == ResourceIds.btn_save) {
            // The preview is hidden and a loading indicator is shown while
            // getBitmapWithFilterApplied renders off the UI thread. The activity is then updated
            // and the fragment closed back on the UI thread.
            activity.showLoading(true);
            imageView.setVisibility(View.GONE);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap c = imageView.getGPUImage().getBitmapWithFilterApplied();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(c);
                            closeFragment();
                        }
                    });
                }
            });
        }
    }

    // Holding the compare button shows the image with the first (original) filter.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down, up, cancel and outside are consumed; moves and any other actions return false.
        if (v.getId() == ResourceIds.btn_compare) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imageView.setFilter(defaultFilter);
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    imageView.setFilter(currentFilter);
                    v.setPressed(false);
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_filter;
    }

    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bind(position);
        }


        /**
         * The "check" payload sends every row through the partial bind path below, which updates
         * only the check mark instead of reloading the thumbnail and name.
         */
        private void refreshSelection()
        {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full rebind, which the base class routes to bind. Any
            // payload only refreshes the selection.
            if (payloads.isEmpty())
                super.onBindViewHolder(holder, position, payloads);
            else
                holder.updateSelection(position);
        }

        @Override
        public int getItemCount() {
            // Reports no rows until onViewCreated has filled the list.
            return filters == null ? 0 : filters.size();
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;
        private TextView  nameText;
        private ImageView checkView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.filter_thumb);
            nameText = itemView.findViewById(ResourceIds.filter_name);
            checkView = itemView.findViewById(ResourceIds.filter_check);
            itemView.setOnClickListener(this);
        }

        // Item 0 is the original image without an adjustable filter.
        public void bind(int position) {
            // Row 0 uses the fixed original icon and label instead of the filter's own.
            if (position == 0) {
                thumbView.setImageResource(DrawableIds.ic_filter_original);
                nameText.setText(ResourceIds2.filter_original);
            } else {
                Filter filter = filters.get(position);
                thumbView.setImageResource(filter.getIconRes());
                nameText.setText(filter.getName());
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Selection is decided by equals against currentFilter. The original row gets a
            // transparent background with its own selected icon; other rows get a colored mask.
            if (currentFilter.equals(filters.get(position))) {
                checkView.setVisibility(View.VISIBLE);

                if (position == 0) {
                    checkView.setBackgroundColor(Color.TRANSPARENT);
                    checkView.setImageResource(DrawableIds.ic_filter_original_selected);
                } else {
                    checkView.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.filter_selected_mask));
                    checkView.setImageResource(DrawableIds.ic_filter_selected);
                }
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Tapping the already selected row returns early, so its slider value is kept.
            if (currentFilter.equals(filters.get(position)))
                return;
            // currentFilter changes before the refresh so that every row compares against the new
            // selection.
            currentFilter = filters.get(position);
            adapter.refreshSelection();

            // Selecting an adjustable row resets the filter to its default progress and pushes the
            // same number to the slider and label; with a default of 50, all three show 50. The
            // filter is set first and currentFilter already points to it, so any change callback
            // from seekBar.setProgress applies the same value.
            if (position == 0) {
                imageView.setFilter(currentFilter);
                setSeekBarVisible(false);
            } else {
                ((AdjustableFilter) currentFilter).setProgress(((AdjustableFilter) currentFilter).getDefaultProgress());
                seekBar.setProgress(((AdjustableFilter) currentFilter).getDefaultProgress());
                valueText.setText(String.valueOf(((AdjustableFilter) currentFilter).getDefaultProgress()));
                // The preview switches filters only after the progress is set, so it starts from
                // the default strength.
                imageView.setFilter(currentFilter);
                setSeekBarVisible(true);
            }

        }
    }
}
