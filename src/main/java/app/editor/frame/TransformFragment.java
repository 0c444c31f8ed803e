/*
 * Lets the user straighten and warp an image with three adjustments: rotation, horizontal skew and
 * vertical skew. The base matrix scales the bitmap to fit its container, and each adjustment keeps
 * its own matrix. Every change rebuilds the result as base, then X skew, then rotation, then Y
 * skew, and shows it on the guide image view. A tab chooses which adjustment the shared seek bar
 * edits, and a two-finger rotate gesture also drives the rotation. Save renders the warped bitmap
 * at its source size off the main thread and returns it to the crop host, or to the editor
 * activity when there is no host.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.editor.transform.GuideImageView;
import com.lb.library.thread.BackgroundExecutor;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

/**
 * 图片旋转、倾斜变换处理
 */
public class TransformFragment extends BaseFragment
        implements View.OnTouchListener, View.OnClickListener, CursorSeekBar.CursorSeekBarListener {

    private BaseActivity activity;
    private Bitmap bitmap;

    private GuideImageView guideImageView;
    private CursorSeekBar seekBar;

    private LinearLayout skewXTab;
    private LinearLayout skewYTab;
    private LinearLayout rotateTab;
    private TextView degreeText;
    private View selectedTab;

    /**
     * Fits the bitmap's pixels to the view; it is set once in the posted layout step and every
     * composite starts from it.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * The displayed image size in view pixels; it stays zero until the posted layout step runs, so
     * the warp math needs that step first.
     */
    private float imageWidth;
    private float imageHeight;
    /**
     * Angles in degrees; each is restored to the seek bar when its tab is selected again.
     */
    private float rotationAngle;
    private float skewXAngle;
    private float skewYAngle;
    /**
     * Rebuilt on every change as base, then X skew, then rotation, then Y skew; a different order
     * would warp the image differently.
     */
    private Matrix resultMatrix = new Matrix();
    private Matrix rotateMatrix = new Matrix();
    private Matrix skewXMatrix = new Matrix();
    private Matrix skewYMatrix = new Matrix();
    /**
     * When set, the bitmap comes from this crop fragment and the result goes back to it.
     */
    private CropFragment transformHost;

    public TransformFragment(CropFragment transformHost) {
        this.transformHost = transformHost;
    }

    /**
     * Used without a host; the activity must then be a PhotoEditorActivity, or the casts in
     * onViewCreated and Save throw.
     */
    public TransformFragment() {
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentTransform;
    }

    @Override
    protected void onViewCreated(final View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true from onTouch consumes every touch on the root, so the touches do not
        // reach views behind this fragment.
        view.setOnTouchListener(this);

        // With no host, the bitmap comes from the editor activity and the result goes back to it.
        bitmap = transformHost != null ? transformHost.getCroppedBitmap() : ((PhotoEditorActivity) activity).getCurrentBitmap();
        view.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.btnSave).setOnClickListener(this);

        guideImageView = view.findViewById(ResourceIds.guideImageView);
        view.findViewById(ResourceIds.btnReset).setOnClickListener(this);
        degreeText = view.findViewById(ResourceIds.degreeText);

        seekBar = view.findViewById(ResourceIds.degreeSeekBar);
        seekBar.setListener(this);

        skewXTab = view.findViewById(ResourceIds.skewXTab);
        skewXTab.setOnClickListener(this);
        ((ImageView) skewXTab.findViewById(ResourceIds.tabIcon)).setImageResource(DrawableIds.icSkewX);
        ((TextView) skewXTab.findViewById(ResourceIds.tabText)).setText("X");

        skewYTab = view.findViewById(ResourceIds.skewYTab);
        skewYTab.setOnClickListener(this);
        ((ImageView) skewYTab.findViewById(ResourceIds.tabIcon)).setImageResource(DrawableIds.icSkewY);
        ((TextView) skewYTab.findViewById(ResourceIds.tabText)).setText("Y");

        rotateTab = view.findViewById(ResourceIds.rotateTab);
        rotateTab.setOnClickListener(this);
        ((ImageView) rotateTab.findViewById(ResourceIds.tabIcon)).setImageResource(DrawableIds.icRotate);
        ((TextView) rotateTab.findViewById(ResourceIds.tabText)).setText(activity.getString(StringIds.rotate));

        // Rotation is the tab selected at start; null means no previous tab has to be
        // un-highlighted.
        selectedTab = rotateTab;
        highlightTab(null, selectedTab);

        // Posted so the container is measured before the image is fitted into it.
        guideImageView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout containerLayout = view.findViewById(ResourceIds.imageContainer);
                float vw = containerLayout.getWidth();
                float vh = containerLayout.getHeight();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) guideImageView.getLayoutParams();
                float imageRatio = bitmap.getWidth() * 1f / bitmap.getHeight();
                float viewRatio = vw / vh;
                float scale = 1F;
                // Example: container 1080x1200 (ratio 0.9) and bitmap 2000x1000 (ratio 2) give
                // 1080x540 and scale 0.54.
                if (imageRatio > viewRatio) {
                    // 宽度填充，高度居中
                    layoutParams.width = containerLayout.getWidth();
                    layoutParams.height = (int) (containerLayout.getWidth() / imageRatio);
                    scale = layoutParams.width * 1f / bitmap.getWidth();
                } else {
                    // 高度填充
                    layoutParams.height = containerLayout.getHeight();
                    layoutParams.width = (int) (containerLayout.getHeight() * imageRatio);
                    scale = layoutParams.height * 1f / bitmap.getHeight();
                }
                imageWidth = layoutParams.width;
                imageHeight = layoutParams.height;

                guideImageView.setLayoutParams(layoutParams);
                // Starts from the view's own transform matrix, then adds the fit scale.
                Matrix matrix = guideImageView.getMatrix();
                baseMatrix.set(matrix);
                baseMatrix.postScale(scale, scale);
                guideImageView.setImageMatrix(baseMatrix);
                guideImageView.setShowGuide(true);
                guideImageView.setImageBitmap(bitmap);
            }
        });
        // The gesture adds each delta to the running angle, then updates the rotate tab, the seek
        // bar and the image in the same way the seek bar does.
        guideImageView.setOnRotateListener(new GuideImageView.OnRotateListener() {
            @Override
            public void onRotate(float degree) {
                rotationAngle += degree;
                // The gesture is kept within ±25 degrees.
                if (rotationAngle > 25) {
                    rotationAngle = 25;
                } else if (rotationAngle < -25) {
                    rotationAngle = -25;
                }
                highlightTab(selectedTab, rotateTab);
                seekBar.setProgress(rotationAngle, false);
                rotateMatrix.setRotate(rotationAngle, imageWidth / 2, imageHeight / 2);

                // The zoom below works out to cos + (long side / short side)·sin, so the rotated
                // image still covers the frame. It is 1 at 0 degrees; for 1080x540 at 10 degrees
                // it is about 0.985 + 2·0.174 ≈ 1.33.
                double tan = Math.tan(Math.abs(rotationAngle * Math.PI / 180));
                double sin = Math.sin(Math.abs(rotationAngle * Math.PI / 180));
                double cos = Math.cos(Math.abs(rotationAngle * Math.PI / 180));
                double scale = 1.0;
                if (imageWidth >= imageHeight) {
                    scale = (imageHeight / cos + (imageWidth - imageHeight * tan) * sin) / imageHeight;
                } else {
                    scale = (imageWidth / cos + (imageHeight - imageWidth * tan) * sin) / imageWidth;
                }
                rotateMatrix.postScale((float) scale, (float) scale, imageWidth / 2, imageHeight / 2);

                resultMatrix.set(baseMatrix);
                resultMatrix.postConcat(skewXMatrix);
                resultMatrix.postConcat(rotateMatrix);
                resultMatrix.postConcat(skewYMatrix);
                guideImageView.setImageMatrix(resultMatrix);
            }
        });
    }

    /**
     * Tints the previous tab white and the new tab in the selected color, then records the new tab
     * as selected; either view may be null.
     */
    public void highlightTab(View normalView, View highlightView) {
        if (normalView != null) {
            ImageView background = normalView.findViewById(ResourceIds.tabIcon);
            // A multiply of 0 with an added color turns every visible icon pixel that color, while
            // keeping the icon's alpha.
            background.setColorFilter(new LightingColorFilter(0, Color.WHITE));

            TextView iconText = normalView.findViewById(ResourceIds.tabText);
            iconText.setTextColor(Color.WHITE);
        }
        if (highlightView != null) {
            ImageView background = highlightView.findViewById(ResourceIds.tabIcon);
            background.setColorFilter(new LightingColorFilter(0, ContextCompat.getColor(activity, ColorIds.colorSelected)));

            TextView iconText = highlightView.findViewById(ResourceIds.tabText);
            iconText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorSelected));
        }
        selectedTab = highlightView;
    }

    @Override
    public void onStartTrackingTouch(CursorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CursorSeekBar seekBar) {

    }


    /**
     * Any BaseActivity can host this fragment, but without a host it must be a
     * PhotoEditorActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.btnCancel) {
            closeFragment();
        } else if (id == ResourceIds.btnSave) {
            // Rendering runs on the background executor; showLoading covers the wait.
            activity.showLoading(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Maps view pixels back to source pixels. Example: a 2000-pixel-wide bitmap in
                    // a 1080-wide view gives about 1.85, and the output keeps the bitmap's
                    // original size.
                    float scale = bitmap.getWidth() / (float) guideImageView.getWidth();
                    bitmap = guideImageView.cropBitmap(scale, bitmap.getWidth(), bitmap.getHeight());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            // The result goes back where the bitmap came from: the host crop
                            // fragment if present, else the activity.
                            if (transformHost != null) {
                                transformHost.setBitmap(bitmap);
                            } else {
                                ((PhotoEditorActivity) activity).setCurrentBitmap(bitmap);
                            }
                            closeFragment();
                        }
                    });
                }
            });
        } else if (id == ResourceIds.btnReset) {
            // Clears only the matrix of the selected tab; the other two adjustments stay applied.
            if (selectedTab == skewXTab) {
                skewXMatrix.reset();
            }
            if (selectedTab == skewYTab) {
                skewYMatrix.reset();
            }
            if (selectedTab == rotateTab) {
                rotateMatrix.reset();
            }
            // The composite is rebuilt in the usual order so the cleared matrix drops out.
            resultMatrix.set(baseMatrix);
            resultMatrix.postConcat(skewXMatrix);
            resultMatrix.postConcat(rotateMatrix);
            resultMatrix.postConcat(skewYMatrix);
            guideImageView.setImageMatrix(resultMatrix);
            seekBar.setProgress(0, false);
        } else if (id == ResourceIds.skewXTab) {
            // Tapping the tab that is already selected does nothing.
            if (selectedTab == skewXTab) {
                return;
            }
            highlightTab(selectedTab, skewXTab);
            // Moves the seek bar to this tab's stored angle.
            seekBar.setProgress(skewXAngle, false);
        } else if (id == ResourceIds.skewYTab) {
            if (selectedTab == skewYTab) {
                return;
            }
            highlightTab(selectedTab, skewYTab);
            seekBar.setProgress(skewYAngle, false);
        } else if (id == ResourceIds.rotateTab) {
            if (selectedTab == rotateTab) {
                return;
            }
            highlightTab(selectedTab, rotateTab);
            seekBar.setProgress(rotationAngle, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
        // The label shows the whole-degree part only, so 12.7 shows as "12°".
        degreeText.setText((int) progress + "°");
        if (selectedTab == skewXTab) {
            skewXAngle = progress;
            // Worked example: width 1080 at 25 degrees gives an extra width of 25/25·1080·0.5 =
            // 540 and a distance of tan 25°·1620 ≈ 755.
            float distance = (float) (Math.tan(Math.abs(progress * Math.PI / 180)) * (imageWidth
                    + Math.abs(progress / 25f * imageWidth * 0.5f)));
            float[] dst;
            // The corners are listed top-left, top-right, bottom-left, bottom-right, and dst must
            // use the same order.
            float[] src = new float[]{0, 0, imageWidth, 0, 0, imageHeight, imageWidth, imageHeight};
            // A positive angle pushes the right edge out by the extra width and spreads its
            // corners up and down by the distance; a negative angle does the same to the left
            // edge.
            if (progress >= 0) {
                dst = new float[]{0, 0, imageWidth + Math.abs(progress / 25f * imageWidth * 0.5f),
                        0 - distance, 0, imageHeight,
                        imageWidth + Math.abs(progress / 25f * imageWidth * 0.5f),
                        imageHeight + distance};
            } else {
                dst = new float[]{0 - Math.abs(progress / 25f * imageWidth * 0.5f),
                        0 - distance, imageWidth, 0,
                        0 - Math.abs(progress / 25f * imageWidth * 0.5f),
                        imageHeight + distance, imageWidth, imageHeight};
            }
            resultMatrix.set(baseMatrix);
            // A four-point mapping gives a perspective matrix, so the moved edge looks tilted
            // toward the viewer.
            skewXMatrix.setPolyToPoly(src, 0, dst, 0, 4);
            resultMatrix.postConcat(skewXMatrix);
            resultMatrix.postConcat(rotateMatrix);
            resultMatrix.postConcat(skewYMatrix);
            guideImageView.setImageMatrix(resultMatrix);
        }
        // Same rotation and zoom as the gesture path, but the seek bar value is used as is,
        // without the ±25 clamp.
        if (selectedTab == rotateTab) {
            rotationAngle = progress;
            rotateMatrix.setRotate(progress, imageWidth / 2, imageHeight / 2);

            double tan = Math.tan(Math.abs(rotationAngle * Math.PI / 180));
            double sin = Math.sin(Math.abs(rotationAngle * Math.PI / 180));
            double cos = Math.cos(Math.abs(rotationAngle * Math.PI / 180));
            double scale = 1.0;
            if (imageWidth >= imageHeight) {
                scale = (imageHeight / cos + (imageWidth - imageHeight * tan) * sin) / imageHeight;
            } else {
                scale = (imageWidth / cos + (imageHeight - imageWidth * tan) * sin) / imageWidth;

            }
            rotateMatrix.postScale((float) scale, (float) scale, imageWidth / 2, imageHeight / 2);

            resultMatrix.set(baseMatrix);
            resultMatrix.postConcat(skewXMatrix);
            resultMatrix.postConcat(rotateMatrix);
            resultMatrix.postConcat(skewYMatrix);
            guideImageView.setImageMatrix(resultMatrix);
        }
        // The vertical skew mirrors the horizontal one, using height in place of width. For height
        // 540 at 10 degrees, the extra height is 108 and the distance is tan 10°·648 ≈ 114.
        if (selectedTab == skewYTab) {
            skewYAngle = progress;
            float distance = (float) (Math.tan(Math.abs(progress * Math.PI / 180)) * (imageHeight
                    + Math.abs(progress / 25f * imageHeight * 0.5f)));
            float[] dst;
            float[] src = new float[]{0, 0, imageWidth, 0, 0, imageHeight, imageWidth, imageHeight};
            // A positive angle lifts the top edge by the extra height and spreads its corners
            // sideways by the distance; a negative angle lowers and spreads the bottom edge.
            if (progress >= 0) {
                dst = new float[]{0 - distance, 0 - Math.abs(progress / 25f * imageHeight * 0.5f),
                        imageWidth + distance, 0 - Math.abs(progress / 25f * imageHeight * 0.5f), 0,
                        imageHeight, imageWidth, imageHeight};
            } else {
                dst = new float[]{0, 0, imageWidth, 0, 0 - distance,
                        imageHeight + Math.abs(progress / 25f * imageHeight * 0.5f),
                        imageWidth + distance, imageHeight + Math.abs(progress / 25f * imageHeight * 0.5f)};
            }
            resultMatrix.set(baseMatrix);
            skewYMatrix.setPolyToPoly(src, 0, dst, 0, 4);
            resultMatrix.postConcat(skewXMatrix);
            resultMatrix.postConcat(rotateMatrix);
            resultMatrix.postConcat(skewYMatrix);
            guideImageView.setImageMatrix(resultMatrix);
        }
    }
}
