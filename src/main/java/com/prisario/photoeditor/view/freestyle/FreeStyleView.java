/*
 * Implements a freestyle collage canvas: an ordered list of photos, each placed by its own matrix,
 * drawn over a background and under an optional frame overlay. The list order is the z-order:
 * drawing goes front to back, hit testing goes back to front, and a touched photo is moved to the
 * end of the list. A touch-down picks one of the current photo's controls or the topmost hit photo
 * and captures baseline state (start matrix, center, distance, angle). Moves then rebuild the
 * matrix from that baseline: one pointer drags, a second pointer inside the photo scales and
 * rotates it, and a control passes the event to its own touch handler. Filter setters change the
 * filter on the UI thread, reload bitmaps through Glide on a background executor, then redraw on
 * the UI thread. An optional listener is told about selection, transforms, taps and removals.
 */
package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.utils.GeometryUtils;
import com.prisario.photoeditor.view.editor.frame.FrameRenderer;
import com.prisario.photoeditor.view.freestyle.item.FreestyleControl;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayout;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayoutHelper;
import com.prisario.photoeditor.view.freestyle.touch.DrawTouchHandler;
import com.prisario.photoeditor.view.freestyle.touch.SelectPhotoTouchHandler;
import com.lb.library.DimenUtils;
import com.lb.library.FileDirUtil;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.config.event.FrameChangeEvent;
import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;
import app.res.editor.view.CanvasView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * 拼图面板布局，包括背景绘制，素材绘制，拖动、缩放、旋转操作
 */
public class FreeStyleView extends FrameLayout implements CanvasView {
    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    /**
     * Draw order and z-order; index 0 is drawn first and so lies at the bottom. findPhotoAt scans
     * from the end so the topmost photo wins.
     */
    private final List<FreestylePhoto> photos = new ArrayList<>();
    /**
     * Selected photo; it gets the outline, controls and guides, and it is the only target of the
     * filter setters when it is non-null.
     */
    private FreestylePhoto currentPhoto;
    /**
     * True when the last touch-down selected a photo other than the one selected before; it is
     * passed to onPhotoSelected on a tap and then cleared.
     */
    private boolean selectionChanged;
    private FrameBean.Frame frame;

    /**
     * Touch-down point. findPhotoAt and findControlAt hit-test against it rather than against an
     * event argument, so it must be set first.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Control grabbed on touch-down; it stays null when the touch started on a photo body or on
     * nothing.
     */
    private FreestyleControl currentControl;
    private List<FreestyleControl> controls = new ArrayList<>();
    private Path outlinePath = new Path();

    /**
     * Percentage of borderBaseWidth, e.g. 20 with a 48 px base gives a 9.6 px border before the
     * per-photo scale correction in drawPhotos.
     */
    private int borderRatio = 20;// 边框宽度的比例
    private int borderColor = Color.WHITE;// 边框颜色
    private GradientDrawable borderDrawable;

    private Object bgObject;// 背景：颜色-Integer，渐变-Drawable，素材-Shader，图片-Bitmap
    private boolean pickerColor;
    private int gradientDrawableId;// 渐变id
    private int shaderDrawableId;// shader id
    private String imagePath;// 图片背景路径
    private FreestyleLayout layout;

    private boolean borderEnabled;
    private int borderStrokeWidth;// 边框宽度
    private Matrix bgMatrix;
    private Paint borderPaint;
    private Paint guidePaint;
    private int borderBaseWidth;// border边框基础宽度不变需要缩放
    private Paint bgPaint;
    private boolean allowMove = false;
    private boolean allowScale = true;
    private boolean allowRotate = true;
    /**
     * Gesture baseline: distance and angle from the pivot in center to the first touch, so later
     * moves scale by the distance ratio and rotate by the angle difference.
     */
    private float startScaleDistance = 0, startAngle = 0;
    private final float[] cornerBuffer = new float[8];
    /**
     * Photo matrix at touch-down; each move copies it into tempMatrix and applies the total change
     * since the down, so changes never pile up from one move to the next.
     */
    private final Matrix startMatrix = new Matrix();
    private final Matrix tempMatrix = new Matrix();
    /**
     * Pivot shared by gestures: the photo's mapped center for drags and control drags, or the
     * two-pointer center for pinches; flipPhoto, rotatePhoto and clampPhotoToBounds also overwrite
     * it.
     */
    private final PointF center = new PointF();
    private Filter filter;
    private Filter glitchFilter;
    private int filterPosition;
    private AdjustFilter adjustFilter;
    private long lastTapTime = 0L;
    /**
     * Maximum gap in milliseconds between two tap-ups for the second to count as a double tap.
     */
    private int doubleTapInterval = 200;
    /**
     * One of the MODE_* values below; onTouchDown sets it to drag or control drag, and it decides
     * what the move and up events do.
     */
    private int touchMode = 0;
    private static final int MODE_IDLE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_MULTI_TOUCH = 2;
    private static final int MODE_CONTROL_DRAG = 3;
    private static final int MODE_AFTER_OPERATION = 4;

    private FreestyleActivity activity;
    private final int touchSlop; // 滑动判定阈值 (px)
    private boolean showGuides;
    private float guideLength;
    private Random random;
    private FreestyleOperationListener onOperationListener;

    /**
     * 构造函数：初始化尺寸、画笔、默认配置
     */
    public FreeStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast means the view must be created with a FreestyleActivity as its context; any
        // other context throws ClassCastException here.
        this.activity = (FreestyleActivity) context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initControls();

        random = new Random();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DimenUtils.dp2px(context,2.5f));
        int primaryColor = ContextCompat.getColor(context, ColorIds.primary);
        borderPaint.setColor(primaryColor);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(primaryColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(DimenUtils.dp2px(context,2));
        guidePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        borderBaseWidth = DimenUtils.dp2px(context,16);
        // Integer math: with the default ratio 20 a 48 px base gives 960 / 100 = 9.
        borderStrokeWidth = borderBaseWidth * borderRatio / 100;
        // The default background is a plain color Integer, so drawBackground takes the drawColor
        // branch until another background is set.
        bgObject = ContextCompat.getColor(context, ColorIds.freestyleBackground);
        bgMatrix = new Matrix();
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void initControls() {
        // Two controls: position 4 sits on bound point 0 with a SelectPhotoTouchHandler, position
        // 7 sits on bound point 3 with a DrawTouchHandler; onTouchDown shows guides only for the
        // latter.
        controls.add(new FreestyleControl(getContext(),
                DrawableIds.freestyleControlTopLeft, 4,
                new SelectPhotoTouchHandler()));
        controls.add(new FreestyleControl(getContext(),
                DrawableIds.freestyleControlBottomRight, 7,
                new DrawTouchHandler()));
    }

    /**
     * Places a photo from a layout location: location width and height act as fractions of the
     * view for the photo's center, and location scale multiplies a fit scale.
     */
    private void layoutPhoto(FreestylePhoto photo, FreestyleLayout.Location location) {
        // Half the photo size, so the translate below puts the photo center at (viewWidth *
        // location width, viewHeight * location height).
        float offsetX = photo.getWidth() >> 1;
        float offsetY = photo.getHeight() >> 1;
        float moveX = getWidth() * location.getWidth() - offsetX;
        float moveY = getHeight() * location.getHeight() - offsetY;
        Matrix matrix = photo.getMatrix();
        matrix.setTranslate(moveX, moveY);
        float scale;
        // A photo relatively wider than the view is fitted by width, otherwise by height; e.g. a
        // 640x480 photo in a 1000x800 view has ratio 1.33 > 1.25, so scale = 1000 / 640 = 1.5625.
        if ((float) photo.getWidth() / photo.getHeight() > (float) getWidth()
                / getHeight()) {
            scale = (float) getWidth() / photo.getWidth();
        } else {
            scale = (float) getHeight() / photo.getHeight();
        }
        scale *= location.getScale();
        // Scale and rotation pivot on the photo center just computed, so the center stays at the
        // layout location.
        float px = moveX + offsetX;
        float py = moveY + offsetY;
        matrix.postScale(scale, scale, px, py);
        matrix.postRotate(location.getRotate(), px, py);
    }

    // 根据控件所在位置，把控件移到图片四角或边的中点
    private void updateControlPosition(FreestyleControl control,
                                       float[] controlBuffer) {
        float lt_x = controlBuffer[0], lt_y = controlBuffer[1]; // 左上角
        float rt_x = controlBuffer[2], rt_y = controlBuffer[3]; // 右上角
        float lb_x = controlBuffer[4], lb_y = controlBuffer[5]; // 左下角
        float rb_x = controlBuffer[6], rb_y = controlBuffer[7]; // 右下角

        // Positions 0 to 3 take the midpoint of two bound points and positions 4 to 7 take a
        // single bound point; any other value leaves the control where it was.
        switch (control.getPosition()) {
            case 0:
                control.setLocation((lt_x + lb_x) / 2f, (lt_y + lb_y) / 2f);
                break;
            case 1:
                control.setLocation((lt_x + rt_x) / 2f, (lt_y + rt_y) / 2f);
                break;
            case 2:
                control.setLocation((rt_x + rb_x) / 2f, (rt_y + rb_y) / 2f);
                break;
            case 3:
                control.setLocation((lb_x + rb_x) / 2f, (lb_y + rb_y) / 2f);
                break;
            case 4:
                control.setLocation(lt_x, lt_y);
                break;
            case 5:
                control.setLocation(rt_x, rt_y);
                break;
            case 6:
                control.setLocation(lb_x, lb_y);
                break;
            case 7:
                control.setLocation(rb_x, rb_y);
                break;
            default:
                break;
        }
    }

    // 同步加载图片（应用滤镜后），在后台线程调用
    private void loadPhotoBitmap(FreestylePhoto photo) {
        // Runs on a background thread; Glide's submit().get() blocks until the bitmap is decoded
        // and sized to at most 640x640.
        if (photo == null) {
            return;
        }
        try {
            // Memory and disk caching are disabled and the photo supplies the request signature,
            // so each call decodes again. A failure is only logged, and the photo keeps its
            // previous bitmap.
            photo.setBitmap(Glide.with(activity).asBitmap().load(photo.getPath()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(photo.getSignature()).override(640, 640).submit().get());
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制背景：支持颜色、渐变、平铺素材和图片背景
     */
    private void drawBackground(Canvas canvas) {
        // The runtime type of bgObject picks the branch; any other type draws nothing and leaves
        // the canvas as it is.
        if (bgObject instanceof Integer) {
            canvas.drawColor((Integer) bgObject);
        } else if (bgObject instanceof Drawable) {
            Drawable drawable = (Drawable) bgObject;
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        } else if (bgObject instanceof Shader) {
            bgPaint.setShader((Shader) bgObject);
            canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        } else if (bgObject instanceof Bitmap) {
            // The paint is shared with the Shader branch, so the shader is cleared before drawing
            // the bitmap through bgMatrix.
            bgPaint.setShader(null);
            canvas.drawBitmap((Bitmap) bgObject, bgMatrix, bgPaint);
        }
    }

    private void drawFrame(Canvas canvas) {
        if (frame != null) {
            Drawable frameDrawable = FrameRenderer.createDrawable(getContext(), frame);
            int[] size = FrameRenderer.getFrameSize(getContext(), frame);
            float scale;
            // scale is how much larger the frame's natural size is than the view along the
            // matching axis. A 500x500 view with a 1000x800 frame takes the else branch: scale =
            // 1000 / 500 = 2.
            if ((float) getWidth() / getHeight() > (float) size[0] / size[1]) {
                scale = (float) size[1] / getHeight();
            } else {
                scale = (float) size[0] / getWidth();
            }
            // Never below 1, so a frame smaller than the view is drawn at view size rather than
            // enlarged.
            scale = Math.max(1, scale);
            frameDrawable.setBounds(0, 0, (int) (getWidth() * scale + 0.5f),
                    (int) (getHeight() * scale + 0.5f));
            // The drawable is laid out at view size times scale and the canvas is shrunk by 1 /
            // scale, so it fills the view while being rendered at the frame's larger size.
            canvas.save();
            canvas.scale(1f / scale, 1f / scale);
            frameDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private FreestylePhoto findPhotoAt() {
        // Walks from the top of the z-order down, so overlapping photos resolve to the one drawn
        // last.
        for (int i = photos.size() - 1; i >= 0; i--) {
            FreestylePhoto photo = photos.get(i);
            if (photo == null) {
                continue;
            }
            if (photo.contains(touchDownX, touchDownY)) {
                return photo;
            }
        }
        return null;
    }

    private boolean onTouchDown(MotionEvent event) {
        touchDownX = event.getX();
        touchDownY = event.getY();
        touchMode = MODE_DRAG;
        FreestylePhoto prevPhoto = currentPhoto;

        // Without a selection only photos are hit-tested. With one, its controls come first, and a
        // miss falls through to photos, which can change or clear the selection.
        if (currentPhoto == null) {
            // 无 photo 时直接查找
            currentControl = null;
            currentPhoto = findPhotoAt();
        } else {
            // 有 photo 时优先查找 control
            currentControl = findControlAt();
            if (currentControl != null) {
                touchMode = MODE_CONTROL_DRAG;
                currentControl.onTouchDown(this, event);
            } else {
                currentPhoto = findPhotoAt();
            }
        }

        // equals against a null prevPhoto is false-safe here: a first selection counts as a
        // change.
        selectionChanged = currentPhoto != null && !currentPhoto.equals(prevPhoto);

        if (currentPhoto != null) {
            // 初始化操作状态
            showGuides = currentControl == null
                    || currentControl.getTouchHandler() instanceof DrawTouchHandler;
            // Baseline for both a later single-pointer drag and a control drag through
            // scalePhotoByGesture: pivot at the photo center, distance and angle to the finger.
            currentPhoto.getMappedCenter(center);
            startScaleDistance = GeometryUtils.distance(center.x, center.y,
                    touchDownX, touchDownY);
            startAngle = GeometryUtils.angle(center.x, center.y, touchDownX,
                    touchDownY);
            startMatrix.set(currentPhoto.getMatrix());
            currentPhoto.copyBoundPoints(cornerBuffer);

            // 触发监听器
            if (onOperationListener != null) {
                onOperationListener.onPhotoChanged(currentPhoto);
            }

            // 移到末端（保持 Z-order）
            photos.remove(currentPhoto);
            // Removing and appending moves the touched photo to the top of the z-order; it is
            // drawn last and found first by findPhotoAt.
            photos.add(currentPhoto);
            invalidate();
            return true;
        } else {
            // Returning false tells onTouchEvent to decline the gesture, so no further move or up
            // events arrive for this touch.
            touchMode = MODE_IDLE;
            // 触发监听器（点击空白）
            if (onOperationListener != null) {
                onOperationListener.onCanvasTouched(event);
            }
            invalidate();
            return false;
        }
    }

    private void onTouchMove(MotionEvent event) {
        switch (touchMode) {
            case MODE_DRAG:
                if (currentPhoto != null) {
                    // Translation is the total finger offset since the down, applied to the saved
                    // start matrix.
                    tempMatrix.set(startMatrix);
                    tempMatrix.postTranslate(event.getX() - touchDownX,
                            event.getY() - touchDownY);
                    currentPhoto.setMatrix(tempMatrix);
                    // Only the center is clamped, so up to half of the photo can still hang
                    // outside the view.
                    clampPhotoToBounds(currentPhoto); // 移动后限制在画布内
                }
                break;

            case MODE_MULTI_TOUCH:
                if (currentPhoto != null) {
                    float currentDistance = GeometryUtils.pointerDistance(event);
                    float currentAngle = GeometryUtils.pointerAngle(event);
                    tempMatrix.set(startMatrix);

                    // Ratio of the current pinch span to the span at pointer-down, e.g. 300 / 200
                    // = 1.5.
                    float scale = currentDistance / startScaleDistance;
                    // 限制缩放：已到达尺寸边界且继续超出上次比例时，则锁定
                    if (scale > 1f) {
                        // Growing is always allowed below the max size; at or above it, only
                        // scales no larger than the last one pass. If the lock hits at 1.8, a
                        // request of 1.9 is held at 1.8 while 1.7 goes through.
                        if (currentPhoto.getCurrentMaxSize() < currentPhoto.getMaxSize() || scale <= currentPhoto.getLastScale()) {
                            // 允许放大
                        } else {
                            scale = currentPhoto.getLastScale();
                        }
                    } else if (scale < 1f) {
                        // 缩小时检查：若已到达最小尺寸且小于上次比例，则锁定
                        if (currentPhoto.getCurrentMinSize() > currentPhoto.getMinSize() || scale >= currentPhoto.getLastScale()) {
                            // 允许缩小
                        } else {
                            scale = currentPhoto.getLastScale();
                        }
                    }
                    // Stored on every move; it is the lock value for the next move and is reset to
                    // 1 when a pinch starts.
                    currentPhoto.setLastScale(scale);

                    // Scale and rotation use the pinch center captured at pointer-down, not the
                    // photo center.
                    tempMatrix.postScale(scale, scale, center.x, center.y);
                    tempMatrix.postRotate(currentAngle - startAngle, center.x,
                            center.y);
                    currentPhoto.setMatrix(tempMatrix);
                }
                break;

            case MODE_CONTROL_DRAG:
                if (currentPhoto != null && currentControl != null) {
                    currentControl.onTouchMove(this, event);
                }
                break;
        }
        invalidate();
    }

    private void onSecondPointerDown(MotionEvent event) {
        if (currentPhoto != null && currentControl == null) {
            // Pointer index 1 must land on the selected photo, and no control drag may be active;
            // otherwise the second finger is ignored and the drag continues.
            if (currentPhoto.contains(event.getX(1), event.getY(1))) {
                resetCurrentScale();
                touchMode = MODE_MULTI_TOUCH;
                // All three baselines are re-captured from the two pointers, and startMatrix is
                // kept from the down, so the pinch composes with the drag state at that point.
                GeometryUtils.pointerCenter(event, center);
                startScaleDistance = GeometryUtils.pointerDistance(event);
                startAngle = GeometryUtils.pointerAngle(event);
            }
        }
    }

    private void onSecondPointerUp(MotionEvent event) {
        // Ending a pinch sets the mode to idle, so the final ACTION_UP only clears guides and does
        // not run tap detection.
        if (touchMode == MODE_MULTI_TOUCH && currentPhoto != null) {
            // 多指结束
            if (onOperationListener != null) {
                onOperationListener.onPhotoTransformed(currentPhoto);
            }
            touchMode = MODE_IDLE;
        }
    }

    private void onTouchUp(MotionEvent event) {
        // Guides show only while a gesture is in progress.
        showGuides = false;
        switch (touchMode) {
            case MODE_DRAG:
                // 单击与双击检测
                long currentTime = SystemClock.uptimeMillis();
                // A release within touchSlop of the down point on both axes counts as a tap. A
                // second tap-up within doubleTapInterval of the previous drag-mode up also reports
                // a double click.
                if (Math.abs(event.getX() - touchDownX) < touchSlop
                        && Math.abs(event.getY() - touchDownY) < touchSlop) {
                    if (currentPhoto != null) {
                        touchMode = MODE_AFTER_OPERATION;
                        // 触发单击监听（不移动）
                        if (onOperationListener != null) {
                            onOperationListener.onPhotoSelected(currentPhoto,
                                    selectionChanged);
                        }
                        selectionChanged = false;

                        // 双击逻辑（监听相关）
                        if (currentTime - lastTapTime < doubleTapInterval && onOperationListener != null) {
                            onOperationListener.onPhotoDoubleClicked(currentPhoto);
                        }
                    }
                }

                // 移动结束监听
                if (currentPhoto != null && onOperationListener != null) {
                    // Reported for taps as well as real drags.
                    onOperationListener.onPhotoTransformed(currentPhoto);
                }
                touchMode = MODE_IDLE;
                // Updated on every single-pointer release, including drags, so a drag followed
                // quickly by a tap also counts as a double click.
                lastTapTime = currentTime;
                break;

            case MODE_CONTROL_DRAG:
                if (currentPhoto != null && currentControl != null) {
                    // The control keeps ownership of the up event; touchMode stays as control drag
                    // until the next down resets it.
                    currentControl.onTouchUp(this, event);
                }
                break;
        }
        invalidate();
    }

    public void updateBgMatrix(int w, int h) {
        // Only valid when bgObject is a Bitmap; the cast throws otherwise.
        Bitmap bitmap = (Bitmap) bgObject;
        bgMatrix.reset();
        float scale;
        // Cover fit, centered: the axis that would leave a gap is fitted and the other overflows.
        // For a 1000x500 view and a 400x400 bitmap, scale = 2.5 and translateY = (500 - 1000) / 2
        // = -250.
        if ((float) w / h > (float) bitmap.getWidth()
                / bitmap.getHeight()) {
            scale = (float) w / bitmap.getWidth();
            float translateY = (h - scale * bitmap.getHeight()) / 2;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(0, translateY);
        } else {
            scale = (float) h / bitmap.getHeight();
            float translateX = (w - scale * bitmap.getWidth()) / 2;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(translateX, 0);
        }
    }

    public void setBorderColor(int color, boolean enable) {
        borderColor = color;
        borderEnabled = enable;
        invalidate();
    }

    public void setBgColor(int color, boolean pick) {
        // Switching to a color clears the gradient, shader and image-path metadata so getBgParams
        // describes only the color.
        bgObject = color;
        pickerColor = pick;
        gradientDrawableId = 0;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    public void applyFilter(final Filter filter, int position) {
        // The loading indicator is hidden only by the UI-thread callback queued after the reload.
        activity.showLoading(true);
        final FreestylePhoto current = getCurrentPhoto();
        // With no selection the filter becomes the view-wide default and is set on every photo;
        // with a selection only that photo changes and the stored default stays.
        if (current == null) {
            this.filter = filter;
            this.filterPosition = position;
            for (FreestylePhoto photo : photos) {
                photo.setFilter(activity, filter, position);
            }
        } else {
            current.setFilter(activity, filter, position);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // current was captured before posting, so a selection change during the reload
                // does not change which photos are reloaded.
                if (current == null) {
                    for (int i = 0; i < photos.size(); i++) {
                        FreestylePhoto photo = photos.get(i);
                        loadPhotoBitmap(photo);
                    }
                } else {
                    loadPhotoBitmap(current);
                }
                // invalidate and the loading indicator are view and UI work, so they go back to
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        activity.showLoading(false);
                    }
                });
            }
        });
    }

    public void removeEmptyPhotos() {
        // Photos whose source file no longer exists are removed; an empty list leaves nothing to
        // collect and does nothing.
        List<FreestylePhoto> deletePhotos = new ArrayList<>();
        for (int i = photos.size() - 1; i >= 0; i--) {
            FreestylePhoto photo = photos.get(i);
            if (!FileDirUtil.exists(photo.getPath())) {
                deletePhotos.add(photo);
            }
        }
        if (deletePhotos.size() > 0) {
            // If every photo's file is gone, the activity is finished instead of leaving an empty
            // canvas.
            if (deletePhotos.size() == photos.size()) {
                activity.finish();
            } else {
                photos.removeAll(deletePhotos);
                invalidate();
            }
        }
    }

    public void addPhoto(final FreestylePhoto photo) {
        // Before the first layout getWidth() and getHeight() are 0, so placement is posted to the
        // view's message queue instead of running now.
        if (ViewCompat.isLaidOut(this)) {
            placeNewPhoto(photo);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    placeNewPhoto(photo);
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Background first, then child views, then photos, then the frame overlay on top of
        // everything.
        canvas.setDrawFilter(drawFilter);
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        drawPhotos(canvas);
        drawFrame(canvas);
    }

    protected void placeNewPhoto(FreestylePhoto photo) {
        // Offsets that center the photo's unscaled bounds. postTranslate adds to whatever the
        // photo's matrix already holds.
        float moveX = (getWidth() - photo.getWidth()) / 2f;
        float moveY = (getHeight() - photo.getHeight()) / 2f;
        Matrix matrix = photo.getMatrix();
        matrix.postTranslate(moveX, moveY);
        // The smaller of the two axis ratios fits the whole photo, and halving it shows the photo
        // at half of that. A 500x250 photo in a 1000x1000 view gets min(4, 2) / 2 = 1.
        float scale1 = (float) getWidth() / photo.getWidth();
        float scale = Math.min((float) getHeight() / photo.getHeight(),
                scale1);
        matrix.postScale(scale / 2f, scale / 2f, moveX + photo.getWidth() / 2f,
                moveY + photo.getHeight() / 2f);

        // Random jitter within plus or minus half of the centering offset, e.g. moveX = 250 gives
        // an extra shift in [-125, 125).
        float extraX = (float) (moveX * (Math.random() - 0.5));
        float extraY = (float) (moveY * (Math.random() - 0.5));
        photo.getMatrix().postTranslate(extraX, extraY);

        // The new photo becomes selected and goes on top of the z-order.
        currentPhoto = photo;
        photos.add(photo);

        // 触发添加监听
        if (onOperationListener != null) {
            onOperationListener.onPhotoChanged(currentPhoto);
        }
        invalidate();
    }

    protected void clampPhotoToBounds(FreestylePhoto photo) {
        int w = getWidth();
        int h = getHeight();
        photo.getMappedCenter(center);

        float moveX = 0, moveY = 0;
        // Each axis is checked on its own. A center at (-30, 1200) in a 1000x1000 view moves by
        // (30, -200).
        if (center.x > w) {
            moveX = w - center.x;
        } else if (center.x < 0) {
            moveX = 0 - center.x;
        }

        if (center.y > h) {
            moveY = h - center.y;
        } else if (center.y < 0) {
            moveY = 0 - center.y;
        }

        photo.getMatrix().postTranslate(moveX, moveY);
    }

    public Bitmap exportBitmap() {
        // Only the photos are drawn into the result, in z-order; background, borders, selection
        // outline and frame are not.
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < photos.size(); i++) {
            FreestylePhoto photo = photos.get(i);
            if (photo == null) {
                continue;
            }
            photo.draw(canvas, getWidth(), getHeight());
        }
        return result;
    }

    public AdjustFilter getAdjustFilter() {
        return adjustFilter;
    }

    public Object getBgObject() {
        return bgObject;
    }

    public BgParams getBgParams() {
        // A snapshot of the background state that setBgParams can restore.
        return new BgParams(bgObject, pickerColor, gradientDrawableId,
                shaderDrawableId, imagePath);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public FreestylePhoto getCurrentPhoto() {
        return currentPhoto;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterPosition;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public int getFreestyleCount() {
        return photos.size();
    }

    public FreestyleLayout getFreestyleLayout() {
        return layout;
    }

    public List<FreestylePhoto> getFreestylePhotos() {
        // Returns the internal list itself, so changes made by callers affect drawing and hit
        // testing directly.
        return photos;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public int getGradientDrawableId() {
        return gradientDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public FreestyleOperationListener getOnFreestyleOperationListener() {
        return onOperationListener;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    // 绘制所有图片及其边框，并为当前图片绘制选框、控件和辅助线
    protected void drawPhotos(Canvas canvas) {
        for (int i = 0; i < photos.size(); i++) {
            FreestylePhoto photo = photos.get(i);
            if (photo == null) {
                continue;
            }
            // Photos are drawn in list order, so later entries cover earlier ones.
            photo.draw(canvas, getWidth(), getHeight());

            // A border is drawn for every photo when the color is not transparent and the ratio is
            // non-zero.
            if (borderColor != Color.TRANSPARENT && borderRatio != 0) {
                borderDrawable = new GradientDrawable();
                borderDrawable.setShape(GradientDrawable.RECTANGLE);
                borderDrawable.setColor(Color.TRANSPARENT);
                // The stroke is drawn in photo-local space after concat, so the width is divided
                // by photo.getScale(). With a 48 px base, ratio 20 and scale 2 this gives (int)
                // 4.8 = 4 local units.
                int strokeWidth = (int) (borderBaseWidth * borderRatio
                        / 100f / photo.getScale());
                borderDrawable.setStroke(strokeWidth, borderColor);
                canvas.save();
                canvas.concat(photo.getMatrix());
                // Bounds one pixel larger on each side push the centered stroke slightly outside
                // the image edge.
                borderDrawable.setBounds(-1, -1, photo.getWidth() + 1,
                        photo.getHeight() + 1);
                borderDrawable.draw(canvas);
                canvas.restore();
            }
        }
        if (currentPhoto != null) {
            // The bound points come in as the pairs 0-1, 2-3, 4-5 and 6-7; the outline visits them
            // in the order 0, 1, 3, 2 so the path follows the perimeter instead of crossing a
            // diagonal.
            float[] buffer = currentPhoto.getBoundPoints();
            // 使用成员 outlinePath 重置避免每次 new
            outlinePath.reset();
            outlinePath.moveTo(buffer[0], buffer[1]); // LT
            outlinePath.lineTo(buffer[2], buffer[3]); // RT
            outlinePath.lineTo(buffer[6], buffer[7]); // RB
            outlinePath.lineTo(buffer[4], buffer[5]); // LB
            outlinePath.close();
            canvas.drawPath(outlinePath, borderPaint);

            // Controls are repositioned from the current bound points on every draw, so they
            // follow the photo through every transform.
            for (int i = 0; i < controls.size(); i++) {
                FreestyleControl control = controls.get(i);
                updateControlPosition(control, buffer);
                control.draw(canvas);
            }

            // Guides need the remainder of the rotation modulo 90 to be at most 1 in magnitude.
            // For example 0.5, 90.8 and -180.5 pass, while 89.5 leaves 89.5 and fails.
            if (showGuides
                    && Math.abs(currentPhoto.getRotateDegrees() % 90) <= 1) {
                PointF guideCenter = currentPhoto.getCenterPoint();
                // The horizontal arms span half the mapped width and the vertical arms half the
                // mapped height, each drawn from the center outward.
                guideLength = currentPhoto.getMappedWidth() / 2f;
                canvas.drawLine(guideCenter.x, guideCenter.y, guideCenter.x
                        - guideLength, guideCenter.y, guidePaint);
                canvas.drawLine(guideCenter.x, guideCenter.y, guideCenter.x
                        + guideLength, guideCenter.y, guidePaint);
                guideLength = currentPhoto.getMappedHeight() / 2f;
                canvas.drawLine(guideCenter.x, guideCenter.y, guideCenter.x,
                        guideCenter.y - guideLength, guidePaint);
                canvas.drawLine(guideCenter.x, guideCenter.y, guideCenter.x,
                        guideCenter.y + guideLength, guidePaint);
            }
        }
    }

    protected FreestyleControl findControlAt() {
        // Controls belong to the selected photo only; with no selection there is nothing to hit.
        if (currentPhoto == null) {
            return null;
        }
        // Returns the first control in list order whose area contains the touch-down point.
        for (int i = 0; i < controls.size(); i++) {
            FreestyleControl control = controls.get(i);
            if (control.contains(touchDownX, touchDownY)) {
                return control;
            }
        }
        return null;
    }

    public void flipPhoto(FreestylePhoto photo, int type) {
        if (photo != null) {
            // The local center plus preScale mirror the photo in its own coordinates before its
            // existing transform, so it flips in place.
            photo.getLocalCenter(center);
            if (type == 0) {
                photo.getMatrix().preScale(-1, 1, center.x, center.y);
                photo.setFlipHorizontal(!photo.isFlipHorizontal());
            }
            // Type 0 flips horizontally and type 1 vertically; any other value changes nothing but
            // still notifies and redraws.
            if (type == 1) {
                photo.getMatrix().preScale(1, -1, center.x, center.y);
                photo.setFlipVertical(!photo.isFlipVertical());
            }

            // 触发翻转监听
            if (onOperationListener != null) {
                onOperationListener.onPhotoTransformed(photo);
            }
            invalidate();
        }
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    public boolean isPickerColor() {
        return pickerColor;
    }

    // 按下时命中图片或控件才拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On a down the point is recorded, and the touch is taken from child views only when it
        // hits a photo or a control of the selected photo.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();

            if (currentPhoto != null) {
                return findPhotoAt() != null || findControlAt() != null;
            } else {
                return findPhotoAt() != null;
            }
        }
        // Non-down events fall back to the default FrameLayout interception.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only bitmap backgrounds depend on the view size; colors, gradients and shaders are sized
        // at draw time.
        if (bgObject instanceof Bitmap) {
            updateBgMatrix(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on the down gives up the rest of the gesture; every other event
                // is reported as consumed.
                if (!onTouchDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onSecondPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;

        }
        return true;
    }

    public void setAdjustFilter(final AdjustFilter adjustFilter) {
        activity.showLoading(true);
        final FreestylePhoto current = getCurrentPhoto();
        // Same flow as applyFilter: a view-wide default with no selection, the selected photo only
        // otherwise, then a background reload.
        if (current == null) {
            this.adjustFilter = adjustFilter;
            for (FreestylePhoto photo : photos) {
                photo.setAdjustFilter(activity, adjustFilter);
            }
        } else {
            current.setAdjustFilter(activity, adjustFilter);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                if (current == null) {
                    for (int i = 0; i < photos.size(); i++) {
                        FreestylePhoto photo = photos.get(i);
                        loadPhotoBitmap(photo);
                    }
                } else {
                    loadPhotoBitmap(current);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        activity.showLoading(false);
                    }
                });
            }
        });
    }

    public void setBgParams(BgParams params) {
        bgObject = params.getBgObject();
        pickerColor = params.isPickerColor();
        gradientDrawableId = params.getGradientDrawableId();
        shaderDrawableId = params.getShaderDrawableId();
        imagePath = params.getImagePath();
        // Restoring a bitmap background recomputes its cover matrix for the current view size.
        if (bgObject instanceof Bitmap) {
            updateBgMatrix(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setBorderRatio(int ratio) {
        borderRatio = ratio;
        // Kept in step with the ratio using integer math, e.g. 48 * 35 / 100 = 16.
        borderStrokeWidth = borderBaseWidth * borderRatio / 100;
        invalidate();
    }

    public void setCurrentPhoto(FreestylePhoto photo) {
        this.currentPhoto = photo;
        invalidate();
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        invalidate();
        // After the redraw is requested, a FrameChangeEvent is posted on the default EventBus.
        EventBus.getDefault().post(new FrameChangeEvent());
    }

    public void setFreestyleLayout(FreestyleLayout freestyleLayout) {
        this.layout = freestyleLayout;
        for (int i = 0; i < photos.size(); i++) {
            // Photos beyond the layout's location count reuse its last location; with 5 photos and
            // 3 locations, photos 3 and 4 both use location 2.
            layoutPhoto(photos.get(i), layout.getLocation().get(
                    Math.min(i, layout.getLocation().size() - 1)));
        }
        invalidate();
    }

    public void setFreestylePhotos(final List<FreestylePhoto> photos) {
        // A null or empty list is ignored and the existing photos are kept.
        if (photos == null || photos.size() == 0) {
            return;
        }
        this.photos.clear();
        int size = photos.size();
        // The default layout for this count is read with index i directly, so it must provide at
        // least one location per photo.
        layout = FreestyleLayoutHelper.get().getDefaultLayout(size);
        for (int i = 0; i < size; i++) {
            FreestylePhoto current = photos.get(i);
            layoutPhoto(current, layout.getLocation().get(i));
            this.photos.add(current);

            // 触发添加监听（每个添加）
            if (onOperationListener != null) {
                onOperationListener.onPhotoChanged(current);
            }
        }
        // Before the first layout the view will draw anyway once laid out, so invalidate is only
        // requested on a laid-out view.
        if (ViewCompat.isLaidOut(this)) {
            invalidate();
        }
    }

    public void setGlitchFilter(final Filter glitchFilter) {
        activity.showLoading(true);
        final FreestylePhoto current = getCurrentPhoto();
        // Same flow as applyFilter, for the glitch filter.
        if (current == null) {
            this.glitchFilter = glitchFilter;
            for (FreestylePhoto photo : photos) {
                photo.setGlitchFilter(activity, glitchFilter);
            }
        } else {
            current.setGlitchFilter(activity, glitchFilter);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    for (int i = 0; i < photos.size(); i++) {
                        FreestylePhoto photo = photos.get(i);
                        loadPhotoBitmap(photo);
                    }
                } else {
                    loadPhotoBitmap(current);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        activity.showLoading(false);
                    }
                });
            }
        });
    }

    public void setGradientBg(int id) {
        bgObject = ContextCompat.getDrawable(getContext(), id);
        pickerColor = false;
        gradientDrawableId = id;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        bgObject = bitmap;
        updateBgMatrix(getWidth(), getHeight());
        invalidate();
    }

    public void setImagePath(String path) {
        // Only the background metadata changes; bgObject itself is left untouched and no redraw is
        // requested.
        pickerColor = false;
        gradientDrawableId = 0;
        shaderDrawableId = 0;
        imagePath = path;
    }

    public void setOnFreestyleOperationListener(
            FreestyleOperationListener listener) {
        this.onOperationListener = listener;
    }

    public void setShaderBg(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext()
                .getResources(), id);
        // REPEAT on both axes tiles the decoded resource across the rectangle drawBackground
        // fills.
        bgObject = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        pickerColor = false;
        gradientDrawableId = 0;
        shaderDrawableId = id;
        imagePath = null;
        invalidate();
    }

    // 单指拖动控件时，以图片中心为基准缩放并旋转当前图片
    public void scalePhotoByGesture(MotionEvent event) {
        // Relies on the center, startScaleDistance, startAngle and startMatrix captured by
        // onTouchDown for this gesture; multi-pointer events are ignored.
        if (currentPhoto == null || event.getPointerCount() != 1) {
            return;
        }
        // Distance and angle from the photo's center to the finger; moving the finger away scales
        // up and circling it rotates.
        float currentDistance = GeometryUtils.distance(center.x, center.y,
                event.getX(), event.getY());
        float currentAngle = GeometryUtils.angle(center.x, center.y,
                event.getX(), event.getY());
        tempMatrix.set(startMatrix);

        // Same scale lock as a pinch, keyed on getLastScale(); e.g. dragging from 100 px to 150 px
        // from the center asks for 1.5.
        float scale = currentDistance / startScaleDistance;
        // 限制缩放：已到达尺寸边界且继续超出上次比例时，则锁定
        if (scale > 1f) {
            if (currentPhoto.getCurrentMaxSize() < currentPhoto.getMaxSize() || scale <= currentPhoto.getLastScale()) {
                // 允许放大
            } else {
                scale = currentPhoto.getLastScale();
            }
        } else if (scale < 1f) {
            // 缩小时检查：若已到达最小尺寸且小于上次比例，则锁定
            if (currentPhoto.getCurrentMinSize() > currentPhoto.getMinSize() || scale >= currentPhoto.getLastScale()) {
                // 允许缩小
            } else {
                scale = currentPhoto.getLastScale();
            }
        }
        currentPhoto.setLastScale(scale);

        // Scale and rotation pivot on the photo center captured at touch-down, so the photo grows
        // and turns in place.
        tempMatrix.postScale(scale, scale, center.x, center.y);
        tempMatrix.postRotate(currentAngle - startAngle, center.x, center.y);
        currentPhoto.setMatrix(tempMatrix);
    }

    // 画布尺寸变化时，平移所有图片以保持居中
    public void shiftAllPhotos(int newWidth, int newHeight) {
        int w = getWidth();
        int h = getHeight();
        // Uses the current view size as the old size, so it must be called before the view takes
        // its new dimensions.
        float scaleX = (float) newWidth / w;
        float scaleY = (float) newHeight / h;

        // Simplifies to (newWidth - w) / 2; going from 1000 to 1200 px wide shifts every photo 100
        // px right.
        float shiftX = (w * (scaleX - 1)) / 2f;
        float shiftY = (h * (scaleY - 1)) / 2f;

        for (int i = 0; i < photos.size(); i++) {
            FreestylePhoto photo = photos.get(i);
            if (photo == null) {
                continue;
            }
            photo.getMatrix().postTranslate(shiftX, shiftY); // 调整中心偏移
        }
        invalidate();
    }

    // 删除图片
    public void removePhoto(FreestylePhoto photo) {
        // The last remaining photo cannot be removed; the user gets a toast and nothing changes.
        if (photos.size() <= 1) {
            ToastUtils.show(activity,
                    activity.getString(StringIds.keepOnePhoto)); // No delete last
            return;
        }
        if (photo != null && photos.contains(photo)) {
            // 触发删除监听
            if (onOperationListener != null) {
                // The listener sees the photo while it is still in the list.
                onOperationListener.onPhotoReleased(photo);
            }

            photos.remove(photo);
            // Removing the selected photo clears the selection, so the outline and controls
            // disappear.
            if (currentPhoto == photo) {
                currentPhoto = null;
            }
            invalidate();
        }
    }

    // 替换当前图片
    public boolean replaceCurrentPhoto(FreestylePhoto newPhoto,
                                       boolean keepMatrix, boolean keepFilter) {
        if (currentPhoto == null || newPhoto == null) {
            return false;
        }
        float w = getWidth();
        float h = getHeight();
        // When the matrix is kept, the flip flags are copied with it so the new photo keeps the
        // same orientation state; without it the flags are left as newPhoto has them.
        if (keepMatrix) {
            // 保留矩阵
            newPhoto.setMatrix(currentPhoto.getMatrix());

            // 保留翻转标志
            newPhoto.setFlipVertical(currentPhoto.isFlipVertical()); // 复制 flippedVertical
            newPhoto.setFlipHorizontal(currentPhoto.isFlipHorizontal()); // 复制 flippedHorizontal

            // 保留 filter/adjust (if param true)
            if (keepFilter) {
                // Filters are copied only when asked for, and only those the old photo actually
                // has.
                if (currentPhoto.getFilter() != null) {
                    newPhoto.setFilter(activity, currentPhoto.getFilter(), currentPhoto.getFilterPosition());
                }
                if (currentPhoto.getAdjustFilter() != null) {
                    newPhoto.setAdjustFilter(activity, (AdjustFilter) currentPhoto.getAdjustFilter());
                }
            }
        } else {
            // Without keepMatrix the new photo is centered and scaled to half of the fit for the
            // view's shorter side.
            newPhoto.getMatrix().reset();

            // 默认：居中缩放（类似 addPhoto）
            float translateX = (w - newPhoto.getWidth()) / 2f;
            float translateY = (h - newPhoto.getHeight()) / 2f;
            newPhoto.getMatrix().postTranslate(translateX, translateY);
            // The choice depends on the view's shorter side, not the photo's aspect. In a
            // 1000x1500 view a 500x1000 photo gets 1000 / 500 = 2, then half of that is 1.
            float scale = w < h ? w / newPhoto.getWidth() : h / newPhoto.getHeight(); // 最小缩放避免溢出
            newPhoto.getMatrix().postScale(scale / 2, scale / 2, w / 2, h / 2);
        }

        // 替换：在photos中替换
        int index = photos.indexOf(currentPhoto);
        // Replacing at the same index keeps the old photo's place in the z-order.
        photos.set(index, newPhoto);

        currentPhoto = newPhoto;

        invalidate();
        return true;
    }

    // 重置当前图片记录的缩放比例为1.0
    public void resetCurrentScale() {
        if (currentPhoto != null) {
            // Makes the scale lock compare against the gesture start; onSecondPointerDown calls it
            // when a pinch begins.
            currentPhoto.setLastScale(1f);
        }
    }

    public void rotatePhoto(FreestylePhoto photo, float degrees) {
        if (photo != null) {
            photo.getLocalCenter(center);
            // preRotate about the local center turns the photo in place; unlike flipPhoto, no
            // listener is notified.
            photo.getMatrix().preRotate(degrees, center.x, center.y);

            invalidate();
        }
    }

}
