/*
 * Bottom panel for choosing which photos to edit: a grid showing the current album's photos and an
 * album list that slides over it. onAlbumsChanged loads all photos and albums on a background
 * thread, picks the current album, loads that album's photos and posts the results to the UI
 * thread. allPhotos, albumPhotos and currentAlbum are written on background threads and read on
 * the UI thread. Taps in the grid add photos to, or remove them from, the activity's selection,
 * with at most 9 photos selected and at least one kept. The album list's bottom margin is animated
 * to show and hide it.
 */
package app.photoeditor.multifit.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.view.recycler.decoration.DividerDecoration;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.photoselect.panel.SlidePanel;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.AlbumAdapter;
import photoeditor.adapter.PhotoGridAdapter;

import java.util.List;

public class PhotoPickerPanel implements SlidePanel, AlbumChangeListener, View.OnClickListener {
   private final MultiFitActivity activity;
   private final PhotoGridAdapter photoAdapter;
   private final RecyclerView photoRecycler;
   private final RecyclerView albumRecycler;
   private final AlbumAdapter albumAdapter;
   private final AppCompatTextView albumNameView;
   private final FrameLayout.LayoutParams recyclerParams;
   private List<Album> albums;

   private List<Photo> allPhotos;
   private List<Photo> albumPhotos;
   private View rootView;
   private Album currentAlbum;
   private ValueAnimator showAlbumAnimator;
   private ValueAnimator hideAlbumAnimator;

   public PhotoPickerPanel(MultiFitActivity activity) {
      this.activity = activity;

      rootView = activity.getLayoutInflater().inflate(LayoutIds.photoPickerPanel, null);
      rootView.findViewById(ResourceIds.albumSelector).setOnClickListener(this);
      rootView.findViewById(ResourceIds.pickDoneButton).setOnClickListener(this);
      albumNameView = rootView.findViewById(ResourceIds.albumNameText);

      // Tablets get 6 grid columns and phones 4, with a 1 dp gap between cells.
      int span = ScreenUtils.isTablet(activity) ? 6 : 4;
      int space = DimenUtils.dp2px(activity, 1f);

      albumRecycler = rootView.findViewById(ResourceIds.albumRecyclerView);
      albumRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
      albumRecycler.addItemDecoration(new DividerDecoration(DimenUtils.dp2px(activity, 1f), 0x33cccccc, false));
      albumAdapter = new AlbumAdapter(activity, new AlbumAdapter.AlbumCallback() {
         @Override
         public int getAllPhotosCount() {
            // Both album callbacks read allPhotos, so they depend on the background load having
            // set it; getCurrentPhoto returns its first element.
            return allPhotos.size();
         }

         @Override
         public Photo getCurrentPhoto() {
            return allPhotos.get(0);
         }

         @Override
         public void onAlbumClick(int index, Album album) {
            // bucket id -101 marks the entry that is not a real album
            if (album.getBucketId() == MediaManager.EXTRA_BUCKET_ID) {
               FreestyleUtils.openGallery(PhotoPickerPanel.this.activity);
               hideAlbumList();
               return;
            }
            selectAlbum(album);
         }
      });
      albumRecycler.setAdapter(albumAdapter);

      photoRecycler = rootView.findViewById(ResourceIds.photoRecyclerView);
      photoRecycler.setLayoutManager(new GridLayoutManager(activity, span, RecyclerView.VERTICAL, false));
      photoRecycler.addItemDecoration(new GridSpacingDecoration(space));
      photoAdapter = new PhotoGridAdapter(activity, new PhotoGridAdapter.PhotoGridListener() {
         @Override
         public int countOf(Photo photo) {
            // The adapter shows, for each photo, how many times it appears in the selection.
            return PhotoPickerPanel.this.countSelected(photo);
         }

         @Override
         public void onPhotoClick(int index, Photo photo) {
            // Grid position 0 opens the camera; any other position adds its photo.
            if (index == 0) {
               activity.openCamera();
            } else {
               addPhotoToEdit(photo);
            }
         }

         @Override
         public void onAddClick(int index, Photo photo) {
            // This callback removes the photo from the selection.
            removePhotoFromEdit(photo);
         }
      });
      photoRecycler.setAdapter(photoAdapter);

      // These are the album list's layout params; BottomMarginUpdater writes its bottom margin on
      // each animation frame.
      recyclerParams = (FrameLayout.LayoutParams) albumRecycler.getLayoutParams();

      BottomMarginUpdater listener = new BottomMarginUpdater();

      // Both album list animations last 100 ms.
      long duration = 100L;

      showAlbumAnimator = ObjectAnimator.ofInt();
      showAlbumAnimator.setDuration(duration);
      showAlbumAnimator.addUpdateListener(listener);
      showAlbumAnimator.addListener(new SimpleAnimatorListener() {
         @Override
         public void onAnimationStart(Animator animation) {
            albumRecycler.setVisibility(View.VISIBLE);
         }
      });

      hideAlbumAnimator = ObjectAnimator.ofInt();
      hideAlbumAnimator.setDuration(duration);
      hideAlbumAnimator.addUpdateListener(listener);
      hideAlbumAnimator.addListener(new SimpleAnimatorListener() {
         @Override
         public void onAnimationEnd(Animator animation) {
            albumRecycler.setVisibility(View.GONE);
         }
      });

      // Starts the first background load as soon as the views are wired.
      onAlbumsChanged();
   }

   /**
    * The album name and grid are updated on the UI thread after the background read, using
    * whatever currentAlbum holds at that moment.
    */
   private void loadAlbumPhotos() {
      BackgroundExecutor.getExecutor().execute(new Runnable() {
         @Override
         public void run() {
            // bucket id -100 is the album holding all photos
            if (currentAlbum != null && currentAlbum.getBucketId() != MediaManager.ALL_PHOTOS_BUCKET_ID) {
               // Only real albums reload albumPhotos. The all-photos album reuses allPhotos from
               // onAlbumsChanged().
               albumPhotos = MediaManager.getInstance().getAlbumPhotos(currentAlbum);
            }
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  albumNameView.setText(currentAlbum.getBucketDisplayName());
                  photoAdapter.setPhotos(currentAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? allPhotos : albumPhotos);
               }
            });
         }
      });
   }

   private void showAlbumList() {
      // Example: with a 600 px grid, the list's bottom margin runs from 600 to 0. The selected
      // state of the name view doubles as the open flag that onClick reads.
      showAlbumAnimator.setIntValues(photoRecycler.getHeight(), 0);
      showAlbumAnimator.start();
      albumNameView.setSelected(true);
   }

   private int countSelected(Photo photo) {
      int count = 0;
      List<Photo> selected = activity.getSelectedPhotos();
      // Counts by equals rather than by reference. addPhotoToEdit does not reject repeats, so a
      // selection of [A, B, A] gives A a count of 2.
      for (Photo p : selected) {
         if (p.equals(photo)) count++;
      }
      return count;
   }

   private void hideAlbumList() {
      // The reverse of showAlbumList: the margin runs from 0 back to the grid's height, and the
      // end callback sets the list GONE.
      hideAlbumAnimator.setIntValues(0, photoRecycler.getHeight());
      hideAlbumAnimator.start();
      albumNameView.setSelected(false);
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
      // Example: a 1999 px screen gives 799.6, which the cast truncates to 799.
      return (int) (ScreenUtils.getScreenHeight(activity) * 0.4f);
   }

   @Override
   public boolean isSwipeable() {
      // Returning true makes the panel controller report shows and hides of this panel to the
      // activity.
      return true;
   }

   @Override
   public boolean isAnimated() {
      // Returning false places this panel in the controller's panelView rather than altPanelView.
      return false;
   }

   @Override
   public void hide() {
   }

   public void addPhotoFromList(Photo photo) {
      addPhotoToEdit(photo);
   }

   public void selectPhotoByPath(String path) {
      // Searches only allPhotos, not the current album's photos; a miss shows a toast and nothing
      // is added.
      Photo photo = PhotoFinder.findByPath(allPhotos, path);
      if (photo != null) {
         addPhotoToEdit(photo);
      } else {
         ToastUtils.show(activity, StringIds.photoNotFound);
      }
   }

   @Override
   public void onAlbumsChanged() {
      BackgroundExecutor.getExecutor().execute(new Runnable() {
         @Override
         public void run() {
            allPhotos = MediaManager.getInstance().getAllPhotos();
            albums = MediaManager.getInstance().getAlbums(activity.getString(StringIds.others));
            // An album that is no longer listed is dropped, and the first listed album becomes
            // current; with no albums, currentAlbum stays null.
            if (currentAlbum != null && !albums.contains(currentAlbum)) {
               currentAlbum = null;
            }
            if (currentAlbum == null && albums.size() > 0) {
               currentAlbum = albums.get(0);
            }
            if (currentAlbum != null && currentAlbum.getBucketId() != MediaManager.ALL_PHOTOS_BUCKET_ID) {
               albumPhotos = MediaManager.getInstance().getAlbumPhotos(currentAlbum);
            }
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // With no album, the name is cleared and the grid is given null photos.
                  albumNameView.setText(currentAlbum == null ? "" : currentAlbum.getBucketDisplayName());
                  albumAdapter.setAlbums(albums);
                  photoAdapter.setPhotos(currentAlbum == null ? null : (currentAlbum.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID ? allPhotos : albumPhotos));
               }
            });
         }
      });
   }

   public void selectAlbum(Album album) {
      hideAlbumList();
      // Compared by reference; picking the current album again only closes the list.
      if (currentAlbum == album) return;
      currentAlbum = album;
      loadAlbumPhotos();
      // The grid scrolls to the top right away, before the background load delivers the new
      // photos.
      photoRecycler.scrollToPosition(0);
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id == ResourceIds.albumSelector) {
         if (albumNameView.isSelected()) {
            hideAlbumList();
         } else {
            showAlbumList();
         }
      } else if (id == ResourceIds.pickDoneButton) {
         activity.finishPicking();
      }
   }

   @Override
   public void show() {
      // Redraws the grid each time the panel is shown, so selection counts changed elsewhere
      // appear.
      photoAdapter.refresh();
   }

   public void addPhotoToEdit(Photo photo) {
      // Requests are ignored while the activity is processing; at 9 selected photos a formatted
      // toast is shown instead of adding.
      if (activity.isProcessing()) return;
      if (activity.getSelectedPhotos().size() >= 9) {
         ToastUtils.show(activity, String.format(activity.getString(StringIds.maxPhotosFormat), 9));
         return;
      }
      // The photo is added only when its data is available; otherwise the tap does nothing.
      if (BitmapFiles.isPhotoAvailable(activity, photo.getData())) {
         activity.addPhoto(photo);
         photoAdapter.refresh();
      }

   }

   public void removePhotoFromEdit(Photo photo) {
      if (activity.isProcessing()) {
         return;
      }
      // The last remaining photo cannot be removed; a toast explains why.
      if (activity.getSelectedPhotos().size() == 1) {
         ToastUtils.show(activity, StringIds.keepOnePhoto);
         return;
      }
      if (BitmapFiles.isPhotoAvailable(activity, photo.getData())) {
         activity.removePhoto(photo);
         photoAdapter.refresh();
      }
   }

   /**
    * One instance is shared by both album list animators.
    */
   private class BottomMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
         recyclerParams.bottomMargin = (Integer) animator.getAnimatedValue();
         albumRecycler.setLayoutParams(recyclerParams);
      }
   }
}
