/*
 * Adjusts the activity's current bitmap with brightness, contrast and saturation filters, rendered
 * live in a GPUImageView. Tabs pick the current filter from a list of three, and the seek bar sets
 * its value. One-finger drags and pinches move or scale the filter's region, which the region view
 * shows while a finger is down. Confirm renders the filtered bitmap on a background thread, hands
 * it to the activity on the UI thread and closes; cancel closes without changing it.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.BlurRegionView;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.prisario.photoeditor.view.gesture.ScaleDetector;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.thread.BackgroundExecutor;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.editor.photo.filter.adjust.BrightnessFilter;
import app.editor.photo.filter.adjust.ContrastFilter;
import app.editor.photo.filter.adjust.EditorFilter;
import app.editor.photo.filter.adjust.SaturationFilter;

import java.util.ArrayList;

public class FilterFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener,
    SeekBarListener, ScaleDetector.ScaleListener {
    /**
     * Set in onAttach; the cast requires the host to be a PhotoEditorActivity.
     */
    private PhotoEditorActivity activity;
    private int selectedColor;

    private FrameLayout container;
    private BlurRegionView blurView;
    private GPUImageView gpuImageView;
    private EditorFilter currentFilter;
    private SeekBar seekBar;
    private TextView valueText;
    /**
     * Order matters: the tab clicks use indexes 0, 1 and 2 for brightness, contrast and
     * saturation.
     */
    private ArrayList<EditorFilter> filters;
    private Bitmap originalBitmap;
    private GestureDetector gestureDetector;
    private ScaleDetector scaleDetector;
    /**
     * The tab currently drawn in the selected color; it starts as the brightness tab.
     */
    private LinearLayout selectedTab;

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        contentView.setOnTouchListener(this);
        originalBitmap = activity.getCurrentBitmap();
        selectedColor = activity.getResources().getColor(ColorIds.colorSelected);

        container = contentView.findViewById(ResourceIds.blur_container);
        blurView = contentView.findViewById(ResourceIds.blur_region_view);
        // Posted so that the container has been laid out and has a real size before the region
        // view is sized.
        blurView.post(new Runnable() {
            @Override
            public void run() {
                float containerRatio = container.getWidth() * 1.0f / container.getHeight();
                float bitmapRatio = originalBitmap.getWidth() * 1.0f / originalBitmap.getHeight();
                int width;
                int height;

                // Fits the bitmap's aspect inside the container. For a 1000 x 800 container (ratio
                // 1.25) and a 2000 x 1000 bitmap (ratio 2.0), the width fills at 1000 and the
                // height becomes 1000 / 2 + 0.5, truncated to 500. A relatively taller bitmap
                // fills the height instead, and the +0.5 rounds the other side to the nearest
                // pixel.
                if (bitmapRatio > containerRatio) {
                    width = container.getWidth();
                    height = (int) (container.getWidth() / bitmapRatio + 0.5f);
                } else {
                    height = container.getHeight();
                    width = (int) (container.getHeight() * bitmapRatio + 0.5f);
                }

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) blurView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                blurView.setLayoutParams(layoutParams);
            }
        });
        blurView.setType(0);

        gpuImageView = contentView.findViewById(ResourceIds.gpu_image_view);
        int backgroundColor = activity.getResources().getColor(ColorIds.editor_background);
        // The renderer takes color channels as fractions, so each 0–255 channel is divided by 255;
        // 128, for example, becomes about 0.502.
        gpuImageView.setBackgroundColor(
            Color.red(backgroundColor) / 255f,
            Color.green(backgroundColor) / 255f,
            Color.blue(backgroundColor) / 255f
        );
        // The view receives the bitmap's width-to-height ratio so the rendered image keeps its
        // shape.
        gpuImageView.setRatio((originalBitmap.getWidth() * 1.0f) / originalBitmap.getHeight());
        gpuImageView.setImage(originalBitmap);

        filters = new ArrayList<>();
        filters.add(new BrightnessFilter(activity));
        filters.add(new ContrastFilter(activity));
        filters.add(new SaturationFilter(activity));
        currentFilter = filters.get(0);
        gpuImageView.setFilter(currentFilter);
        gpuImageView.setOnTouchListener(this);

        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                synchronized (this) {
                    // A drag moves the region only when both the start and current events have one
                    // finger; multi-finger movement is left to the scale detector.
                    if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
                        // The filter receives the scroll distance since the last event. The image
                        // is then redrawn and the region overlay follows.
                        currentFilter.translate(distanceX, distanceY);
                        gpuImageView.requestRender();
                        refreshBlur();
                    }
                    return true;
                }
            }
        });

        scaleDetector = new ScaleDetector(activity, this);
        scaleDetector.setMinSpan(5);
        scaleDetector.setMaxSpan(5);

        seekBar = contentView.findViewById(ResourceIds.blur_seek_bar);
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(this);
        valueText = contentView.findViewById(ResourceIds.blur_seek_value);
        valueText.setText("50");

        LinearLayout brightnessTab = contentView.findViewById(ResourceIds.tab_brightness);
        ViewUtils.setupToolItem(brightnessTab, DrawableIds.ic_brightness, ResourceIds2.brightness, this);
        selectedTab = brightnessTab;

        LinearLayout contrastTab = contentView.findViewById(ResourceIds.tab_contrast);
        ViewUtils.setupToolItem(contrastTab, DrawableIds.ic_contrast, ResourceIds2.contrast, this);

        LinearLayout saturationTab = contentView.findViewById(ResourceIds.tab_saturation);
        ViewUtils.setupToolItem(saturationTab, DrawableIds.ic_saturation, ResourceIds2.saturation, this);

        setTabSelected(selectedTab, true);

        contentView.findViewById(ResourceIds.btn_cancel).setOnClickListener(this);
        contentView.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
        contentView.findViewById(ResourceIds.btn_reset).setOnClickListener(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    public void selectFilter(boolean shouldSelect, int filterIndex, View tab) {
        // This is false when the tapped tab's filter is already current; then only the highlight
        // moves, and the filter and bar stay as they are.
        if (shouldSelect) {
            currentFilter = filters.get(filterIndex);
            gpuImageView.setFilter(currentFilter);
            // Setting the bar here does not reapply a value, because onProgressChanged ignores
            // changes not made by the user.
            seekBar.setProgress(currentFilter.getProgress());
            valueText.setText(currentFilter.getProgress() + "");
        }
        setTabSelected(selectedTab, false);
        selectedTab = (LinearLayout) tab;
        setTabSelected(selectedTab, true);
    }

    public void refreshBlur() {
        // Keeps the overlay aligned with the current filter's region center and radius.
        blurView.updateRegion(currentFilter.getRegionX(), currentFilter.getRegionY(), currentFilter.getRegionRadius());
    }

    @Override
    public boolean onScaleBegin(ScaleDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleDetector detector) {
    }

    @Override
    public boolean onScale(ScaleDetector detector) {
        synchronized (this) {
            // A scale factor of 1.1 passes 0.1, so the filter gets the relative change, and a
            // factor of 1.0 changes nothing.
            currentFilter.scale(detector.getScaleFactor() - 1f);
            gpuImageView.requestRender();
            refreshBlur();
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.tab_brightness) {
            // The brightness and saturation tabs fall through to the end of this method, which
            // sets the region view type back to 0; contrast sets type 1 and returns.
            selectFilter(!((currentFilter instanceof BrightnessFilter)), 0, v);
        } else if (id == ResourceIds.tab_contrast) {
            selectFilter(!((currentFilter instanceof ContrastFilter)), 1, v);
            blurView.setType(1);
            return;
        } else if (id == ResourceIds.tab_saturation) {
            selectFilter(!((currentFilter instanceof SaturationFilter)), 2, v);
        } else if (id == ResourceIds.btn_cancel) {
            closeFragment();
            return;
        } else if (id == ResourceIds.btn_confirm) {
            activity.showLoading(true);
            // The live view is hidden while the bitmap is read back from the renderer.
            gpuImageView.setVisibility(View.GONE);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; the result is applied back on the UI thread before
                    // the fragment closes.
                    final Bitmap bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(bitmap);
                            closeFragment();
                        }
                    });
                }
            });
            return;
        } else if (id == ResourceIds.btn_reset) {
            // Nothing happens when the shown value is already "50".
            if (!("50".contentEquals(valueText.getText()))) {
                seekBar.setProgress(50);
                valueText.setText("50");
                currentFilter.setProgress(50);
                // The saturation value matches what onProgressChanged gives for 50: (50 + 1) /
                // 5000 = 0.0102. The other filters take the progress value itself.
                float resetValue = (currentFilter instanceof SaturationFilter) ? 0.0102f : 50;
                currentFilter.setValue(resetValue);
                gpuImageView.requestRender();
            }
            return;
        } else {
            return;
        }
        blurView.setType(0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A finger down shows the region at the filter's current position; lifting, cancel
                // or an outside touch hides it.
                refreshBlur();
                blurView.showRegion();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                blurView.hideRegion();
                break;
        }
        // The root view shares this listener, but only touches on the GPU view drive the drag and
        // pinch detectors. Returning true consumes touches on both.
        if (view.getId() == ResourceIds.gpu_image_view) {
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_filter;
    }

    private void setTabSelected(LinearLayout tab, boolean isSelected) {
        // Each tab must hold its icon as child 0 and its label as child 1.
        AppCompatImageView icon = (AppCompatImageView) tab.getChildAt(0);
        // The selected tab is tinted with the selected color; the others are white.
        int colorFilter = isSelected ? selectedColor : Color.WHITE;
        icon.setColorFilter(colorFilter);

        TextView label = (TextView) tab.getChildAt(1);
        int textColor = isSelected ? selectedColor : Color.WHITE;
        label.setTextColor(textColor);

        tab.setSelected(isSelected);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            synchronized (this) {
                valueText.setText(String.valueOf(progress));
                if (currentFilter instanceof SaturationFilter) {
                    // Saturation maps progress to (progress + 1) / 5000, so 99 gives 0.02; the
                    // other filters take the raw progress.
                    currentFilter.setValue((progress + 1) / 5000.0f);
                } else {
                    currentFilter.setValue(progress);
                }
                // Storing the progress on the filter lets selectFilter restore the bar when this
                // tab is chosen again.
                currentFilter.setProgress(progress);
                gpuImageView.requestRender();
            }
        }
    }
}
