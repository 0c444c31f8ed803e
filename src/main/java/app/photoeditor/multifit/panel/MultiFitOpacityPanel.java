/*
 * Builds a panel with one seek bar that sets the opacity of the multi-fit content. Each progress
 * change updates the label, converts the value to an opacity fraction, stores it on the
 * MultiFitListener host and asks the activity to refresh. The owner adds the panel with attachTo
 * and raises it with bringToFront.
 */
package app.photoeditor.multifit.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;

public class MultiFitOpacityPanel implements SeekBarListener {
    private MultiFitActivity activity;
    private View rootView;
    private SeekBar seekBar;
    private TextView valueText;
    private MultiFitListener multiFitHost;

    public MultiFitOpacityPanel(MultiFitActivity activity, MultiFitListener multiFitHost) {
        this.activity = activity;
        this.multiFitHost = multiFitHost;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.multifit_opacity_panel, null);
        // Swallows every touch so that it does not fall through to views beneath the panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        valueText = (TextView) rootView.findViewById(ResourceIds.opacity_value_text);
        seekBar = (SeekBar) rootView.findViewById(ResourceIds.opacity_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    public void attachTo(FrameLayout contentLayout) {
        contentLayout.addView(rootView);
    }

    public void bringToFront(FrameLayout contentLayout) {
        contentLayout.bringChildToFront(rootView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress));
        // For example, progress 50 gives 50 / 100 * 0.8 + 0.2 = 0.6, and progress 0 gives 0.2
        // rather than 0.
        int alpha = progress;
        // maps 0..100 to 0.2..1.0
        float alpha2 = alpha / 100.0F * 0.8F + 0.2F;
        multiFitHost.setOpacity(alpha2);
        activity.refreshOpacity();
    }

}
