/*
 * Shows the device's photos in a grid, with an album list that slides over it, and turns a picked
 * photo into a CollagePhoto for the collage view. Depending on the grid adapter's mode, the photo
 * is added or replaces the current photo. onAlbumsChanged and loadAlbumPhotos run their media
 * queries on the background executor and apply the results through runOnUiThread, so photos,
 * albums, selectedAlbum and filteredPhotos are written off the UI thread and read on it. The album
 * list opens and closes by animating its bottom margin between the grid's height and zero, with
 * the title's selected flag recording whether it is open. A hosting container calls show and hide;
 * show starts replace mode on the collage view in mode 2, and hide stops it.
 */
package app.template.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.AlbumAdapter;
import photoeditor.adapter.PhotoGridAdapter;
import app.photoselect.panel.SlidePanel;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.view.recycler.decoration.DividerDecoration;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import java.util.List;

public class PhotoPickerPanel implements SlidePanel, AlbumChangeListener, View.OnClickListener {
    private View rootView;
    private AppCompatTextView titleText;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private RecyclerView photoList;
    private PhotoGridAdapter photoAdapter;
    private ValueAnimator albumShowAnimator;
    private ValueAnimator albumHideAnimator;
    private FrameLayout.LayoutParams albumParams;
    /**
     * Every photo on the device, loaded by onAlbumsChanged; it also serves as the grid content for
     * the all-photos album.
     */
    private List<Photo> photos;
    private List<Album> albums;
    private TemplateActivity activity;
    private CollageView templateView;
    private Album selectedAlbum;
    /**
     * Photos of selectedAlbum, reloaded only when that album is not the all-photos bucket.
     */
    private List<Photo> filteredPhotos;

    public PhotoPickerPanel(TemplateActivity activity, CollageView templateView) {
        this.activity = activity;
        this.templateView = templateView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.freestylePhotoPanel, null);
        rootView.findViewById(ResourceIds.albumToggle).setOnClickListener(this);
        rootView.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        titleText = rootView.findViewById(ResourceIds.albumName);


        // Uses 6 grid columns on tablets and 4 otherwise.
        int gridSpan = ScreenUtils.isTablet(activity) ? 6 : 4;
        int spacing = DimenUtils.dp2px(activity, 1.0F);
        albumList = rootView.findViewById(ResourceIds.albumList);
        albumList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        albumList.addItemDecoration(new DividerDecoration(DimenUtils.dp2px(activity, 1.0F), 0x33CCCCCC, false));
        albumAdapter = new AlbumAdapter(activity, new AlbumAdapter.AlbumCallback() {
            @Override
            public int getAllPhotosCount() {
                // Both callbacks read the list loaded by onAlbumsChanged; getCurrentPhoto returns
                // the first of all photos.
                return photos.size();
            }

            @Override
            public Photo getCurrentPhoto() {
                return photos.get(0);
            }

            @Override
            public void onAlbumClick(int position, Album album) {
                // bucket id -101 marks the entry that is not a real album
                if (album.getBucketId() == MediaManager.EXTRA_BUCKET_ID) {
                    // Opening the camera also closes the album list, without changing the selected
                    // album.
                    FreestyleUtils.openCamera(PhotoPickerPanel.this.activity);
                    hideAlbums();
                    return;
                }
                selectAlbum(album);
            }
        });
        albumList.setAdapter(albumAdapter);

        photoList = rootView.findViewById(ResourceIds.photoList);
        photoList.setLayoutManager(new GridLayoutManager(activity, gridSpan, RecyclerView.VERTICAL, false));
        photoList.addItemDecoration(new GridSpacingDecoration(spacing));
        photoAdapter = new PhotoGridAdapter(activity, new PhotoGridAdapter.PhotoGridListener() {
            @Override
            public int countOf(Photo photo) {
                return countSelected(photo);
            }

            @Override
            public void onAddClick(int position, Photo photo) {
            }

            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Grid position 0 starts a capture through the activity instead of being treated
                // as a photo.
                if (position == 0) {
                    activity.takePhoto();
                    return;
                }

                // mode 2 replaces the current photo instead of adding one
                if (photoAdapter.getMode() == 2) {
                    replacePhoto(photo);
                } else {
                    addPhoto(photo);
                }
            }
        });
        photoList.setAdapter(photoAdapter);

        // One LayoutParams object and one MarginUpdater are shared by both animators, so each
        // frame mutates the same params and reapplies them.
        albumParams = (FrameLayout.LayoutParams) albumList.getLayoutParams();
        ValueAnimator.AnimatorUpdateListener updateListener = new MarginUpdater();
        // Created with no values; showAlbums and hideAlbums set the range before each start.
        albumShowAnimator = ObjectAnimator.ofInt();
        albumShowAnimator.setDuration(100);
        albumShowAnimator.addUpdateListener(updateListener);
        albumShowAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The list becomes visible when the show animation starts, and is set GONE only
                // once the hide animation ends, so it stays visible for the whole slide.
                albumList.setVisibility(View.VISIBLE);
            }
        });

        albumHideAnimator = ObjectAnimator.ofInt();
        albumHideAnimator.setDuration(100);
        albumHideAnimator.addUpdateListener(updateListener);
        albumHideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                albumList.setVisibility(View.GONE);
            }
        });
        onAlbumsChanged();
    }

    private void showAlbums() {
        // The bottom margin runs from the grid's height down to 0 over 100 ms; for a 600 px grid
        // that is 600 to 0. The title's selected flag marks the list as open for onClick.
        albumShowAnimator.setIntValues(photoList.getHeight(), 0);
        albumShowAnimator.start();
        titleText.setSelected(true);
    }

    /**
     * Counts equal entries in the activity's selected photos, so a photo picked twice reports 2
     * and an unpicked photo reports 0.
     */
    private int countSelected(Photo photo) {
        int result = 0;
        for (Photo selectedPhoto : activity.getSelectedPhotos()) {
            if (selectedPhoto.equals(photo)) {
                result++;
            }
        }

        return result;
    }

    private void hideAlbums() {
        // Reverse of showAlbums: the margin grows from 0 back to the grid's height, and the end
        // listener then sets the list GONE.
        albumHideAnimator.setIntValues(0, photoList.getHeight());
        albumHideAnimator.start();
        titleText.setSelected(false);
    }

    private class MarginUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            albumParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
            albumList.setLayoutParams(albumParams);
        }
    }

    /**
     * The all-photos album needs no query, because its grid content is the cached photos list.
     * Other albums are fetched in the background, and the title and grid are updated on the UI
     * thread.
     */
    private void loadAlbumPhotos() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // bucket id -100 is the album holding all photos
                if (selectedAlbum != null && selectedAlbum.getBucketId() != MediaManager.ALL_PHOTOS_BUCKET_ID) {
                    filteredPhotos = MediaManager.getInstance().getAlbumPhotos(selectedAlbum);
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        titleText.setText(selectedAlbum.getBucketDisplayName());
                        photoAdapter.setPhotos(selectedAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? photos : filteredPhotos);
                    }
                });
            }
        });
    }

    /**
     * Follows the grid's mode dispatch but skips the position 0 camera check, since no grid
     * position is involved.
     */
    public void onPhotoClicked(Photo photo) {
        if (photoAdapter.getMode() == 2) {
            replacePhoto(photo);
        } else {
            addPhoto(photo);
        }
    }

    /**
     * Searches all photos, not the current album. A path that is not found shows a toast and
     * changes nothing.
     */
    public void selectPhotoByPath(String path) {
        Photo photo = PhotoFinder.findByPath(photos, path);
        if (photo != null) {
            if (photoAdapter.getMode() == 2) {
                replacePhoto(photo);
            } else {
                addPhoto(photo);
            }
        } else {
            ToastUtils.show(activity, StringIds.photo_not_found);
        }
    }

    public void addPhoto(Photo photo) {
        // Returns silently when the file is not available, so no CollagePhoto is created for it.
        if (!BitmapFiles.isPhotoAvailable(activity, photo.getData())) {
            return;
        }

        CollagePhoto templatePhoto = new CollagePhoto(activity, photo);
        templateView.addPhoto(templatePhoto);
        // Refreshing the grid lets countOf redraw the selection counts after the collage changed.
        photoAdapter.refresh();
    }

    /**
     * The mode set here decides, in show and in each click handler, whether a pick adds or
     * replaces.
     */
    public void updateSelection(int mode) {
        photoAdapter.setMode(mode);
    }

    public void selectAlbum(Album album) {
        // The list is closed even when the same album is picked again. The identity check then
        // skips the reload, and the scroll to the top happens before the background load finishes.
        hideAlbums();
        if (selectedAlbum == album) {
            return;
        }
        selectedAlbum = album;
        loadAlbumPhotos();
        photoList.scrollToPosition(0);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getHeight() {
        // The panel takes 40% of the screen height, for example 800 px on a 2000 px tall screen.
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
        // Leaves panel mode and ends any replace mode that show started.
        activity.exitPanelMode();
        templateView.stopReplace();
    }

    @Override
    public void onAlbumsChanged() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                photos = MediaManager.getInstance().getAllPhotos();
                albums = MediaManager.getInstance().getAlbums(activity.getString(StringIds.camera));
                if (selectedAlbum != null && !albums.contains(selectedAlbum)) {
                    selectedAlbum = null;
                }
                if (selectedAlbum == null && albums.size() > 0) {
                    selectedAlbum = albums.get(0);
                }
                if (selectedAlbum != null && selectedAlbum.getBucketId() != MediaManager.ALL_PHOTOS_BUCKET_ID) {
                    filteredPhotos = MediaManager.getInstance().getAlbumPhotos(selectedAlbum);
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        titleText.setText(selectedAlbum == null ? "" : selectedAlbum.getBucketDisplayName());
                        albumAdapter.setAlbums(albums);
                        photoAdapter.setPhotos(selectedAlbum == null ? null : (selectedAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? photos : filteredPhotos));
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.albumToggle) {
            // The title's selected flag, set by showAlbums and cleared by hideAlbums, decides
            // which way the toggle goes.
            if (titleText.isSelected()) {
                hideAlbums();
            } else {
                showAlbums();
            }
        } else if (id == ResourceIds.closeButton) {
            activity.onBackPressed();
        }
    }

    @Override
    public void show() {
        // Redraws the grid first, so counts reflect selections made while the panel was hidden.
        photoAdapter.refresh();
        if (photoAdapter.getMode() == 2) {
            templateView.startReplace();
        }
    }


    public void replacePhoto(Photo photo) {
        // Same availability check as addPhoto; the collage view then swaps the photo in replace
        // mode instead of adding one.
        if (!BitmapFiles.isPhotoAvailable(activity, photo.getData())) {
            return;
        }

        CollagePhoto templatePhoto = new CollagePhoto(activity, photo);
        templateView.replacePhoto(templatePhoto);

        photoAdapter.refresh();
    }


}
