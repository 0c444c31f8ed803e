/*
 * Runs the photo picker screen: initView reads the params (falling back to defaults), wires the
 * album list, the photo grid and the tray, then starts the first album load through
 * onAlbumsChanged, which AlbumManager also calls whenever albums change. Album loads run on
 * BackgroundExecutor and publish their results on the UI thread, so albums, allPhotos,
 * currentAlbum and albumPhotos are written only there. Taps go through selectPhoto, which either
 * returns the photo at once or adds it to selectedList. The list reports back through
 * onCountChanged, which refreshes the counter and both adapters. Confirm checks the minimum count
 * and passes a copy of the tray to the params' listener.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IPhotoSelectListener;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.AlbumManager;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.recycler.drag.DragCallback;
import com.prisario.photoeditor.view.recycler.drag.DragListener;

import java.util.ArrayList;
import java.util.List;

import app.photoselect.PhotoPreviewPanel;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.AlbumAdapter;
import photoeditor.adapter.PhotoAdapter;
import photoeditor.adapter.PhotoSelectAdapter;
import photoeditor.adapter.SelectedPhotoList;

/**
 * The photo picker: the device's albums, the photos of the open album, and a tray of the picked
 * photos (a photo may be picked more than once; the tray can be reordered by dragging). A long
 * press previews the album's photos. Confirming hands the picked photos to the params' listener.
 * In the pick-one mode (PhotoSelectParams.MODE_PICK_ONE) a tap on a photo returns it to the caller.
 */
public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener, AlbumChangeListener,
        AlbumAdapter.AlbumCallback, PhotoAdapter.PhotoListener, SelectedPhotoList.CountListener {

    /** The result extra under which the pick-one mode returns its photo. */
    public static final String KEY_SELECTED_PHOTO = "key_selected_photo";

    /**
     * Never null after initView, because a missing extra is replaced with a default
     * PhotoSelectParams, so isPickOne and the count checks need no null check.
     */
    private PhotoSelectParams params;
    /**
     * The tray; its order is the order that is delivered, and it may hold the same photo several
     * times, which countOf reports per photo.
     */
    private final SelectedPhotoList selectedList = new SelectedPhotoList();
    private List<Album> albums = new ArrayList<>();
    /**
     * Every photo from the last load; it backs the all-photos album's count and cover and is the
     * list the tray is synced against.
     */
    private List<Photo> allPhotos = new ArrayList<>();
    /**
     * Null until the first load finishes, or when there are no albums; equals detects a re-tap of
     * the open album and contains keeps it open across reloads.
     */
    private Album currentAlbum;
    private List<Photo> albumPhotos = new ArrayList<>();

    private TextView albumTitle;
    private TextView countView;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private PhotoAdapter photoAdapter;
    private PhotoSelectAdapter selectAdapter;
    private PhotoPreviewPanel previewPanel;

    public static void start(Activity activity, int requestCode, PhotoSelectParams params) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectParams.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    /** As start(Activity, ...), with the result going to fragment's onActivityResult. */
    public static void start(androidx.fragment.app.Fragment fragment, int requestCode, PhotoSelectParams params) {
        Intent intent = new Intent(fragment.getContext(), PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectParams.EXTRA_PARAMS, params);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_photo_select;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(PhotoSelectParams.EXTRA_PARAMS);
        if (params == null) {
            params = new PhotoSelectParams();
        }
        findViewById(ResourceIds.select_back).setOnClickListener(this);
        findViewById(ResourceIds.album_title_layout).setOnClickListener(this);
        findViewById(ResourceIds.select_confirm).setOnClickListener(this);
        albumTitle = findViewById(ResourceIds.album_title);
        countView = findViewById(ResourceIds.select_count);

        albumList = findViewById(ResourceIds.album_recycler);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        albumAdapter = new AlbumAdapter(this, this);
        albumList.setAdapter(albumAdapter);

        RecyclerView photoGrid = findViewById(ResourceIds.photo_recycler);
        photoGrid.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoAdapter(this, this);
        photoGrid.setAdapter(photoAdapter);

        RecyclerView selectedView = findViewById(ResourceIds.selected_recycler);
        selectedView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectAdapter = new PhotoSelectAdapter(this, selectedList);
        selectedView.setAdapter(selectAdapter);
        // Dragging a tray item moves it inside selectedList; the callback always returns true, so
        // no move is refused.
        new ItemTouchHelper(new DragCallback(new DragListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                selectedList.movePhoto(fromPosition, toPosition);
                return true;
            }
        })).attachToRecyclerView(selectedView);
        // In the pick-one mode a tap confirms, so there is no tray.
        if (isPickOne()) {
            findViewById(ResourceIds.select_confirm).setVisibility(View.GONE);
            selectedView.setVisibility(View.GONE);
        }

        previewPanel = new PhotoPreviewPanel(this);
        selectedList.setListener(this);
        // Fills the counter text before the tray first changes, e.g. "0/9" when the max count is
        // 9.
        onCountChanged(0);
        // Registered here and removed in onDestroy; the direct call below does the first load, so
        // the first load and later changes take the same path.
        AlbumManager.getInstance().addListener(this);
        onAlbumsChanged();
    }

    private boolean isPickOne() {
        return params.getMode() == PhotoSelectParams.MODE_PICK_ONE;
    }

    @Override
    protected void onDestroy() {
        AlbumManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Reads the albums again; the open album stays open while it still exists, and picked photos
     * that are gone leave the tray.
     */
    @Override
    public void onAlbumsChanged() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both queries run off the UI thread; their results are passed to the UI thread as
                // final locals, not written to fields here.
                final List<Photo> photos = MediaManager.getInstance().getAllPhotos();
                final List<Album> newAlbums = MediaManager.getInstance().getAlbums();
                Album album = currentAlbum;
                // Keeps the open album if the new list still contains an equal one, otherwise
                // falls back to the first album, or to null when there are none.
                if (album == null || !newAlbums.contains(album)) {
                    album = newAlbums.isEmpty() ? null : newAlbums.get(0);
                }
                final Album open = album;
                // The all-photos album reuses the list already read instead of querying again; no
                // album yields an empty list.
                final List<Photo> openPhotos = open == null ? new ArrayList<Photo>()
                        : open.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? photos : MediaManager.getInstance().getAlbumPhotos(open);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The query may finish after the screen is destroyed; the views are then
                        // left alone.
                        if (isDestroyed()) {
                            return;
                        }
                        allPhotos = photos;
                        albums = newAlbums;
                        currentAlbum = open;
                        albumPhotos = openPhotos;
                        albumAdapter.setAlbums(albums);
                        albumTitle.setText(open == null ? "" : open.getBucketDisplayName());
                        photoAdapter.setPhotos(albumPhotos);
                        // syncWith runs only when something is picked.
                        if (!selectedList.getPhotos().isEmpty()) {
                            selectedList.syncWith(allPhotos);
                        }
                    }
                });
            }
        });
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public List<Photo> getAlbumPhotos() {
        return albumPhotos;
    }

    public List<Photo> getSelectedPhotos() {
        return selectedList.getPhotos();
    }

    // AlbumAdapter.AlbumCallback: the all-photos album shows the count and newest photo of all.

    @Override
    public void onAlbumClick(int position, final Album album) {
        // The drop-down closes on every tap, even a re-tap of the open album, which needs no
        // reload.
        albumList.setVisibility(View.GONE);
        if (album == null || album.equals(currentAlbum)) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = MediaManager.getInstance().getAlbumPhotos(album);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentAlbum = album;
                        albumPhotos = photos;
                        albumTitle.setText(album.getBucketDisplayName());
                        photoAdapter.setPhotos(photos);
                    }
                });
            }
        });
    }

    @Override
    public int getAllPhotosCount() {
        return allPhotos.size();
    }

    @Override
    public Photo getCurrentPhoto() {
        // The first photo of the all-photos list serves as the cover; null when there are no
        // photos.
        return allPhotos.isEmpty() ? null : allPhotos.get(0);
    }

    // PhotoAdapter.PhotoListener

    @Override
    public void onItemClick(int position, Photo photo) {
        selectPhoto(photo);
    }

    @Override
    public void onItemLongClick(int position, List<Photo> photos) {
        // A negative position is ignored; the preview gets its own copy of the list.
        if (position >= 0) {
            previewPanel.showPhotos(new ArrayList<>(photos), position);
        }
    }

    @Override
    public int countOf(Photo photo) {
        // Lets each grid cell show how many times its photo sits in the tray.
        return selectedList.countSameData(photo);
    }

    /**
     * Picks a photo: in the pick-one mode it goes back to the caller at once, under
     * KEY_SELECTED_PHOTO; otherwise it joins the tray
     * unless the tray already holds the maximum.
     */
    public void selectPhoto(Photo photo) {
        if (photo == null) {
            return;
        }
        if (isPickOne()) {
            Intent data = new Intent();
            data.putExtra(KEY_SELECTED_PHOTO, photo);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        int max = params.getMaxCount();
        // A max of zero or less means no limit; with max 9 and nine picked, a tenth tap only shows
        // a toast.
        if (max > 0 && selectedList.getPhotos().size() >= max) {
            ToastUtils.show(this, getString(StringIds.select_max_photos, max));
            return;
        }
        selectedList.addPhoto(photo);
    }

    @Override
    public void onCountChanged(int count) {
        int max = params.getMaxCount();
        countView.setText(max > 0 ? count + "/" + max : String.valueOf(count));
        // Both adapters redraw, because the tray and the per-photo counts in the grid both read
        // selectedList.
        selectAdapter.notifyDataSetChanged();
        photoAdapter.refresh();
    }

    private void confirm() {
        int count = selectedList.getPhotos().size();
        // At least one photo is always required, even when getMinCount returns 0 or less; with min
        // 3 and two picked, a toast shows and nothing is delivered.
        int min = Math.max(1, params.getMinCount());
        if (count < min) {
            ToastUtils.show(this, getString(StringIds.select_min_photos, min));
            return;
        }
        // A copy is delivered, so the listener's list does not follow later tray changes.
        deliver(new ArrayList<>(selectedList.getPhotos()));
    }

    private void deliver(List<Photo> photos) {
        IPhotoSelectListener listener = params.getListener();
        if (listener != null) {
            // The second argument is true while the activity is not finishing; confirm never calls
            // finish itself.
            listener.onPhotosSelected(this, !isFinishing(), params.getMode(), photos);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.select_back) {
            onBackPressed();
        } else if (id == ResourceIds.album_title_layout) {
            albumList.setVisibility(albumList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == ResourceIds.select_confirm) {
            confirm();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the preview, then the album drop-down, and only then leaves the
        // screen.
        if (previewPanel.isVisible()) {
            previewPanel.hide();
        } else if (albumList.getVisibility() == View.VISIBLE) {
            albumList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
