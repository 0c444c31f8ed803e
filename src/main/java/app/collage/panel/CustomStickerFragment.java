/*
 * Lists the user's own sticker images from the "CustomSticker" cache directory in a 4-column grid,
 * after an "add" cell that opens a single-photo picker. Tapping a sticker posts a
 * CustomStickerSelectEvent with its file path. A long press toggles the shared deleteMode flag,
 * and a "DELETE_BTN" payload rebind then shows or hides the delete button on every sticker cell.
 * Deleting a file, or receiving a CustomStickerEvent, lists the directory again. Hiding the panel
 * turns delete mode off. With no stickers, an empty view replaces the grid, and tapping it also
 * opens the picker.
 */
package app.collage.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.CacheDirs;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.VisibleFrameLayout;
import com.prisario.photoeditor.view.recycler.CanScrollGridLayoutManager;
import com.lb.library.FileDirUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.config.event.CustomStickerEvent;
import app.config.event.CustomStickerSelectEvent;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomStickerFragment extends BaseFragment {

    private CustomStickerAdapter adapter;
    /**
     * Shared by all sticker cells and read in refreshDeleteButton. A long press toggles it, and
     * the root view becoming GONE or INVISIBLE clears it.
     */
    private boolean deleteMode;
    private View emptyView;
    private CanScrollGridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_custom_sticker;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // The root consumes every touch it receives, so touches on empty parts of the panel stop
        // here and do not reach the parent views.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.recyclerView = view.findViewById(ResourceIds.recycler_view);
        this.emptyView = view.findViewById(ResourceIds.empty_view);
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the same picker as the add cell: exactly one photo, request code 81.
                PhotoSelectActivity.start(CustomStickerFragment.this.hostActivity, 81,
                        new PhotoSelectParams().setMinCount(1).setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE).setListener(new PhotoSelectListener()));
            }
        });
        this.recyclerView.setHasFixedSize(true);
        // 4 columns.
        this.gridLayoutManager = new CanScrollGridLayoutManager(this.hostActivity, 4);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.adapter = new CustomStickerAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // Must run after emptyView and recyclerView are assigned, because setFiles toggles their
        // visibility.
        loadCustomStickers();
        ((VisibleFrameLayout) view).setVisibilityChangedListener(new VisibleFrameLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // 8 and 4 are View.GONE and View.INVISIBLE. The range skips the add cell, so 5
                // stickers give 6 items and a rebind of positions 1 to 5.
                if (visibility == 8 || visibility == 4) {
                    CustomStickerFragment.this.deleteMode = false;
                    CustomStickerFragment.this.adapter.notifyItemRangeChanged(1,
                            CustomStickerFragment.this.adapter.getItemCount() - 1, "DELETE_BTN");
                }
            }
        });
        this.deleteMode = false;
    }

    /**
     * A missing directory gives a null list. The adapter then shows only the add cell, and
     * setFiles switches to the empty view.
     */
    public void loadCustomStickers() {
        File file = new File(CacheDirs.getDirPath("CustomSticker"));
        if (!file.exists()) {
            this.adapter.setFiles(null);
        } else {
            List files = FileUtils.listFiles(file, false);
            // sort by numeric file name, largest first
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Long.parseLong throws NumberFormatException for any file whose name is not a
                    // number. As an example, "20" sorts before "7" because the comparison is
                    // numeric, not by text.
                    return Long.parseLong(o1.getName()) > Long.parseLong(o2.getName()) ? -1 : 1;
                }
            });
            this.adapter.setFiles(files);
        }
    }

    @Subscribe
    public void onCustomSticker(CustomStickerEvent event) {
        // Lists the directory again, which picks up stickers added elsewhere.
        loadCustomStickers();
    }

    /**
     * A fixed cell with nothing to bind. Tapping it opens the same single-photo picker as the
     * empty view.
     */
    private class AddStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddStickerHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
        }

        @Override
        public void onClick(View v) {
            PhotoSelectActivity.start(CustomStickerFragment.this.hostActivity, 81,
                    new PhotoSelectParams().setMinCount(1).setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE).setListener(new PhotoSelectListener()));
        }
    }

    private class CustomStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<File> files;

        public CustomStickerAdapter() {
        }

        @Override
        public int getItemCount() {
            // Counts the add cell, so a null list still gives 1 item.
            return this.files == null ? 1 : this.files.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // position 0 is the "add sticker" item
            return position == 0 ? 0 : 1;
        }

        public void setFiles(List<File> files) {
            this.files = files;
            notifyDataSetChanged();
            // More than 1 item means at least one sticker file. Otherwise the empty view replaces
            // the grid.
            if (getItemCount() > 1) {
                CustomStickerFragment.this.emptyView.setVisibility(View.INVISIBLE);
                CustomStickerFragment.this.recyclerView.setVisibility(View.VISIBLE);
                return;
            }
            CustomStickerFragment.this.emptyView.setVisibility(View.VISIBLE);
            CustomStickerFragment.this.recyclerView.setVisibility(View.INVISIBLE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (getItemViewType(viewType) == 0) {
                return new AddStickerHolder(LayoutInflater.from(CustomStickerFragment.this.hostActivity).inflate(
                        LayoutIds.item_add_sticker, parent, false));
            }
            return new CustomStickerHolder(LayoutInflater.from(CustomStickerFragment.this.hostActivity).inflate(
                    LayoutIds.item_custom_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the add cell. A sticker cell at position p shows files[p-1].
            if (getItemViewType(position) == 0) {
                ((AddStickerHolder) holder).bind(position);
            } else {
                ((CustomStickerHolder) holder).bind(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                     List<Object> payloads) {
            // A non-empty payload only refreshes the delete button on sticker cells. An empty
            // payload falls back to the full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else if (getItemViewType(position) != 0) {
                ((CustomStickerHolder) holder).refreshDeleteButton();
            }
        }
    }

    private class CustomStickerHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private final View deleteButton;
        private final AppCompatImageView imageView;

        public CustomStickerHolder(View itemView) {
            super(itemView);
            this.deleteButton = itemView.findViewById(ResourceIds.delete_button);
            this.deleteButton.setOnClickListener(this);
            this.imageView = itemView.findViewById(ResourceIds.sticker_image);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * The add cell shifts the index by one, so position 3 shows files[2].
         */
        public void bind(int position) {
            refreshDeleteButton();
            ImageLoader.loadImage(CustomStickerFragment.this.hostActivity,
                    CustomStickerFragment.this.adapter.files.get(position - 1).getPath(), this.imageView);
        }

        public void refreshDeleteButton() {
            this.deleteButton.setVisibility(CustomStickerFragment.this.deleteMode ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            // Handles taps on both the delete button and the whole cell, looking up the file by
            // adapter position minus one.
            File file = CustomStickerFragment.this.adapter.files.get(getAdapterPosition() - 1);
            if (viewID == ResourceIds.delete_button) {
                // After deleting, the directory is listed, sorted and rebound again. deleteMode
                // stays on, so the remaining cells keep their delete buttons.
                FileDirUtil.delete(file);
                CustomStickerFragment.this.loadCustomStickers();
                return;
            }
            // Any tap that is not on the delete button selects the sticker.
            EventBus.getDefault().post(new CustomStickerSelectEvent(0, file.getPath()));
        }

        @Override
        public boolean onLongClick(View v) {
            // Toggles delete mode for every sticker cell at once, not just the one that was
            // pressed.
            CustomStickerFragment.this.deleteMode = !CustomStickerFragment.this.deleteMode;
            CustomStickerFragment.this.adapter.notifyItemRangeChanged(1,
                    CustomStickerFragment.this.adapter.getItemCount() - 1, "DELETE_BTN");
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            return true;
        }
    }
}
