/*
 * Provides a sliding panel that shows device photos in a grid with an album selector, and adds
 * photos to or removes them from the freestyle canvas. The album and all-photos lists are loaded
 * on BackgroundExecutor and applied to the adapters on the UI thread; picking an album reloads
 * that album's photos the same way. The album list slides in and out by animating its bottom
 * margin between the photo grid's height and zero. A grid tap either adds the photo to the canvas
 * (mode 0) or applies it through the editor, while grid position 0 opens the activity's picker
 * instead.
 */
package photoeditor.freestyle.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;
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

import java.util.List;

public class PhotoPickerPanel implements SlidePanel, AlbumChangeListener, View.OnClickListener {

    private FreestyleActivity activity;
    private View rootView;
    private FreeStyleView freeStyleView;
    private AppCompatTextView albumNameTv;

    /**
     * Written on background threads and read on the UI thread by loadBucketPhotos and
     * onAlbumsChanged.
     */
    private Album currentAlbum;
    /**
     * Photos of currentAlbum; filled only when it is not the all-photos album.
     */
    private List<Photo> bucketPhotos;
    /**
     * Every photo from MediaManager; shown for the all-photos album and searched by
     * selectPhotoByPath.
     */
    private List<Photo> photos;
    private List<Album> albums;


    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private RecyclerView photoList;
    private PhotoGridAdapter photoAdapter;
    private FrameLayout.LayoutParams albumLayoutParams;

    public PhotoPickerPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.freestylePhotoPanel, null);
        this.rootView.findViewById(ResourceIds.albumToggle).setOnClickListener(this);
        this.rootView.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        this.albumNameTv = this.rootView.findViewById(ResourceIds.albumName);

        boolean isLandscape = ScreenUtils.isLandscape(activity);
        // Six grid columns in landscape and four in portrait, with 1 dp of spacing between cells.
        int spanCount = isLandscape ? 6 : 4;
        int spacing = DimenUtils.dp2px(activity, 1.0f);

        this.albumList = this.rootView.findViewById(ResourceIds.albumList);
        this.albumList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        // A 1 dp divider between album rows, in a grey whose alpha byte is 0x33.
        this.albumList.addItemDecoration(new DividerDecoration(DimenUtils.dp2px(this.activity, 1.0f), 0x33CCCCCC, false));

        this.albumAdapter = new AlbumAdapter(this.activity, new AlbumAdapter.AlbumCallback() {
            @Override
            public int getAllPhotosCount() {
                return photos.size();
            }

            @Override
            public Photo getCurrentPhoto() {
                // Uses the first entry of the all-photos list, so photos must be loaded and
                // non-empty when the adapter asks.
                return photos.get(0);
            }

            @Override
            public void onAlbumClick(int position, Album album) {
                // bucket id -101 is a special entry, not a real album
                if (album.getBucketId() == MediaManager.EXTRA_BUCKET_ID) {
                    // Opens the camera and collapses the list without changing currentAlbum.
                    FreestyleUtils.openCamera(activity);
                    hideAlbumList();
                } else {
                    selectAlbum(album);
                }
            }
        });

        this.albumList.setAdapter(this.albumAdapter);

        this.photoList = this.rootView.findViewById(ResourceIds.photoList);
        this.photoList.setLayoutManager(new GridLayoutManager(this.activity, spanCount, RecyclerView.VERTICAL, false));
        this.photoList.addItemDecoration(new GridSpacingDecoration(spacing));

        this.photoAdapter = new PhotoGridAdapter(this.activity, new PhotoGridAdapter.PhotoGridListener() {
            @Override
            public int countOf(Photo photo) {
                return countSelectedPhoto(photo);
            }

            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Grid position 0 is the picker entry rather than a photo.
                if (position == 0) {
                    PhotoPickerPanel.this.activity.openPicker();
                } else {
                    // The mode comes from setCheckedPosition: 0 adds the photo to the canvas, and
                    // any other value opens it through the editor.
                    if (photoAdapter.getMode() == 0) {
                        PhotoPickerPanel.this.addToFreestyle(photo);
                    } else {
                        PhotoPickerPanel.this.openPhotoEditor(photo);
                    }
                }
            }

            @Override
            public void onAddClick(int position, Photo photo) {
                // The cell's add control removes the photo from the canvas here, and
                // removeFromFreestyle decides whether that is allowed.
                PhotoPickerPanel.this.removeFromFreestyle(photo);
            }
        });
        this.photoList.setAdapter(photoAdapter);

        // This one params object is kept and changed in place by MarginUpdater on every frame.
        this.albumLayoutParams = (FrameLayout.LayoutParams) this.albumList.getLayoutParams();
        MarginUpdater updater = new MarginUpdater();

        // Created with no values; showAlbumList and hideAlbumList set the range just before each
        // start.
        this.showAnimator = ValueAnimator.ofInt();
        this.showAnimator.setDuration(100L);
        this.showAnimator.addUpdateListener(updater);
        this.showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The list becomes visible as the slide-in starts; the hide animator sets it GONE
                // only at the end, so it stays visible while sliding out.
                albumList.setVisibility(View.VISIBLE);
            }
        });

        this.hideAnimator = ValueAnimator.ofInt();
        this.hideAnimator.setDuration(100L);
        this.hideAnimator.addUpdateListener(updater);
        this.hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                albumList.setVisibility(View.GONE);
            }
        });

        // Loading is asynchronous, so both adapters stay empty until the background load posts its
        // results.
        onAlbumsChanged();
    }

    private void hideAlbumList() {
        // The bottom margin goes from 0 up to the grid's height, pushing the list down out of
        // view; for example, an 800 px grid moves it 0 to 800 px over 100 ms. The text view's
        // selected flag records whether the list is open, and onClick reads it.
        this.hideAnimator.setIntValues(0, photoList.getHeight());
        this.hideAnimator.start();
        this.albumNameTv.setSelected(false);
    }

    private void loadBucketPhotos() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // bucket id -100 is the all-photos album
                if (currentAlbum != null && currentAlbum.getBucketId() != MediaManager.ALL_PHOTOS_BUCKET_ID) {
                    bucketPhotos = MediaManager.getInstance().getAlbumPhotos(currentAlbum);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The name and photo list are applied together on the UI thread once
                        // loading finishes.
                        albumNameTv.setText(currentAlbum.getBucketDisplayName());
                        photoAdapter.setPhotos(currentAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? photos : bucketPhotos);
                    }
                });
            }
        });
    }

    private void showAlbumList() {
        this.showAnimator.setIntValues(photoList.getHeight(), 0);
        this.showAnimator.start();
        this.albumNameTv.setSelected(true);
    }

    /**
     * Returns how many entries in the activity's selected list equal this photo: 0 when it is not
     * selected, and each duplicate adds one.
     */
    private int countSelectedPhoto(Photo photo) {
        int count = 0;
        List<Photo> photos = activity.getSelectedPhotos();
        for (Photo photo2 : photos) {
            if (photo2.equals(photo)) {
                count++;
            }
        }
        return count;
    }

    public void onPhotoClicked(Photo photo) {
        if (this.photoAdapter.getMode() == 0) {
            addToFreestyle(photo);
        } else {
            openPhotoEditor(photo);
        }
    }

    public void selectPhotoByPath(String path) {
        // Searches the full photo list, not just the current album, and shows a toast when no
        // photo has that path.
        Photo photo = PhotoFinder.findByPath(this.photos, path);
        if (photo != null) {
            if (photoAdapter.getMode() == 0) {
                addToFreestyle(photo);
            } else {
                openPhotoEditor(photo);
            }
        } else {
            ToastUtils.show(this.activity, StringIds.photoNotFound);
        }
    }

    public void openPhotoEditor(Photo photo) {
        // Photos whose file is not available are skipped silently.
        if (BitmapFiles.isPhotoAvailable(this.activity, photo.getData())) {
            ImageLoader.applyEditedPhoto(this.activity, photo, photo.getData(), this.freeStyleView, false);
        }
    }

    public void setCheckedPosition(int i) {
        this.photoAdapter.setMode(i);
    }

    public void selectAlbum(Album album) {
        hideAlbumList();
        // Compared by reference; picking the album already shown only collapses the list, without
        // reloading or scrolling.
        if (this.currentAlbum != album) {
            this.currentAlbum = album;
            loadBucketPhotos();
            this.photoList.scrollToPosition(0);
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public int getHeight() {
        // 40% of the screen height; for example, a 2000 px screen gives 800 px.
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.4f);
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
        // Hiding the panel clears the canvas's current photo.
        this.freeStyleView.setCurrentPhoto(null);
    }

    @Override
    public void onAlbumsChanged() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                photos = MediaManager.getInstance().getAllPhotos();
                albums = MediaManager.getInstance().getAlbums(activity.getString(StringIds.camera));
                // The current album is kept if the refreshed list still contains an equal album;
                // otherwise it falls back to the first album, or stays null when there are no
                // albums.
                if (currentAlbum != null && !albums.contains(currentAlbum)) {
                    currentAlbum = null;
                }
                if (currentAlbum == null && albums.size() > 0) {
                    currentAlbum = albums.get(0);
                }
                if (currentAlbum != null && currentAlbum.getBucketId() != MediaManager.ALL_PHOTOS_BUCKET_ID) {
                    bucketPhotos = MediaManager.getInstance().getAlbumPhotos(currentAlbum);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // With no album, the name is empty and the grid gets a null list.
                        albumNameTv.setText(currentAlbum == null ? "" : currentAlbum.getBucketDisplayName());
                        albumAdapter.setAlbums(albums);
                        photoAdapter.setPhotos(currentAlbum == null ? null : currentAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? photos : bucketPhotos);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.albumToggle) {
            // The selected state toggles between showing and hiding the album list.
            if (this.albumNameTv.isSelected()) {
                this.hideAlbumList();
            } else {
                this.showAlbumList();
            }
        } else if (id == ResourceIds.closeButton) {
            this.activity.hideOperation();
        }
    }

    @Override
    public void show() {
        this.photoAdapter.refresh();
    }

    public void addToFreestyle(final Photo photo) {
        int selectCount = activity.getSelectedPhotos().size();
        // At most 9 photos can be selected; the limit is also formatted into the toast.
        if (selectCount >= 9) {
            ToastUtils.show(activity, String.format(activity.getString(StringIds.maxPhotosFormat), 9));
            return;
        }
        if (BitmapFiles.isPhotoAvailable(this.activity, photo.getData())) {
            // Decodes a bitmap scaled to fit 640×640, skipping both Glide's memory and disk
            // caches, and then wraps it with the source photo as a new canvas item; the grid
            // refresh lets countOf report the new selection.
            com.bumptech.glide.Glide.with(this.activity)
                    .asBitmap()
                    .load(photo.getData())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .override(640, 640)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            freeStyleView.addPhoto(new FreestylePhoto(activity, resource, photo));
                            photoAdapter.refresh();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }
    }

    public void removeFromFreestyle(Photo photo) {
        int selectCount = activity.getSelectedPhotos().size();
        // The last remaining photo cannot be removed; with one selected, only a toast is shown.
        if (selectCount == 1) {
            ToastUtils.show(activity, StringIds.keepOnePhoto);
            return;
        }
        if (BitmapFiles.isPhotoAvailable(this.activity, photo.getData())) {
            FreestylePhoto removed = null;
            List<FreestylePhoto> list = this.freeStyleView.getFreestylePhotos();
            // If several canvas items match, the last one in the list is removed.
            for (FreestylePhoto freestylePhoto : list) {
                if (freestylePhoto.getPhoto().equals(photo)) {
                    removed = freestylePhoto;
                }
            }
            if (removed != null) {
                freeStyleView.removePhoto(removed);
                photoAdapter.refresh();
            }
        }
    }

    private class MarginUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            albumLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            // Reassigning the params makes the list lay out again with the new margin.
            albumList.setLayoutParams(albumLayoutParams);
        }
    }
}
