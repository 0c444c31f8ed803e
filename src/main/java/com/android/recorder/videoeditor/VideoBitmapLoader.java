/*
 * Builds a film-strip thumbnail for a recorded video. load queues a task on a priority executor;
 * the task reads the video's metadata, grabs evenly spaced frames through one shared
 * VideoFrameParser and draws them side by side into a single bitmap the size of the view. The
 * finished bitmap, or null on failure, reaches the Listener on the main thread. release sets a
 * flag that makes queued load tasks return early and stops delivery, then queues a task that
 * releases the parser.
 */
package com.android.recorder.videoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.thread.PriorityExecutor;

import tool.video.screen.recorder.R;

public class VideoBitmapLoader
{
    private final PriorityExecutor executor;
    private final VideoFrameParser parser;
    /**
     * May be null, in which case results are dropped.
     */
    private Listener callback;
    private boolean released;
    
    public VideoBitmapLoader() {
        this.executor = new PriorityExecutor();
        this.parser = new VideoFrameParser();
    }
    
    /**
     * On the main thread the callback is called directly. From a worker thread the method reposts
     * itself through MainHandler, so the released flag and the callback are checked on the main
     * thread at delivery time.
     */
    private void notifyResult(final int index, final RecorderFile file, final Bitmap bit) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!this.released && this.callback != null) {
                this.callback.onBitmapReady(index, file, bit);
            }
        }
        else {
            final int index2 = index;
            final RecorderFile file2 = file;
            final Bitmap bit2 = bit;
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    VideoBitmapLoader.this.notifyResult(index2, file2, bit2);
                }
            });
        }
    }
    
    /**
     * A zero width means the view has not been measured yet, so the load is deferred with
     * view.post instead of queuing a task that has no size.
     */
    public void load(final View view, final RecorderFile file) {
        if (view.getWidth() != 0) {
            if (!this.released) {
                this.executor.execute(new LoadTask(file, view.getWidth(), view.getHeight()));
            }
        }
        else if (!"ready".equals(view.getTag(R.id.selected_view))) {
            // view not laid out yet, retry once it is
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setTag("ready");
                    VideoBitmapLoader.this.load(view, file);
                }
            });
        }
    }
    
    public void release() {
        this.released = true;
        // The parser is released on the executor's worker thread rather than on the caller's
        // thread.
        this.executor.execute(new ClearTask(1));
    }
    
    public void setCallback(final Listener callback) {
        this.callback = callback;
    }
    
    public interface Listener
    {
        void onBitmapReady(final int index, final RecorderFile file, final Bitmap bitmap);
    }
    
    private class ClearTask extends PriorityExecutor.PriorityTask
    {
        public ClearTask(final int prior) {
            super(prior);
        }
        
        @Override
        public void runTask() {
            VideoBitmapLoader.this.parser.release();
        }
    }
    
    private class LoadTask extends PriorityExecutor.PriorityTask
    {
        private final RecorderFile file;
        private final int height;
        private final int width;
        
        public LoadTask(final RecorderFile file, final int width, final int height) {
            super(9);
            this.file = file;
            this.width = width;
            this.height = height;
        }
        
        @Override
        public void runTask() {
            if (VideoBitmapLoader.this.released) {
                return;
            }
            // video width, height, duration and rotation
            final int[] array = VideoBitmapLoader.this.parser.extractMetadata(this.file);
            int videoWidth = array[0];
            int videoHeight = array[1];
            final int duration = array[2];
            // rotated by 90 or 270 degrees: swap the dimensions
            if (array[3] / 90 % 2 != 0) {
                videoWidth = array[1];
                videoHeight = array[0];
            }
            // Any zero dimension or zero duration falls through to the null result at the end.
            if (videoWidth != 0 && videoHeight != 0 && this.width != 0) {
                if (this.height != 0) {
                    if (duration != 0) {
                        // Each frame keeps the video's aspect ratio at the view's height. E.g. a
                        // 1080x1920 video in a 600x100 view gives frames 56 px wide; 10 of them
                        // fill 560 px, which leaves a 20 px margin on each side to center the
                        // strip.
                        final int frameWidth = (int)((float)this.height / videoHeight * videoWidth);
                        final int frameCount = this.width / frameWidth;
                        final int startOffset = (this.width - frameWidth * frameCount) / 2;
                        Bitmap bitmap;
                        try {
                            // RGB_565 uses half the memory of ARGB_8888. An out-of-memory error
                            // gives a null result instead of crashing the worker.
                            bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
                        }
                        catch (OutOfMemoryError error) {
                            LogUtil.error("VideoBitmapLoader", error);
                            VideoBitmapLoader.this.notifyResult(this.getPriority(), this.file, null);
                            return;
                        }
                        final Canvas canvas = new Canvas(bitmap);
                        final Paint paint = new Paint(1);
                        final Rect rect = new Rect();
                        final Rect rect2 = new Rect();
                        int index = 0;
                        while (index < frameCount) {
                            // Each sample time is at the end of an equal slice, so the strip never
                            // shows time 0 and its last frame is at the full duration. E.g. 4
                            // frames over a duration of 10000 sample 2500, 5000, 7500 and 10000.
                            final int time = (int)((index + 1) / (float)frameCount * duration);
                            final Bitmap bitmap2 = VideoBitmapLoader.this.parser.getFrame(this.file, time, frameWidth, this.height);
                            // A frame that cannot be decoded leaves its slot blank instead of
                            // aborting the whole strip.
                            if (bitmap2 != null) {
                                rect.set(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
                                rect2.set(0, 0, frameWidth, this.height);
                                rect2.offsetTo(index * frameWidth + startOffset, 0);
                                canvas.drawBitmap(bitmap2, rect, rect2, paint);
                                // Each frame is recycled right after drawing, since only the
                                // composite bitmap goes to the listener.
                                bitmap2.recycle();
                            }
                            ++index;
                        }
                        VideoBitmapLoader.this.notifyResult(this.getPriority(), this.file, bitmap);
                        return;
                    }
                }
            }
            VideoBitmapLoader.this.notifyResult(this.getPriority(), this.file, null);
        }
    }
}
