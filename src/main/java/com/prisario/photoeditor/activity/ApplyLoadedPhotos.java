/*
 * Runs on the UI thread as the last step of photo loading: it applies the ratio entity fetched
 * with index 1, gives the decoded photos to the freestyle view and hides the loading indicator.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.entity.RatioEntity;

class ApplyLoadedPhotos implements Runnable {
	final PostLoadTask postTask;

	ApplyLoadedPhotos(PostLoadTask postTask) {
		this.postTask = postTask;
	}

	public void run() {
		RatioEntity entity = RatioEntity.getRatioEntity(postTask.loadTask.activity, 1);
		postTask.loadTask.activity.applyRatio(entity);
		postTask.loadTask.activity.freeStyleView.setFreestylePhotos(postTask.loadTask.list);
		postTask.loadTask.activity.showLoading(false);
	}
}
