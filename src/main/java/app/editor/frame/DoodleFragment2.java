/*
 * Lets the user paint over the activity's current bitmap with a drawing view, choosing a pen from
 * a horizontal thumbnail list, toggling an eraser, sizing strokes with a seek bar and using
 * undo/redo. Pen choices go through applyPenAt, which builds or reuses a BrushBitmap derived from
 * the image or from a tiled resource and hands it to the drawing view as its colour. Selection
 * state lives in selectedPenIndex plus the eraser button's selected flag, and the adapter redraws
 * checkmarks from both. onViewCreated must build the drawing view before any brush is made,
 * because every brush builder reads the view's bitmap. Saving pushes the rendered bitmap back to
 * the activity and closes the screen.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.dialog.download.ActionCallback;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.utils.PatternUtils;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.doodle.BrushBitmap;
import com.prisario.photoeditor.view.doodle.DrawingCallback;
import com.prisario.photoeditor.view.doodle.DrawingGestureHelper;
import com.prisario.photoeditor.view.doodle.DrawingTouchDetector;
import com.prisario.photoeditor.view.doodle.DrawingView;
import com.prisario.photoeditor.view.doodle.PenType;
import com.prisario.photoeditor.view.doodle.ShapeType;
import com.prisario.photoeditor.view.doodle.pen.BrushStroke;
import com.prisario.photoeditor.view.doodle.pen.PenStyle;
import com.prisario.photoeditor.view.doodle.pen.StrokeInfo;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.thread.BackgroundExecutor;

import java.util.List;

public class DoodleFragment2 extends BaseFragment implements View.OnTouchListener, View.OnClickListener,
        DrawingView.DrawingListener, SeekBarListener {

    private DrawingView drawView;
    private PhotoEditorActivity activity;
    /**
     * Cached brushes for list positions 0 and 1; both are built lazily and their bitmaps are
     * recycled in onDestroy.
     */
    private BrushBitmap defaultBrush, patternBrush;

    private ImageView eraserButton;
    private FrameLayout drawContainer;
    private View redoButton, undoButton;

    private SeekBar sizeSeekBar;
    private TextView sizeText;

    private RecyclerView penList;
    /**
     * Index of the last pen chosen from the list; it is kept while the eraser is on so the same
     * pen can be restored when the eraser is turned off.
     */
    private int selectedPenIndex;
    private DefaultPenStyle penStyle;
    private PenAdapter penAdapter;
    private DoodlePenPreviewView penPreview;

    /**
     * Resets the view's pen to the fragment's style, then builds a brush from a pattern bitmap
     * made from the drawing view's bitmap.
     */
    private BrushBitmap createPatternBrush(int patternId) {
        drawView.setPen(penStyle);
        return new BrushBitmap(PatternUtils.createPatternBitmap(drawView.getBitmap(), patternId, 6));
    }

    /**
     * Builds a brush from a small copy of the image plus a matrix that stretches it back to the
     * image's width. The divisor is an integer count of radius-sized cells across the width (or
     * across the screen when the image is wider than the screen). Example: a 2160-wide image on a
     * 1080-wide screen with 36 px radius gives 1080/36 = 30 cells, so scale = 72 and the copy is
     * 30 px wide. Below 200 px it is enlarged to 200 px (diff ≈ 6.67), and the factor falls to
     * about 10.8 so that 200 × 10.8 still equals 2160.
     */
    private BrushBitmap createScaledBrush(int radiusDp) {
        drawView.setPen(penStyle);
        int bitmapW = drawView.getBitmap().getWidth();
        int bitmapH = drawView.getBitmap().getHeight();
        int radiusPx = DimenUtils.dp2px(activity, radiusDp);
        // Integer division happens inside the parentheses, so the cell count is truncated before
        // the float division.
        float scale = (float) bitmapW / (bitmapW > ScreenUtils.getScreenWidth(activity) ? ScreenUtils.getScreenWidth(activity) / radiusPx : bitmapW / radiusPx);
        Matrix matrix = new Matrix();
        matrix.setScale(1 / scale, 1 / scale);
        Bitmap bitmap = Bitmap.createBitmap(drawView.getBitmap(), 0, 0, bitmapW, bitmapH, matrix, false);
        float factor = scale;
        if (bitmap.getWidth() < 200) {
            float diff = 200.0f / bitmap.getWidth();
            matrix.setScale(diff, diff);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // Dividing by diff keeps factor × final width equal to the original image width.
            factor /= diff;
        }
        matrix.setScale(factor, factor);
        BrushBitmap bb = new BrushBitmap(bitmap, matrix);
        bb.setScaleFactor(factor);
        return bb;
    }

    /**
     * Builds a repeating tile brush from a drawable resource. factor is the image width over the
     * screen width, capped at 1, and the tile is scaled by 1/factor. Example: a 540-wide image on
     * a 1080 screen gives 0.5, so tiles are drawn twice their size; any image at least as wide as
     * the screen keeps tiles at native size.
     */
    private BrushBitmap createTiledBrush(int imageRes) {
        drawView.setPen(penStyle);
        float factor = (float) drawView.getBitmap().getWidth() / ScreenUtils.getScreenWidth(activity);
        if (factor > 1.0f) {
            factor = 1.0f;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap tile = BitmapFactory.decodeResource(activity.getResources(), imageRes, options);
        Matrix matrix = new Matrix();
        matrix.setScale(1 / factor, 1 / factor);
        BrushBitmap bb = new BrushBitmap(tile, matrix, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bb.setScaleFactor(factor);
        return bb;
    }

    /**
     * Maps a list position to a brush: 0 is the scaled image brush, 1 is the pattern brush and 2
     * onward are tiled resources taken from patternValues[position - 2]. The first two are cached
     * after creation, while tiled brushes are rebuilt on every call. This is also the path the
     * eraser uses to restore the selected pen.
     */
    private void applyPenAt(int position) {
        if (position == 0) {
            if (defaultBrush == null) {
                defaultBrush = createScaledBrush(12);
            }
            drawView.setPen(PenType.BRUSH);
            drawView.setColor(defaultBrush);
        } else if (position == 1) {
            drawView.setPen(PenType.BRUSH);
            if (patternBrush == null) {
                // The pattern brush is built off the UI thread and applied once ready
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The field is assigned here, so later selections of position 1 take the
                        // cached branch below instead of starting another build.
                        patternBrush = createPatternBrush(5);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                drawView.setColor(patternBrush);
                            }
                        });
                    }
                });
                return;
            } else {
                drawView.setColor(patternBrush);
                return;
            }
        } else {
            drawView.setColor(createTiledBrush(penAdapter.patternValues[position - 2]));
        }
    }

    /**
     * Stateless pen style handed to the drawing view before brushes are built; its drawing hooks
     * do nothing.
     */
    private class DefaultPenStyle implements PenStyle {

        @Override
        public void applyStroke(StrokeInfo strokeInfo, Paint paint) {

        }

        @Override
        public PenStyle copyStyle() {
            // Returning the same instance is enough because the style has no fields to copy.
            return this;
        }

        @Override
        public void drawBrushOnCanvas(Canvas canvas, BrushStroke brushStroke) {

        }
    }

    /**
     * Supplies pen thumbnails; the item count comes from the thumbnail array, and positions from 2
     * onward index the pattern array shifted by two.
     */
    class PenAdapter extends RecyclerView.Adapter<PenViewHolder> {

        private int[] colorValues;
        private int[] patternValues;

        public PenAdapter() {
            this.colorValues = RatioUtils.getPenThumbs();
            this.patternValues = RatioUtils.getPenPatterns();
        }

        @Override
        public PenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PenViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_doodle_pen, parent, false));
        }

        @Override
        public void onBindViewHolder(PenViewHolder holder, int position) {
            holder.bindPen(position);
        }

        @Override
        public void onBindViewHolder(PenViewHolder holder, int position, List<Object> payloads) {
            // A non-empty payload, such as the "check" payload from refreshChecked, only updates
            // the checkmark. An empty one falls back to a full bind through bindPen.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public int getItemCount() {
            return this.colorValues.length;
        }

        /**
         * Rebinds every item with a payload so only selection marks change, not thumbnails.
         */
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class PenViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;

        public PenViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(ResourceIds.item_image);
            itemView.setOnClickListener(this);
        }

        public void bindPen(int position) {
            this.thumbnail.setBackgroundResource(penAdapter.colorValues[position]);
            updateSelection(position);
        }

        /**
         * A checkmark shows only on the selected position, and never while the eraser is active.
         */
        public void updateSelection(int position) {
            if (selectedPenIndex == position && !eraserButton.isSelected()) {
                this.thumbnail.setImageResource(DrawableIds.ic_selected);
            } else {
                this.thumbnail.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the already active pen does nothing; any other tap (including the selected
            // pen while erasing) turns the eraser off, applies the pen and refreshes all marks.
            if (selectedPenIndex == position && !eraserButton.isSelected()) {
                return;
            }
            eraserButton.setSelected(false);
            selectedPenIndex = position;
            applyPenAt(position);
            penAdapter.refreshChecked();
        }
    }

    /**
     * Seek bar progress is offset by 20 and halved, then multiplied by the view's unit size.
     * Progress 0 gives 10 units and progress 80 gives 50 units.
     */
    public float progressToSize(int progress) {
        return ((((float) progress) + 20.0f) / 2.0f) * drawView.getUnitSize();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_doodle;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        Bitmap bitmap = this.activity.getCurrentBitmap();
        this.sizeText = view.findViewById(ResourceIds.size_text);
        this.sizeSeekBar = view.findViewById(ResourceIds.size_seek_bar);
        this.sizeSeekBar.setOnSeekBarChangeListener(this);
        this.eraserButton = view.findViewById(ResourceIds.eraser);
        this.eraserButton.setOnClickListener(this);
        int gap = DimenUtils.dp2px(activity, 4.0f);
        this.penList = view.findViewById(ResourceIds.pen_recycler);
        RecyclerView recyclerView = this.penList;
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(gap, true, false, gap, gap);
        recyclerView.addItemDecoration(itemDecoration);
        this.penList.setHasFixedSize(true);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        this.penList.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.penAdapter = new PenAdapter();
        this.penList.setAdapter(this.penAdapter);
        view.findViewById(ResourceIds.close).setOnClickListener(this);
        view.findViewById(ResourceIds.save).setOnClickListener(this);
        this.undoButton = view.findViewById(ResourceIds.undo);
        this.undoButton.setOnClickListener(this);
        // Undo and redo start dimmed and disabled; onStackChanged enables them once the drawing
        // view reports history.
        this.undoButton.setAlpha(0.4f);
        this.undoButton.setEnabled(false);
        this.redoButton = view.findViewById(ResourceIds.redo);
        this.redoButton.setOnClickListener(this);
        this.redoButton.setAlpha(0.4f);
        this.redoButton.setEnabled(false);
        drawView = new DrawingView(activity, bitmap, true, new DrawingCallback() {
            @Override
            public void onStrokeCreated(BrushStroke brushStroke) {
                // Each new stroke takes its size from the seek bar's current progress, so strokes
                // use the value shown at the moment they start.
                brushStroke.setSize(progressToSize(sizeSeekBar.getProgress()));
            }

            @Override
            public void onSaved(BrushStroke brushStroke, Bitmap bitmap, Runnable runnable) {
                activity.updateBitmap(bitmap);
                finishEditing();
            }
        }, null);
        drawView.setOnStackChangedListener(this);
        DrawingTouchDetector drawingTouchDetector = new DrawingTouchDetector(activity, new DrawingGestureHelper(drawView, null));
        drawView.setDefaultTouchDetector(drawingTouchDetector);
        this.penStyle = new DefaultPenStyle();
        drawView.setPen(penStyle);
        drawView.setShape(ShapeType.HAND_WRITE);
        drawContainer = view.findViewById(ResourceIds.draw_container);
        drawContainer.addView(drawView);
        // The scaled brush needs drawView's bitmap, so it is built only after the view exists;
        // position 0 is the initial pen.
        defaultBrush = createScaledBrush(12);
        drawView.setColor(defaultBrush);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview circle is created once, added over the drawing while the thumb is dragged
        // and removed when dragging stops.
        if (penPreview == null) {
            penPreview = new DoodlePenPreviewView(this.activity);
            int h = DimenUtils.dp2px(this.activity, 80.0f);
            penPreview.setLayoutParams(new FrameLayout.LayoutParams(h, h, Gravity.CENTER));
        }
        drawContainer.addView(penPreview);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float size = progressToSize(progress);
        penPreview.setPaintStrokeWidth(size);
        drawView.setSize(size);
        sizeText.setText(String.valueOf(progress));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        drawContainer.removeView(penPreview);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onDestroy() {
        // Only the two cached brushes are released here; the recycled check prevents a second
        // recycle.
        if (defaultBrush != null && !defaultBrush.getBitmap().isRecycled()) {
            defaultBrush.getBitmap().recycle();
            defaultBrush = null;
        }
        if (patternBrush != null && !patternBrush.getBitmap().isRecycled()) {
            patternBrush.getBitmap().recycle();
            patternBrush = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // While exit is not allowed, back is consumed and a confirmation dialog is shown;
        // confirming sets the flag and finishes. Once the flag is set, this returns false.
        if (!exitAllowed) {
            showExitConfirmDialog(new ActionCallback() {
                @Override
                public void onAction() {
                    exitAllowed = true;
                    finishEditing();
                }
            });
        }
        return !exitAllowed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch reaching the root view so it does not pass to whatever lies behind
        // the fragment.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.eraser) {
            // Toggles the eraser. Turning it off reapplies the remembered pen through applyPenAt;
            // checkmarks are refreshed either way because they depend on the eraser flag.
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
                applyPenAt(selectedPenIndex);
            } else {
                eraserButton.setSelected(true);
                drawView.setPen(PenType.ERASER);
            }
            penAdapter.refreshChecked();
        } else if (id == ResourceIds.close) {
            finishEditing();
        } else if (id == ResourceIds.save) {
            // The flag is set before saving so that a later back press returns false without the
            // dialog; onSaved then finishes the screen.
            exitAllowed = true;
            drawView.save();
        } else if (id == ResourceIds.undo) {
            drawView.undo();
        } else if (id == ResourceIds.redo) {
            drawView.redo();
        }
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        // A stack count above zero restores full opacity and enables the button; zero dims it to
        // 0.4 and disables it.
        this.undoButton.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
        this.undoButton.setEnabled(undoCount > 0);
        this.redoButton.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
        this.redoButton.setEnabled(redoCount > 0);
    }
}
