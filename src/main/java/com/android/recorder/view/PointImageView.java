/*
 * Image view positioned from a PointF: setMPointF copies the point's x and y into the view's X and
 * Y.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.PointF;

import androidx.appcompat.widget.AppCompatImageView;

public class PointImageView extends AppCompatImageView{
    public PointImageView(Context context) {
        super(context);
    }

    public void setMPointF(PointF pointF){
        this.setX(pointF.x);
        this.setY(pointF.y);
    }
}
