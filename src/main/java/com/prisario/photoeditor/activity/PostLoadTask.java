/*
 * Runs on the UI thread and posts ApplyLoadedPhotos to the freestyle view, behind the work already
 * queued there.
 */
package com.prisario.photoeditor.activity;

class PostLoadTask implements Runnable {
    final LoadPhotosTask loadTask;

    PostLoadTask(LoadPhotosTask loadTask) {
        this.loadTask = loadTask;
    }

    public void run() {
        loadTask.activity.freeStyleView.post(new ApplyLoadedPhotos(this));
    }
}
