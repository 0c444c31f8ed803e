/*
 * Lets the user crop, rotate and flip the activity's current bitmap in a crop view, then either
 * apply the result or pass it on. Both the confirm button and the next button start an
 * asynchronous crop. The pendingSave flag set at click time decides what onCropImageComplete does:
 * either the cropped bitmap replaces the activity's image and the fragment closes, or it is kept
 * for a TransformFragment that fetches it through getCroppedBitmap. Original and crop sizes are
 * tracked so the size label and the crop size dialog stay in step with the crop window.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.crop.CropImageView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.RatioAdapter;
import app.dialog.download.CropSizeDialog;

import java.util.List;

public class CropFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        CropImageView.OnCropWindowSizeChangeListener, CropImageView.OnCropImageCompleteListener {
    /**
     * Set in onAttach; attaching to any other kind of activity throws a ClassCastException there.
     */
    private PhotoEditorActivity activity;
    private Bitmap croppedBitmap;
    private Bitmap bitmap;
    /**
     * Width and height of the image in its current orientation. Rotation swaps them, and they are
     * passed to the crop size dialog.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * Latest crop window size, updated by the crop view callback and by setCropSize. It also
     * supplies the ratio when the aspect lock is switched on.
     */
    private int cropWidth;
    private int cropHeight;
    private TextView sizeText;
    private CropImageView cropView;
    private RatioAdapter ratioAdapter;
    private RatioEntity selectedRatio;
    private ImageView aspectLockButton;
    private RecyclerView ratioList;
    /**
     * Becomes true once confirm is clicked and is never cleared, so every later crop result is
     * applied directly as well.
     */
    private boolean pendingSave;

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // confirm applies the crop directly, otherwise the cropped image goes on to the transform step
        if (pendingSave) {
            // A null crop result leaves the activity's bitmap unchanged, but the fragment still
            // closes.
            if (result.getBitmap() != null) {
                activity.setCurrentBitmap(result.getBitmap());
            }
            closeFragment();
        } else {
            croppedBitmap = result.getBitmap();
            activity.showFragment(new TransformFragment(this));
        }
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        contentView.setOnTouchListener(this);
        contentView.findViewById(ResourceIds.btn_cancel).setOnClickListener(this);
        contentView.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
        contentView.findViewById(ResourceIds.btn_crop_size).setOnClickListener(this);

        sizeText = contentView.findViewById(ResourceIds.tv_crop_size);
        aspectLockButton = contentView.findViewById(ResourceIds.iv_aspect_lock);
        aspectLockButton.setOnClickListener(this);

        cropView = contentView.findViewById(ResourceIds.crop_image_view);
        cropView.setOnCropImageCompleteListener(this);
        cropView.setOnCropWindowSizeChangeListener(this);
        // A bitmap already held is kept; otherwise the activity's current one is used.
        if (this.bitmap == null) {
            this.bitmap = this.activity.getCurrentBitmap();
        }
        setBitmap(this.bitmap);

        int[] buttons = {
                ResourceIds.btn_cancel,
                ResourceIds.btn_confirm,
                ResourceIds.btn_rotate,
                ResourceIds.btn_flip_vertical,
                ResourceIds.btn_flip_horizontal,
                ResourceIds.btn_crop_next,
        };
        for (int id : buttons) {
            contentView.findViewById(id).setOnClickListener(this);
        }

        List<RatioEntity> ratios = RatioUtils.getRatiosWithZeroWidth(activity);
        // The first ratio in the list starts out selected.
        this.selectedRatio = ratios.get(0);

        ratioList = contentView.findViewById(ResourceIds.ratio_recycler_view);
        ratioList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        this.ratioAdapter = new RatioAdapter(activity, ratios, new RatioAdapter.RatioListener() {
            @Override
            public boolean isSelected(RatioEntity entity) {
                return selectedRatio.equals(entity);
            }

            @Override
            public void onSelect(RatioEntity entity) {
                // Tapping the ratio that is already selected does nothing.
                if (selectedRatio.equals(entity)) return;
                selectedRatio = entity;
                // A ratio with a width above zero fixes the aspect to width:height; a zero width
                // gives a free crop.
                setRatio(selectedRatio.getWidth() > 0, selectedRatio.getWidth(), selectedRatio.getHeight());
            }
        });
        ratioList.setAdapter(this.ratioAdapter);
    }

    public Bitmap getCroppedBitmap() {
        return this.croppedBitmap;
    }

    public void setCropSize(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        this.cropView.setCropRectSize(width, height);
    }

    public void setRatio(boolean isFixed, int... sizes) {
        // The lock button is offered only for free crops, and it is reset to unlocked each time
        // the ratio changes.
        this.aspectLockButton.setVisibility(isFixed ? View.GONE : View.VISIBLE);
        this.aspectLockButton.setSelected(false);
        this.cropView.setFixedAspectRatio(isFixed);
        if (isFixed) {
            this.cropView.setAspectRatio(sizes[0], sizes[1]);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.cropView.setImageBitmap(this.bitmap);
        // A new image resets both the original and the crop size to its full size, so a 1200 x 900
        // bitmap shows "1200 x 900".
        this.cropHeight = this.originalHeight = this.bitmap.getHeight();
        this.cropWidth = this.originalWidth = this.bitmap.getWidth();
        this.sizeText.setText(this.cropWidth + " x " + this.cropHeight);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.btn_cancel) {
            closeFragment();
        } else {
            if (id == ResourceIds.btn_confirm) {
                // There is no return here: confirm falls through to the asynchronous crop below
                // with pendingSave set.
                this.pendingSave = true;
            } else if (id == ResourceIds.btn_crop_size) {
                CropSizeDialog dialog = new CropSizeDialog(
                        activity,
                        originalWidth,
                        originalHeight,
                        cropWidth,
                        cropHeight,
                        this.cropView
                );
                dialog.setResultListener(new CropSizeDialog.OnSizeConfirmListener() {
                    @Override
                    public void onConfirm(int width, int height) {
                        setCropSize(width, height);
                    }
                });
                dialog.show();
                // The crop changes only if the dialog's confirm listener runs, which goes through
                // setCropSize.
                return;
            } else if (id == ResourceIds.iv_aspect_lock) {
                boolean isSelected = !aspectLockButton.isSelected();
                aspectLockButton.setSelected(isSelected);
                int w = this.cropWidth;
                int h = this.cropHeight;
                this.cropView.setFixedAspectRatio(isSelected);
                if (isSelected) {
                    // Locks the crop to its current proportions, so an 800 x 600 window keeps a
                    // 4:3 shape.
                    this.cropView.setAspectRatio(w, h);
                }
                return;
            } else if (id == ResourceIds.btn_rotate) {
                this.cropView.rotateImage(90);
                // A quarter turn swaps the image sides, so 1920 x 1080 becomes 1080 x 1920 for the
                // size dialog.
                int previousWidth = this.originalWidth;
                this.originalWidth = this.originalHeight;
                this.originalHeight = previousWidth;
                return;
            } else if (id == ResourceIds.btn_flip_vertical) {
                this.cropView.flipVertically();
                return;
            } else if (id == ResourceIds.btn_flip_horizontal) {
                this.cropView.flipHorizontally();
                return;
            } else if (id != ResourceIds.btn_crop_next) {
                // Ids with no action end here, so only btn_crop_next and btn_confirm reach the
                // crop request.
                return;
            }
            // The result arrives later in onCropImageComplete.
            this.cropView.getCroppedImageAsync();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches this fragment from crop completion once its views are gone.
        this.cropView.setOnCropImageCompleteListener(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consuming every touch on the root keeps touches from reaching views behind this
        // fragment.
        return true;
    }

    @Override
    public void onCropWindowSizeChanged(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        this.sizeText.setText(cropWidth + " x " + cropHeight);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_crop;
    }
}
