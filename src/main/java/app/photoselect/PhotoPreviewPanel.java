/*
 * Full-screen pager preview for the photo picker. showPhotos installs a new adapter over the given
 * list, moves to the start page and shows the view. A page callback keeps the "n/total" counter
 * current. Confirm passes the photo on the current page to the activity's selectPhoto.
 */
package app.photoselect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.collage.panel.FramePreviewFragment;

import java.util.List;

public class PhotoPreviewPanel implements View.OnClickListener {
    private List<Photo> photos;
    private PhotoSelectActivity activity;
    private View root;
    private TextView counter;
    private ImageView closeButton;
    private ImageView confirmButton;
    private ViewPager2 pager;

    public PhotoPreviewPanel(PhotoSelectActivity activity) {
        this.activity = activity;
        this.root = activity.findViewById(ResourceIds.preview_layout);
        this.counter = (TextView) activity.findViewById(ResourceIds.preview_count);
        this.closeButton = (ImageView) activity.findViewById(ResourceIds.preview_close);
        this.confirmButton = (ImageView) activity.findViewById(ResourceIds.preview_confirm);
        this.closeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.pager = (ViewPager2) activity.findViewById(ResourceIds.preview_pager);
        this.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based and the counter one-based: index 2 of 5 photos reads "3/5".
                PhotoPreviewPanel.this.counter.setText((position + 1) + "/" + PhotoPreviewPanel.this.photos.size());
            }
        });
    }

    public Photo getCurrentPhoto() {
        // Indexes the list from the last showPhotos call by the pager's current page.
        return this.photos.get(this.pager.getCurrentItem());
    }

    public void hide() {
        // showPhotos sets View.VISIBLE.
        this.root.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return this.root.isShown();
    }

    public void updateIcon(int mode) {
        // Mode 1 shows the checked confirm icon, and every other mode the unchecked one.
        if (mode == 1) {
            this.confirmButton.setImageResource(DrawableIds.ic_confirm_checked);
        } else {
            this.confirmButton.setImageResource(DrawableIds.ic_confirm_unchecked);
        }
    }

    public void showPhotos(final List<Photo> photos, int position) {
        this.photos = photos;
        // A new adapter on every call; it reads the list passed in, and a null list gives zero
        // pages.
        this.pager.setAdapter(new FragmentStateAdapter(this.activity) {
            @Override
            public int getItemCount() {
                return photos == null ? 0 : photos.size();
            }

            @Override
            public Fragment createFragment(int position) {
                return FramePreviewFragment.newInstance(photos.get(position).getData());
            }
        });
        // the page callback does not fire when the page stays the same
        if (this.pager.getCurrentItem() == position) {
            this.counter.setText((position + 1) + "/" + photos.size());
        }
        // Jumps to the page without a scroll animation.
        this.pager.setCurrentItem(position, false);
        this.root.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.preview_close) {
            hide();
        } else if (id == ResourceIds.preview_confirm) {
            // Confirm hands over the photo on the visible page; the preview stays open.
            this.activity.selectPhoto(getCurrentPhoto());
        }
    }
}
