/*
 * Holds the ordered photos the user has picked and reports the new count to an optional listener
 * after each add, replace, clear or removal. The backing ArrayList is created once and only
 * changed in place, so a caller holding the result of getPhotos sees later changes. Reordering
 * through movePhoto sends no notice because the size stays the same.
 */
package photoeditor.adapter;

import com.prisario.photoeditor.entity.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedPhotoList {

    public interface CountListener {
        void onCountChanged(int count);
    }

    public SelectedPhotoList() {
        photos = new ArrayList<>();
    }

    private final ArrayList<Photo> photos;
    private CountListener listener;

    public void addPhoto(Photo photo) {
        photos.add(photo);
        if (listener != null)
            listener.onCountChanged(photos.size());
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos.clear();
        // Refills the same instance instead of reassigning it, so references already handed out by
        // getPhotos stay current.
        this.photos.addAll(photos);
        if (listener != null)
            listener.onCountChanged(this.photos.size());
    }

    public void clear() {
        photos.clear();
        if (listener != null)
            listener.onCountChanged(photos.size());
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * Matches on getData equality, so duplicates count: three entries that share p's data return
     * 3, and no match returns 0.
     */
    public int countSameData(Photo p) {
        int count = 0;
        for (Photo photo : photos) {
            if (photo.getData().equals(p.getData())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps this list's order but takes the Photo objects from the given list, and drops entries
     * with no data match there. For example, current [a, b, c] and given [c', a'] give [a', c'].
     * If the given list holds two matches for one entry, both are appended in its place.
     */
    public void syncWith(List<Photo> photos) {
        ArrayList<Photo> target = new ArrayList<>();
        for (int i = 0, size = this.photos.size(); i < size; i++) {
            Photo p1 = this.photos.get(i);
            for (Photo p2 : photos) {
                if (p1.getData().equals(p2.getData())) {
                    target.add(p2);
                }
            }
        }
        setPhotos(target);
    }

    public void removeAt(int i) {
        // An index outside 0..size-1 throws from ArrayList.remove before the listener is told.
        photos.remove(i);
        if (listener != null)
            listener.onCountChanged(photos.size());
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    // Moves the photo at position i to position i1 by swapping neighbours
    public void movePhoto(int from, int to) {
        // Reorders without notifying the listener, since the count does not change. Example: [A,
        // B, C, D] with movePhoto(0, 2) gives [B, C, A, D]. When from equals to, neither loop runs.
        if (from == 0 && to == 0) {
            return;
        }

        if (from < to) {
            for (int a = from; a < to; a++) {
                Collections.swap(this.photos, a, a + 1);
            }
        } else {
            for (int a = from; a > to; a--) {
                Collections.swap(this.photos, a, a - 1);
            }
        }
    }

}
