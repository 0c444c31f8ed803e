/*
 * Draws a white ring over whatever lies beneath it, from a centre and radius kept as fractions so
 * the same values fit any view size. Callers move it with updateRegion and toggle it with
 * showRegion and hideRegion; every setter invalidates, so the next frame reflects the change.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Outline of the round region an adjustment is drawn in, shown while a finger is down. The region
 * comes as fractions of this view (centre x and y of the width and height, radius of the height). Type 0 draws a solid
 * ring, type 1 a dashed one.
 */
public class BlurRegionView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DashPathEffect dash;
    private float regionX = 0.5f;
    private float regionY = 0.5f;
    private float radius = 0.3f;
    /**
     * Starts hidden, so nothing is drawn until showRegion.
     */
    private boolean regionShown;

    public BlurRegionView(Context context) {
        this(context, null);
    }

    public BlurRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFFFFFFF);
        // Dash of 8dp drawn and 6dp gap, built once at construction and only switched in or out by
        // setType.
        dash = new DashPathEffect(new float[]{8 * density, 6 * density}, 0);
    }

    public void setType(int type) {

        // Any type other than 1, including 0, gives a solid ring.
        paint.setPathEffect(type == 1 ? dash : null);
        invalidate();
    }

    public void updateRegion(float x, float y, float radius) {
        this.regionX = x;
        this.regionY = y;
        this.radius = radius;
        invalidate();
    }

    public void showRegion() {
        regionShown = true;
        invalidate();
    }

    public void hideRegion() {
        regionShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (regionShown) {
            // Example: a 1080x1920 view with (0.5, 0.5, 0.3) draws at (540, 960) with radius 576
            // px; the radius follows the height only, so on a wide view the ring keeps its size
            // relative to the height.
            canvas.drawCircle(regionX * getWidth(), regionY * getHeight(), radius * getHeight(), paint);
        }
    }
}
