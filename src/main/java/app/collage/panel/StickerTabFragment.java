/*
 * Lists stickers from StickerManager in a seven-column grid. Entries of type 0 become full-width
 * title rows and all other entries become one-cell images. The view type, taken from each entry's
 * type, decides both the span in the layout manager and which holder is created and bound. Tapping
 * an image posts a StickerSelectEvent with its path, and a RecentStickerEvent reloads the whole
 * list from StickerManager.
 */
package app.collage.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.config.event.RecentStickerEvent;
import app.config.event.StickerSelectEvent;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.sticker.StickerManager;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class StickerTabFragment extends BaseFragment {
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;

    @Override
    protected int getLayoutId() {
        return LayoutIds.stickerTabLayout;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Consume touches so they do not reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        stickerList = view.findViewById(((ResourceIds) null).stickerListId);
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 7);
        // Title rows span the whole grid width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A title takes all 7 spans and an image takes 1. stickerAdapter is assigned
                // below, but the lookup only runs during layout, after the adapter is attached.
                return stickerAdapter.getItemViewType(position) == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        stickerList.setLayoutManager(layoutManager);
        stickerAdapter = new StickerAdapter();
        stickerList.setAdapter(stickerAdapter);
        stickerAdapter.setStickers(StickerManager.getStickers(hostActivity));
    }

    @Subscribe
    public void onRecentSticker(RecentStickerEvent event) {
        // The full list is fetched again and rebound, not only the recent section.
        stickerAdapter.setStickers(StickerManager.getStickers(hostActivity));
    }

    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DefaultSticker> stickers;

        public void setStickers(List<DefaultSticker> stickers) {
            this.stickers = stickers;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return stickers == null ? 0 : stickers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Sticker type 0 maps to view type 0 and every other type maps to 1, so unknown types
            // still show as images.
            return stickers.get(position).getType() == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The casts hold because onCreateViewHolder picks the holder class from the same view
            // type.
            if (getItemViewType(position) == 0) {
                StickerTitleHolder stickerTitleHolder = (StickerTitleHolder) holder;
                stickerTitleHolder.bindTitle(stickers.get(position).getTitle());
            } else {
                StickerImageHolder stickerImageHolder = (StickerImageHolder) holder;
                stickerImageHolder.bindPath(stickers.get(position).getPath());

            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new StickerTitleHolder(LayoutInflater.from(hostActivity).inflate(LayoutIds.stickerTitleItem, parent, false));
            }
            return new StickerImageHolder(LayoutInflater.from(hostActivity).inflate(LayoutIds.stickerImageItem, parent, false));

        }
    }

    private class StickerTitleHolder extends RecyclerView.ViewHolder {
        public StickerTitleHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The title item's root view must be a TextView. The raw title is passed through
         * FrameTypeUtils.getGroupTitle before display.
         */
        public void bindTitle(String title) {
            ((TextView) itemView).setText(FrameTypeUtils.getGroupTitle(hostActivity, title));
        }
    }

    private class StickerImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView imageView;
        private String path;

        public StickerImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceIds.stickerImageId);
            itemView.setOnClickListener(this);
        }

        public void bindPath(String path) {
            this.path = path;
            // The path is kept for onClick, so the event always carries the path that was last
            // bound.
            ImageLoader.loadImage(hostActivity, path, imageView);
        }

        @Override
        public void onClick(View v) {
            // The first argument is 1 here, while ResourceGroupFragment posts 2 for its downloaded
            // images.
            EventBus.getDefault().post(new StickerSelectEvent(1, path));
        }
    }
}
