/*
 * Shows the device's albums and photos in a slide-up panel and puts the tapped photos into a
 * collage. Albums and photos load on the background executor, and the results are posted back to
 * the UI thread. The fields albums, allPhotos, albumPhotos and currentAlbum are written on the
 * worker thread and read by the UI. A grid tap opens the camera at position 0. At any other
 * position the adapter's mode decides: mode 0 adds the photo to the collage, and any other mode
 * replaces the selected cell. The album list slides over the grid by animating its bottom margin,
 * and the album title's selected state records whether the list is open. show() and hide() turn
 * off and on the collage view's swapping.
 */
package app.collage.panel2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.recycler.decoration.DividerDecoration;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.AlbumAdapter;
import photoeditor.adapter.PhotoGridAdapter;
import app.photoselect.panel.SlidePanel;

import java.util.Iterator;
import java.util.List;

public class CollagePhotoPanel implements SlidePanel, AlbumChangeListener, View.OnClickListener {
    private CollageActivity activity;
    private CollageView collageView;
    /**
     * Replaced as a whole by onAlbumsChanged on a worker thread; the album adapter and the
     * currentAlbum fallback both read this list.
     */
    private List<Album> albums;
    /**
     * Every photo on the device; it backs the all-photos album directly and is the list searched
     * by selectPhotoByPath.
     */
    private List<Photo> allPhotos;
    /**
     * Photos of currentAlbum; filled only when that album is not the all-photos bucket, so it can
     * be stale while the all-photos album is current.
     */
    private List<Photo> albumPhotos;
    /**
     * The album whose photos the grid shows; null only when no albums were found.
     */
    private Album currentAlbum;
    private View panelView;
    private AppCompatTextView albumTitle;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private RecyclerView photoGrid;
    private PhotoGridAdapter photoAdapter;
    /**
     * One layout-params object, fetched once and mutated on every animation frame by
     * BottomMarginUpdater.
     */
    private FrameLayout.LayoutParams albumListParams;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    public CollagePhotoPanel(CollageActivity activity, CollageView collageView) {
        this.activity = activity;
        this.collageView = collageView;
        // Inflated without a parent; the panel host attaches it through getView.
        this.panelView = this.activity.getLayoutInflater().inflate(LayoutIds.layout_collage_photo, null);
        this.panelView.findViewById(ResourceIds.album_title_layout).setOnClickListener(this);
        this.panelView.findViewById(ResourceIds.photo_panel_close).setOnClickListener(this);
        this.albumTitle = (AppCompatTextView) this.panelView.findViewById(ResourceIds.album_title);
        // Six grid columns on tablets, four on phones.
        int columnCount = ScreenUtils.isTablet(activity) ? 6 : 4;
        int spacing = DimenUtils.dp2px(activity, 1.0f);
        this.albumList = (RecyclerView) this.panelView.findViewById(ResourceIds.album_recycler);
        // Orientation 1 is vertical, so the albums stack top to bottom.
        this.albumList.setLayoutManager(new LinearLayoutManager(activity, 1, false));
        this.albumList.addItemDecoration(new DividerDecoration(DimenUtils.dp2px(activity, 1.0f), 869059788, false));
        this.albumAdapter = new AlbumAdapter(activity, new AlbumAdapter.AlbumCallback() {
            @Override
            public int getAllPhotosCount() {
                // Reports the size of allPhotos as the photo count of the all-photos entry.
                return CollagePhotoPanel.this.allPhotos.size();
            }

            @Override
            public Photo getCurrentPhoto() {
                // Hands back the first entry of allPhotos.
                return CollagePhotoPanel.this.allPhotos.get(0);
            }

            @Override
            public void onAlbumClick(int position, Album album) {
                // bucket id -101 opens the external picker instead of an album
                if (album.getBucketId() == MediaManager.EXTRA_BUCKET_ID) {
                    FreestyleUtils.openSystemAlbum(CollagePhotoPanel.this.activity);
                    // The picker path closes the list itself because selectAlbum, which normally
                    // closes it, is not reached.
                    CollagePhotoPanel.this.hideAlbumList();
                    return;
                }
                CollagePhotoPanel.this.selectAlbum(album);
            }
        });
        this.albumList.setAdapter(this.albumAdapter);
        this.photoGrid = (RecyclerView) this.panelView.findViewById(ResourceIds.photo_recycler);
        this.photoGrid.setLayoutManager(new GridLayoutManager(activity, columnCount, 1, false));
        this.photoGrid.addItemDecoration(new GridSpacingDecoration(spacing));
        this.photoAdapter = new PhotoGridAdapter(activity, new PhotoGridAdapter.PhotoGridListener() {
            @Override
            public int countOf(Photo photo) {
                return CollagePhotoPanel.this.countInCollage(photo);
            }

            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Grid position 0 is the camera slot, so the photo passed with it is not used.
                if (position == 0) {
                    CollagePhotoPanel.this.activity.openCamera();
                } else if (CollagePhotoPanel.this.photoAdapter.getMode() == 0) {
                    CollagePhotoPanel.this.addPhoto(photo);
                } else {
                    CollagePhotoPanel.this.replaceSelectedPhoto(photo);
                }
            }

            @Override
            public void onAddClick(int position, Photo photo) {
                // Tapping an item's add badge takes that photo out of the collage, subject to the
                // one-photo minimum in removePhoto.
                CollagePhotoPanel.this.removePhoto(photo);
            }
        });
        this.photoGrid.setAdapter(this.photoAdapter);
        this.albumListParams = (FrameLayout.LayoutParams) this.albumList.getLayoutParams();
        // A single updater serves both animators, since each only moves the same bottom margin.
        BottomMarginUpdater updater = new BottomMarginUpdater();
        // Built without values because the grid height is unknown here; showAlbumList and
        // hideAlbumList set the real range before each start.
        this.showAnimator = ValueAnimator.ofInt(new int[0]);
        this.showAnimator.setDuration(100);
        this.showAnimator.addUpdateListener(updater);
        this.showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The list becomes visible as the slide-in starts, and the hide animator makes it
                // GONE only after the slide-out ends, so it is seen moving both ways.
                CollagePhotoPanel.this.albumList.setVisibility(View.VISIBLE);
            }
        });
        this.hideAnimator = ValueAnimator.ofInt(new int[0]);
        this.hideAnimator.setDuration(100);
        this.hideAnimator.addUpdateListener(updater);
        this.hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CollagePhotoPanel.this.albumList.setVisibility(View.GONE);
            }
        });
        // Starts the first load, so the grid and album list fill in asynchronously after
        // construction.
        onAlbumsChanged();
    }

    /**
     * Loads the photos of currentAlbum off the UI thread, then sets the title and grid on the UI
     * thread. The all-photos album reuses allPhotos without a new query.
     */
    private void loadAlbumPhotos() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // bucket id -100 is the album of all photos, already loaded
                if (!(CollagePhotoPanel.this.currentAlbum == null || CollagePhotoPanel.this.currentAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID)) {
                    CollagePhotoPanel.this.albumPhotos = MediaManager.getInstance().getAlbumPhotos(CollagePhotoPanel.this.currentAlbum);
                }
                CollagePhotoPanel.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CollagePhotoPanel.this.albumTitle.setText(CollagePhotoPanel.this.currentAlbum.getBucketDisplayName());
                        CollagePhotoPanel.this.photoAdapter.setPhotos(CollagePhotoPanel.this.currentAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? CollagePhotoPanel.this.allPhotos : CollagePhotoPanel.this.albumPhotos);
                    }
                });
            }
        });
    }

    private void showAlbumList() {
        // Runs the list's bottom margin from the grid's current height down to 0 over 100 ms; with
        // a 600 px grid the margin goes 600 → 0.
        this.showAnimator.setIntValues(new int[]{this.photoGrid.getHeight(), 0});
        this.showAnimator.start();
        // The title's selected state is the open flag that onClick reads to choose between showing
        // and hiding.
        this.albumTitle.setSelected(true);
    }

    /**
     * Counts how many times the photo occurs among the activity's selected photos, using equals. A
     * photo placed in two cells gives 2, which the grid gets through countOf.
     */
    private int countInCollage(Photo photo) {
        int count = 0;
        Iterator it = this.activity.getSelectedPhotos().iterator();
        while (it.hasNext()) {
            if (((Photo) it.next()).equals(photo)) {
                count++;
            }
        }
        return count;
    }

    private void hideAlbumList() {
        this.hideAnimator.setIntValues(new int[]{0, this.photoGrid.getHeight()});
        this.hideAnimator.start();
        this.albumTitle.setSelected(false);
    }

    /**
     * Uses the same add-or-replace choice as a grid tap, decided by the adapter's mode.
     */
    public void onPhotoSelected(Photo photo) {
        if (this.photoAdapter.getMode() == 0) {
            addPhoto(photo);
        } else {
            replaceSelectedPhoto(photo);
        }
    }

    public void selectPhotoByPath(String path) {
        // Only allPhotos from the last load is searched, so a path added since then gives null and
        // the not-found toast.
        Photo photo = PhotoFinder.findByPath(this.allPhotos, path);
        if (photo != null) {
            if (this.photoAdapter.getMode() == 0) {
                addPhoto(photo);
            } else {
                replaceSelectedPhoto(photo);
            }
        } else {
            ToastUtils.show(this.activity, StringIds.photo_not_found);
        }
    }

    public void replaceSelectedPhoto(Photo photo) {
        // Ignored while the collage is animating. The photo file must pass isPhotoAvailable, and
        // the grid is refreshed so its per-photo counts follow the change.
        if (!this.collageView.isAnimating()) {
            if (this.collageView.getCurrentLayout() == null) {
                ToastUtils.show(this.activity, StringIds.no_layout_selected);
            }
            if (BitmapFiles.isPhotoAvailable(this.activity, photo.getData())) {
                this.collageView.replacePhoto(new CollagePhoto(this.activity, photo));
                this.photoAdapter.refresh();
            }
        }
    }

    /**
     * Only stores the mode; it decides whether later photo picks add or replace.
     */
    public void selectPhotoAt(int mode) {
        this.photoAdapter.setMode(mode);
    }

    public void selectAlbum(Album album) {
        // The list closes even when the same album is tapped again.
        hideAlbumList();
        // Albums are compared by reference; a reload happens only for a different object, followed
        // by a jump back to the top of the grid.
        if (this.currentAlbum != album) {
            this.currentAlbum = album;
            loadAlbumPhotos();
            this.photoGrid.scrollToPosition(0);
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return this.panelView;
    }

    @Override
    public int getHeight() {
        // Forty percent of the screen height, for example 2000 px gives 800 px.
        return (int) (ScreenUtils.getScreenHeight(this.activity) * 0.4f);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void hide() {
        // Swapping was turned off in show(); here it is turned back on and the collage's selection
        // is reset.
        this.collageView.setSwapEnabled(true);
        this.collageView.resetSelection();
    }

    /**
     * Reloads all photos and albums on a worker thread; the localized "others" string is passed to
     * getAlbums. The current album is kept only if the new list still contains it (by equals);
     * otherwise the first album is used, or none when the list is empty. The UI then gets the
     * title, the albums and that album's photos.
     */
    @Override
    public void onAlbumsChanged() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CollagePhotoPanel.this.allPhotos = MediaManager.getInstance().getAllPhotos();
                CollagePhotoPanel.this.albums = MediaManager.getInstance().getAlbums(CollagePhotoPanel.this.activity.getString(StringIds.others));
                if (CollagePhotoPanel.this.currentAlbum != null && !CollagePhotoPanel.this.albums.contains(CollagePhotoPanel.this.currentAlbum)) {
                    CollagePhotoPanel.this.currentAlbum = null;
                }
                if (CollagePhotoPanel.this.currentAlbum == null && CollagePhotoPanel.this.albums.size() > 0) {
                    CollagePhotoPanel.this.currentAlbum = CollagePhotoPanel.this.albums.get(0);
                }
                if (!(CollagePhotoPanel.this.currentAlbum == null || CollagePhotoPanel.this.currentAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID)) {
                    CollagePhotoPanel.this.albumPhotos = MediaManager.getInstance().getAlbumPhotos(CollagePhotoPanel.this.currentAlbum);
                }
                CollagePhotoPanel.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no album the title is set to an empty string and the grid gets a
                        // null list.
                        CollagePhotoPanel.this.albumTitle.setText(CollagePhotoPanel.this.currentAlbum == null ? "" : CollagePhotoPanel.this.currentAlbum.getBucketDisplayName());
                        CollagePhotoPanel.this.albumAdapter.setAlbums(CollagePhotoPanel.this.albums);
                        List<Photo> photos;
                        if (CollagePhotoPanel.this.currentAlbum == null) {
                            photos = null;
                        } else {
                            photos = CollagePhotoPanel.this.currentAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? CollagePhotoPanel.this.allPhotos : CollagePhotoPanel.this.albumPhotos;
                        }
                        CollagePhotoPanel.this.photoAdapter.setPhotos(photos);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the title row toggles the album list, using the title's selected state as the
        // flag.
        if (id == ResourceIds.album_title_layout) {
            if (this.albumTitle.isSelected()) {
                hideAlbumList();
            } else {
                showAlbumList();
            }
        } else if (id == ResourceIds.photo_panel_close) {
            this.activity.closePhotoPanel();
        }
    }

    @Override
    public void show() {
        // Swapping is disabled while the panel is open, and the grid counts are refreshed against
        // the current collage.
        this.collageView.setSwapEnabled(false);
        this.collageView.invalidate();
        this.photoAdapter.refresh();
        // In mode 0 any selected cell is cleared, so the next pick adds a new photo rather than
        // targeting that cell.
        if (this.photoAdapter.getMode() == 0) {
            this.collageView.clearSelection();
        }
    }

    /**
     * Adds a photo unless the collage is animating. The collage holds at most 18 photos: with 17
     * selected the photo is added, with 18 a toast shows the limit formatted with 18.
     */
    public void addPhoto(Photo photo) {
        if (!this.collageView.isAnimating()) {
            if (this.activity.getSelectedPhotos().size() >= 18) {
                CollageActivity collageActivity = this.activity;
                ToastUtils.show(collageActivity, String.format(collageActivity.getString(StringIds.select_photo_limit), new Object[]{Integer.valueOf(18)}));
            } else if (BitmapFiles.isPhotoAvailable(this.activity, photo.getData())) {
                this.collageView.addPhoto(new CollagePhoto(this.activity, photo));
                this.photoAdapter.refresh();
            }
        }
    }

    public void removePhoto(Photo photo) {
        if (!this.collageView.isAnimating()) {
            // Refused when exactly one photo is selected, so the collage never drops to zero
            // photos through this path.
            if (this.activity.getSelectedPhotos().size() == 1) {
                CollageActivity collageActivity = this.activity;
                ToastUtils.show(collageActivity, collageActivity.getString(StringIds.keep_one_photo));
            } else if (BitmapFiles.isPhotoAvailable(this.activity, photo.getData())) {
                // A new CollagePhoto is built from the photo and handed to the collage view to
                // remove.
                this.collageView.removePhoto(new CollagePhoto(this.activity, photo));
                this.photoAdapter.refresh();
            }
        }
    }

    /**
     * Writes each animated value into the album list's bottom margin. It calls setLayoutParams
     * again so the new margin is laid out on that frame.
     */
    private class BottomMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            CollagePhotoPanel.this.albumListParams.bottomMargin = ((Integer) animation.getAnimatedValue()).intValue();
            CollagePhotoPanel.this.albumList.setLayoutParams(CollagePhotoPanel.this.albumListParams);
        }
    }
}
