/*
 * Decodes each selected photo on a background thread into a bitmap no larger than 640 by 640,
 * skipping Glide's memory and disk caches, and adds it to the shared list as a FreestylePhoto. A
 * photo whose load fails or is interrupted is skipped, so the list can be shorter. Afterwards
 * PostLoadTask is queued on the UI thread.
 */
package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;

import java.util.List;
import java.util.concurrent.ExecutionException;

class LoadPhotosTask implements Runnable {
	final FreestyleActivity activity;
	final List list;

	LoadPhotosTask(FreestyleActivity activity, List list) {
		this.activity = activity;
		this.list = list;
	}

	public void run() {
		for (int i = 0; i < activity.selectedPhotos.size(); i++) {
			String path = activity.selectedPhotos.get(i).getData();
			try {
				Bitmap bitmap = Glide.with(activity).asBitmap().load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(640, 640).submit().get();
				list.add(new FreestylePhoto(activity, bitmap, activity.selectedPhotos.get(i)));
			} catch (ExecutionException | InterruptedException e) {
				e.printStackTrace();
			}
		}

		activity.runOnUiThread(new PostLoadTask(this));
	}


}
