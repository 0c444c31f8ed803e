/*
 * Receives a Glide bitmap load and passes the decoded bitmap to the given CanvasView as its image
 * background; the load's other events do nothing here.
 */
package photoeditor.listener.load;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.res.editor.view.CanvasView;

/**
 * Glide target that hands a loaded picture to a canvas as its background.
 */
public class FitViewLoadListener extends CustomTarget<Bitmap> {
    private final CanvasView canvasView;

    public FitViewLoadListener(CanvasView canvasView) {
        this.canvasView = canvasView;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The bitmap goes to the canvas as it is, without copying or scaling here.
        canvasView.setImageBg(resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
