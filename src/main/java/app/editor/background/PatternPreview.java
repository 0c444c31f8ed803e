/*
 * A full-screen editor for one border pattern, shown through an OverlayContainer with itself as
 * the PanelListener. setPattern loads the pattern and border images from the pattern's folder into
 * a BorderView, sizing its frame to the pattern's aspect ratio. The undo and redo buttons act on
 * the BorderView, and back goes through the activity. When the container removes the panel, the
 * result bitmap is built off the UI thread and handed to the shared FitView.
 */
package app.editor.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;

import app.res.ResourceIds;
import app.res.LayoutIds;
import app.photo.editor.ui.panel.PanelListener;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.cutout.AlphaFrameLayout;
import com.prisario.photoeditor.view.editor.fit.BorderView;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.editor.fit.model.BorderPattern;
import com.lb.library.thread.BackgroundExecutor;

import java.io.File;

public class PatternPreview implements PanelListener, View.OnClickListener {
    private BorderPattern item;
    private PhotoEditorActivity activity;
    private FitView fitView;
    private View rootView;
    private FrameLayout container;
    private AlphaFrameLayout transparentFrame;
    private BorderView borderView;

    public PatternPreview(PhotoEditorActivity activity, FitView fitView) {
        this.activity = activity;
        this.fitView = fitView;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.layout_pattern_edit, null);
        this.container = (FrameLayout) this.rootView.findViewById(ResourceIds.preview_container);
        this.transparentFrame = (AlphaFrameLayout) this.rootView.findViewById(ResourceIds.preview_frame);
        this.borderView = (BorderView) this.rootView.findViewById(ResourceIds.border_view);
        this.rootView.findViewById(ResourceIds.undo).setOnClickListener(this);
        this.rootView.findViewById(ResourceIds.redo).setOnClickListener(this);
        this.rootView.findViewById(ResourceIds.back).setOnClickListener(this);
    }

    @Override // app.photo.editor.ui.panel.PanelListener
    public void onPanelRemoved() {
        // The loading indicator is shown before the background job starts. It is hidden on the UI
        // thread just before the result reaches FitView, because Android views may only be changed
        // on that thread.
        this.activity.showLoading(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                final Bitmap bitmap = PatternPreview.this.borderView.getResultBitmap();
                PatternPreview.this.activity.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        PatternPreview.this.activity.showLoading(false);
                        PatternPreview.this.fitView.setBitmap(bitmap, false);
                    }
                });
            }
        });
    }

    public void showIn(OverlayContainer parent) {
        parent.show(this, this.rootView);
        // Keeps the frame hidden until setPattern has bitmaps in place, so the previous content is
        // not shown while loading.
        this.transparentFrame.setVisibility(View.INVISIBLE);
    }

    public void setPattern(BorderPattern item) {
        BorderPattern current = this.item;
        // Reopening an equal pattern only shows the frame again and leaves the BorderView as it
        // was.
        if (current != null && current.equals(item)) {
            this.transparentFrame.setVisibility(View.VISIBLE);
            return;
        }
        this.item = item;
        // Runs after layout so the container has its size
        this.borderView.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Bitmap pattern = BitmapFactory.decodeFile(PatternPreview.this.item.getFolder() + File.separator + PatternPreview.this.item.getPatternName());
                // If the pattern file cannot be decoded, the view gets only the current photo and
                // the frame stays hidden.
                if (pattern == null) {
                    PatternPreview.this.borderView.setBitmaps(PatternPreview.this.activity.getCurrentBitmap(), null, null);
                    return;
                }
                Bitmap border = BitmapFactory.decodeFile(PatternPreview.this.item.getFolder() + File.separator + PatternPreview.this.item.getBorderName());
                Bitmap src = PatternPreview.this.activity.getCurrentBitmap();
                int width = PatternPreview.this.container.getWidth();
                int height = PatternPreview.this.container.getHeight();
                int patternWidth = pattern.getWidth();
                int patternHeight = pattern.getHeight();
                float containerWidth = width;
                float containerHeight = height;
                // Example: a 1080x1500 container with an 800x600 pattern gives 0.72 below 1.33, so
                // height becomes 810 and the frame is 1080x810. A 1080x600 container with a
                // 600x800 pattern gives 1.8, at least 0.75, so width becomes 450.
                float ratio = (float) patternWidth / patternHeight;
                // Fit the pattern's aspect ratio inside the container
                if (containerWidth / containerHeight >= ratio) {
                    width = (int) (containerHeight * ratio);
                } else {
                    height = (int) (containerWidth / ratio);
                }
                // Only the frame's width and height change; its other layout params are kept.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) PatternPreview.this.transparentFrame.getLayoutParams();
                lp.width = width;
                lp.height = height;
                PatternPreview.this.transparentFrame.setLayoutParams(lp);
                PatternPreview.this.borderView.setBitmaps(src, pattern, border);
                PatternPreview.this.transparentFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.undo) {
            this.borderView.undo();
        } else if (id == ResourceIds.redo) {
            this.borderView.redo();
        } else if (id == ResourceIds.back) {
            this.activity.onBackPressed();
        }
    }
}
