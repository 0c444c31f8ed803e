/*
 * Lets a seek bar zoom the fit view relative to a base scale, which the view updates through its
 * zoom callback. The base starts at the view's current scale. Each progress change shows progress
 * minus 50 as text and sets the view's scale to a factor of that base.
 */
package app.editor.background;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;

public class ScaleSeekPanel implements SeekBarListener, FitView.OnZoomListener {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private View panelView;
    private float baseScale;
    private SeekBar seekBar;
    private TextView valueText;

    public ScaleSeekPanel(PhotoEditorActivity editorActivity, FitView fitView) {
        this.activity = editorActivity;
        this.fitView = fitView;
        fitView.setOnZoomListener(this);
        panelView = this.activity.getLayoutInflater().inflate(LayoutIds.scalePanel, null);
        // Consume touches so they do not reach the views below the panel
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBar = panelView.findViewById(ResourceIds.scaleSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        valueText = panelView.findViewById(ResourceIds.scaleValueText);
        baseScale = fitView.getCurrentScale();
    }

    @Override
    public void onZoomChanged(float scale)
    {
        // Later seek positions scale from this new value, not from the scale captured in the
        // constructor.
        baseScale = scale;
    }
    @Override
    public void onStartTrackingTouch(SeekBar sb)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb)
    {
    }
    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
    {
        valueText.setText(String.valueOf(progress - 50));
        // Progress 0..100 maps to 2x..0.5x of the base scale, 50 being 1x
        float f1, f2;
        // Upper half uses the factor (150 - progress) / 100. For example, progress 75 gives 0.75
        // and the label shows 25.
        if (progress >= 50) {
            f1 = 100 - progress + 50;
            f2 = 100.0F;
        } else {
            f1 = 100 - progress;
            f2 = 50.0F;
        }
        float scale = (f1 / f2) * baseScale;
        fitView.setScale(scale);
    }

    public void attachTo(FrameLayout container) {
        container.addView(panelView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(panelView);
    }
}
