/*
 * Shows a full-screen floating overlay where the user draws over the screen, with a draggable tool
 * bar and a color panel. The constructor builds the window parameters, inflates the tool bar and
 * palette, and then places a DoodleView sized to the screen inside the drawing container. Tool and
 * color taps all go through onClick, which sets the DoodleView's pen, shape, size and color and
 * moves the highlight tint between tool buttons. The selected color lives in AppSettings rather
 * than in fields, so getCurrentBrushColor, the palette check marks and the grid's selection mark
 * all read it back from there. The grid adapter sends taps back through onItemClick, and undo and
 * redo update the enabled state of the previous and next buttons from the DoodleView's counts.
 */
package com.android.recorder.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.model.listener.ItemClickListener;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.view.AppCompatImageViewEx;
import com.android.recorder.view.CircleColorButton;
import com.android.recorder.view.PreViewCircle;
import com.android.recorder.view.SizePickerView;
import com.android.recorder.view.doodle.DoodleController;
import com.android.recorder.view.doodle.DoodlePen;
import com.android.recorder.view.doodle.DoodleSaveCallback;
import com.android.recorder.view.doodle.DoodleView;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tool.video.screen.recorder.R;

/**
 * Floating full-screen drawing overlay with a draggable tool bar, a fixed row of eight color
 * buttons and a wider palette grid. The chosen color is kept in AppSettings as an index into
 * the eight buttons, or as the out-of-range index 999 plus a separate extra color.
 */
public class DoodleWindowView extends RelativeLayout implements View.OnClickListener, ItemClickListener {
    /**
     * Palette shown in the 13-column grid; its 104 packed ARGB ints fill exactly 8 rows. Grid taps
     * store the tapped value itself as the extra color, not its index.
     */
    public static final Integer[] COLORS = {-16777216, -10747887, -10417664, -10410752, -10341376, -10336512,
            -14270463, -16241664, -16768215, -16766874, -16644014, -15596487, -11402438, -14277082, -8323052,
            -7924735, -7915520, -7909887, -7903488, -12556799, -15511039, -16693425, -16762228, -16445065, -14612642,
            -8845743, -10921639, -5765351, -5431294, -5353983, -5412864, -5469440, -10777600, -14452733, -16749196,
            -16756557, -15785058, -13037434, -6418585, -7566196, -3206366, -2868979, -2790904, -2783226, -2903801,
            -8539387, -13066738, -16214115, -16224807, -14862141, -11395669, -3859329, -4210753, -712403, -371940,
            -357611, -283371, -271596, -6235886, -11287526, -15481917, -15167233, -13675285, -9294127, -1298538,
            -2500135, -46001, -34235, -22208, -15043, -5059, -4528585, -9187011, -13185078, -12539649, -10846472,
            -7187489, -566613, -1513240, -34699, -91027, -16279, -10907, -2713, -2952607, -7020957, -10691630,
            -9912065, -7952897, -5013525, -31296, -328966, -89186, -17514, -10863, -6768, -1137, -1310832, -4789361,
            -7870243, -7219970, -5388545, -2904584, -21037};

    private WindowManager.LayoutParams windowParams;
    private final Context context;
    /**
     * Tool buttons that take the theme tint when selected, in this order: brush, dotted line,
     * solid line, rectangle, circle, arrow, mosaic, eraser, palette. selectedIndex points into
     * this list.
     */
    private final List<AppCompatImageView> toolButtons = new ArrayList<>();
    private AppCompatImageViewEx brushButton, dottedLineButton, solidLineButton, rectButton, circleButton,
            arrowButton, mosaicButton, eraserButton, previousButton, nextButton;
    /**
     * Starts at 20, but initViews replaces it with the stored size before any view reads it.
     */
    private float brushSize = 20;

    /**
     * The eight fixed color buttons; their positions 0 to 7 are the indices stored through
     * AppSettings.setBrushColor.
     */
    private final List<CircleColorButton> colorButtons = new ArrayList<>();
    /**
     * Index in toolButtons of the highlighted tool; the color-button branch of onClick uses it to
     * tint that tool again.
     */
    private int selectedIndex = 0;
    private RelativeLayout doodleContainer;
    private DoodleView doodleView;
    private DoodleController doodleController;
    private PreViewCircle previewCircle;
    private SizePickerView sizePicker;
    private CircleColorButton moreColorButton;
    private ColorAdapter colorAdapter;
    private RecyclerView colorRecycler;
    private RelativeLayout brushPreviewLayout;

    /**
     * The order matters: initDoodle adds the DoodleView to doodleContainer, which initViews looks
     * up, and initViews needs the color buttons filled before it reads the current brush color.
     */
    public DoodleWindowView(Context context) {
        super(context);
        this.context = context;
        initWindowParams(); // 初始化窗口参数
        initViews(); // 初始化视图
        initDoodle(); // 初始化涂鸦
    }

    /**
     * Last raw touch point of the drag gesture; after a move step it is reset to the current
     * point, so each step only adds the distance since the previous one.
     */
    private float downRawX;
    private float downRawY;
    /**
     * True once the current gesture has passed the drag threshold; it stops ACTION_UP from
     * counting the gesture as a click.
     */
    private boolean moved;

    /**
     * Shared by the tool bar, its drag handle and most buttons. It returns true for every event
     * and so consumes the gesture, which is why a plain tap only reaches the click listener
     * through performClick on ACTION_UP.
     */
    private final OnTouchListener dragTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 手指按下
                    moved = false;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE: // 手指移动
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float xOffset = downRawX - rawX;
                    float yOffset = downRawY - rawY;
                    // A drag starts only after 25 px of travel on either axis. After that, every
                    // move is applied, so small jitter on a tap does not shift the bar.
                    if (moved || Math.abs(xOffset) >= 25f || Math.abs(yOffset) >= 25f) {
                        moved = true;
                        // The offsets are old minus new. A finger moving right from x=100 to x=130
                        // gives xOffset = -30, which lowers the right margin and moves the bar
                        // right.
                        moveControl((int) xOffset, (int) yOffset);
                        downRawX = rawX;
                        downRawY = rawY;
                    }
                    break;
                case MotionEvent.ACTION_UP: // 手指抬起
                    if (!moved) {
                        v.performClick();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Moves the tool bar by changing its right and bottom margins, clamped between 0 and the
     * screen size minus the bar's width or height. Example: with rightMargin 10 and xOffset -30,
     * the margin is clamped to 0, so the bar stops at the right edge.
     */
    private void moveControl(int xOffset, int yOffset) {
        int[] screenSize = getScreenSize();
        LinearLayout control = findViewById(R.id.ll_control);
        RelativeLayout.LayoutParams controlParams = (LayoutParams) control.getLayoutParams();
        controlParams.rightMargin = Math.max(0, Math.min(controlParams.rightMargin + xOffset,
                screenSize[0] - controlParams.width));
        controlParams.bottomMargin = Math.max(0, Math.min(controlParams.bottomMargin + yOffset,
                screenSize[1] - controlParams.height));
        control.setLayoutParams(controlParams);
    }

    /**
     * Runs after a configuration change. It resets the overlay window to match_parent, sizes the
     * drawing container to the screen size for the current orientation, and resizes the
     * DoodleView's canvas to the same size.
     */
    private void relayout() {
        int[] screenSize = getScreenSize();
        windowParams.width = -1;
        windowParams.height = -1;
        FloatWindowController.getInstance().updateView(this, windowParams);
        if (doodleView != null) {
            RelativeLayout.LayoutParams doodleParams = (RelativeLayout.LayoutParams) doodleView.getLayoutParams();
            doodleParams.width = screenSize[0];
            doodleParams.height = screenSize[1];
            doodleContainer.setLayoutParams(doodleParams);
            doodleView.setCanvasSize(screenSize[0], screenSize[1]);
        }
    }

    /**
     * Resolves the stored color. Index 0 to 7 picks that fixed button's color; any other value,
     * such as the 999 that onItemClick stores, falls back to the separately stored extra color.
     * Example: a stored 2 returns the red button's color.
     */
    private int getCurrentBrushColor() {
        int brushColorIndex = AppSettings.getInstance().getBrushColor();
        if (brushColorIndex >= 0 && brushColorIndex < CollectionUtils.size(colorButtons)) {
            return colorButtons.get(brushColorIndex).getColor();
        }
        return AppSettings.getInstance().getBrushColorMore();
    }

    /**
     * A filter of -1 is opaque white, which clears the theme tint from every tool button before
     * one is tinted again.
     */
    private void resetToolTints() {
        for (int i = 0; i < toolButtons.size(); i++) {
            toolButtons.get(i).setColorFilter(-1);
        }
    }

    /**
     * Called from initViews before previewCircle and brushPreviewLayout are looked up. Those
     * fields are used only inside the size listener, which fires later on user input.
     */
    private void initColorPalette() {
        this.colorButtons.add(findViewById(R.id.c1));
        this.colorButtons.add(findViewById(R.id.c2));
        this.colorButtons.add(findViewById(R.id.c3));
        this.colorButtons.add(findViewById(R.id.c4));
        this.colorButtons.add(findViewById(R.id.c5));
        this.colorButtons.add(findViewById(R.id.c6));
        this.colorButtons.add(findViewById(R.id.c7));
        this.colorButtons.add(findViewById(R.id.c8));
        colorButtons.get(0).setColor(getResources().getColor(R.color.white));
        colorButtons.get(1).setColor(getResources().getColor(R.color.black));
        colorButtons.get(2).setColor(getResources().getColor(R.color.red));
        colorButtons.get(3).setColor(getResources().getColor(R.color.yellow));
        colorButtons.get(4).setColor(getResources().getColor(R.color.green));
        colorButtons.get(5).setColor(getResources().getColor(R.color.blue));
        colorButtons.get(6).setColor(getResources().getColor(R.color.zise));
        colorButtons.get(7).setColor(getResources().getColor(R.color.fenhong));
        int brushColorIndex = AppSettings.getInstance().getBrushColor();
        // Only a stored index of 0 to 7 checks a fixed button. With 999 stored, none is checked,
        // and updateMoreColorButton shows the extra color instead.
        if (brushColorIndex >= 0 && brushColorIndex < CollectionUtils.size(colorButtons)) {
            colorButtons.get(brushColorIndex).setChecked(true);
        }
        for (int i = 0; i < colorButtons.size(); i++) {
            colorButtons.get(i).setOnClickListener(this);
        }
        moreColorButton = findViewById(R.id.more_color);
        moreColorButton.setOnClickListener(this);
        updateMoreColorButton();
        sizePicker = findViewById(R.id.size_picker);
        // Posted so the picker gets the stored size after it has been laid out.
        sizePicker.post(new Runnable() {
            @Override
            public void run() {
                sizePicker.setSize((int) brushSize);
            }
        });
        sizePicker.setTextSizeChangeListener(new SizePickerView.OnSizeChangeListener() {
            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onSizeChanged2(int progress) {
                // While the slider moves, the preview circle appears with radius half the brush
                // size, so its diameter shows the stroke width. The arrow shape gets double the
                // slider value, so 20 draws as 40.
                brushPreviewLayout.setVisibility(View.VISIBLE);
                brushSize = progress;
                doodleView.setSize(doodleView.getShape() == DoodleShape.ARROW ? brushSize * 2 : brushSize);
                previewCircle.setRadius(brushSize / 2);
                // Each slider step is saved at once, so the next overlay starts with the last
                // size.
                AppSettings.getInstance().setBrushSize(brushSize);
            }

            @Override
            public void onSizeChangeFinished() {
                brushPreviewLayout.setVisibility(View.GONE);
            }
        });
        colorRecycler = findViewById(R.id.recycler_color);
        colorRecycler.setLayoutManager(new GridLayoutManager(context, 13));
        colorAdapter = new ColorAdapter(context);
        // The listener has to be set before the adapter is attached, because onCreateViewHolder
        // copies it into each holder when the holder is created.
        colorAdapter.setListener(this);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setColors(Arrays.asList(COLORS));
    }

    private void setNextButtonEnable(boolean enable) {
        nextButton.setEnabled(enable);
        // Enabled buttons get a white filter (-1) and disabled ones a grey filter, so the state
        // can be seen as well as blocked.
        nextButton.setColorFilter(enable ? -1 : Color.parseColor("#646464"));
    }

    private void setPreviousButtonEnable(boolean enable) {
        previousButton.setEnabled(enable);
        previousButton.setColorFilter(enable ? -1 : Color.parseColor("#646464"));
    }

    /**
     * Moves the theme tint to the given tool. indexOf gives -1 for a view not in toolButtons, so
     * callers pass only listed tools.
     */
    private void setViewSelect(AppCompatImageView selectedView) {
        resetToolTints();
        selectedIndex = toolButtons.indexOf(selectedView);
        selectedView.setColorFilter(getResources().getColor(R.color.theme_color));
    }

    private void initDoodle() {
        int[] screenSize = getScreenSize();
        // The canvas bitmap matches the screen size for the current orientation; relayout resizes
        // the canvas when the orientation changes.
        Bitmap bitmap = Bitmap.createBitmap(screenSize[0], screenSize[1], Bitmap.Config.ARGB_8888);
        eraseBitmap(bitmap);
        doodleView = new DoodleView(context, bitmap, false, new DoodleSaveCallback() {
            @Override
            public void onItemAdded() {
                // Each new stroke or shape enables the previous button. The next button stays as
                // undo and redo last left it.
                setPreviousButtonEnable(true);
            }
        });
        doodleController = new DoodleController(doodleView, new DoodleController.DoodleControllerListener() {
            @Override
            public void onItemSelected(IDoodle doodle, IDoodleSelectableItem item, boolean selected) {

            }

            @Override
            public void onCreateItem(IDoodle doodle, float x, float y) {

            }
        });
        DoodleTouchDetector doodleTouchDetector = new DoodleTouchDetector(context, doodleController);
        // These defaults (brush pen, free-hand shape, stored size and color) match the brush
        // button, which initViews has already highlighted.
        doodleView.setEditMode(false);
        doodleView.setDefaultTouchDetector(doodleTouchDetector);
        doodleView.setPen(DoodlePen.BRUSH);
        doodleView.setShape(DoodleShape.HAND_WRITE);
        doodleView.setSize(brushSize);
        doodleView.setColor(new DoodleColor(getCurrentBrushColor()));
        doodleContainer.addView(doodleView);
    }

    /**
     * 初始化窗口参数
     */
    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_SYSTEM_ALERT.
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and receive the back key in
        // dispatchKeyEvent. FLAG_KEEP_SCREEN_ON stops the screen from sleeping while the overlay
        // is shown.
        windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private void initViews() {
        // Read before inflating, because initColorPalette's posted setSize and the preview circle
        // below both use this value.
        brushSize = AppSettings.getInstance().getBrushSize();
        LayoutInflater.from(context).inflate(R.layout.doodle_window_layout, this);
        doodleContainer = findViewById(R.id.rl_doodle);
        findViewById(R.id.ll_control).setOnTouchListener(dragTouchListener);
        findViewById(R.id.drag).setOnTouchListener(dragTouchListener);
        brushButton = findViewById(R.id.brush);
        dottedLineButton = findViewById(R.id.dotted_line);
        solidLineButton = findViewById(R.id.solid_line);
        rectButton = findViewById(R.id.kuang);
        circleButton = findViewById(R.id.yuan);
        arrowButton = findViewById(R.id.jiantou);
        mosaicButton = findViewById(R.id.masaike);
        eraserButton = findViewById(R.id.xiangpica);
        previousButton = findViewById(R.id.previous);
        // Undo and redo start disabled; onItemAdded enables undo after the first stroke.
        setPreviousButtonEnable(false);
        nextButton = findViewById(R.id.next);
        setNextButtonEnable(false);
        AppCompatImageViewEx paletteButton = findViewById(R.id.huapan);
        ImageView exitButton = (AppCompatImageViewEx) findViewById(R.id.exit);
        exitButton.setColorFilter(Color.RED);
        // The confirm button in the color panel gets only a click listener, with no drag listener,
        // unlike the tool bar buttons.
        findViewById(R.id.confierm).setOnClickListener(this);
        initColorPalette();
        brushPreviewLayout = findViewById(R.id.brush_preview);
        previewCircle = findViewById(R.id.circle);
        previewCircle.setRadius(brushSize / 2);
        // Needs colorButtons, which initColorPalette has just filled, to resolve a stored index.
        previewCircle.setColor(getCurrentBrushColor());
        toolButtons.add(brushButton);
        toolButtons.add(dottedLineButton);
        toolButtons.add(solidLineButton);
        toolButtons.add(rectButton);
        toolButtons.add(circleButton);
        toolButtons.add(arrowButton);
        toolButtons.add(mosaicButton);
        toolButtons.add(eraserButton);
        toolButtons.add(paletteButton);
        // Camera, exit, previous and next are not in toolButtons, so they never take or lose the
        // selection tint.
        ImageView cameraButton = (AppCompatImageViewEx) findViewById(R.id.camera);
        cameraButton.setOnClickListener(this);
        cameraButton.setOnTouchListener(dragTouchListener);
        brushButton.setOnClickListener(this);
        brushButton.setOnTouchListener(dragTouchListener);
        dottedLineButton.setOnClickListener(this);
        dottedLineButton.setOnTouchListener(dragTouchListener);
        solidLineButton.setOnClickListener(this);
        solidLineButton.setOnTouchListener(dragTouchListener);
        rectButton.setOnClickListener(this);
        rectButton.setOnTouchListener(dragTouchListener);
        circleButton.setOnClickListener(this);
        circleButton.setOnTouchListener(dragTouchListener);
        arrowButton.setOnClickListener(this);
        arrowButton.setOnTouchListener(dragTouchListener);
        mosaicButton.setOnClickListener(this);
        mosaicButton.setOnTouchListener(dragTouchListener);
        eraserButton.setOnClickListener(this);
        eraserButton.setOnTouchListener(dragTouchListener);
        previousButton.setOnClickListener(this);
        previousButton.setOnTouchListener(dragTouchListener);
        nextButton.setOnClickListener(this);
        nextButton.setOnTouchListener(dragTouchListener);
        paletteButton.setOnClickListener(this);
        paletteButton.setOnTouchListener(dragTouchListener);
        exitButton.setOnClickListener(this);
        exitButton.setOnTouchListener(dragTouchListener);
        setViewSelect(brushButton);
    }

    private void updateMoreColorButton() {
        int brushColorMore = AppSettings.getInstance().getBrushColorMore();
        // An extra color of 0 means none has been picked: the button shows its default icon,
        // unchecked. Any other value is shown as the button's color, checked.
        if (brushColorMore == 0) {

            moreColorButton.setImage(R.drawable.ic_more_color);
            moreColorButton.setChecked(false);
        } else {

            moreColorButton.setColor(brushColorMore);
            moreColorButton.setChecked(true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rejects positions outside the list, including -1 from a holder that is no longer bound.
        if (position >= 0 && position < CollectionUtils.size(colorAdapter.getColors())) {
            for (int i = 0; i < colorButtons.size(); i++) {
                colorButtons.get(i).setChecked(false);
            }
            int stripeColor = colorAdapter.getColors().get(position);
            // While the mosaic pen is active, the pen keeps its pattern, but the preview and the
            // stored color still change, so they apply when another tool is chosen.
            doodleView.setColor(doodleView.getPen() == DoodlePen.MOSAIC
                    ? mosaicColor
                    : new DoodleColor(stripeColor));
            previewCircle.setColor(stripeColor);
            // 999 is outside 0 to 7, so getCurrentBrushColor falls back to the extra color saved
            // on the next line.
            AppSettings.getInstance().setBrushColor(999);
            AppSettings.getInstance().setBrushColorMore(stripeColor);
            updateMoreColorButton();
            // Rebinds every cell so the selection mark moves to the newly stored extra color.
            colorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both the down and up events of the back key and closes the overlay the same way
        // the exit button does.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            FloatWindowController.getInstance().removeShortcut();
            FloatWindowController.getInstance().refreshMenu();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public WindowManager.LayoutParams getParams() {
        return windowParams;
    }

    public int[] getScreenSize() {
        // The size comes from FloatWindowController for the current orientation, so it changes
        // after rotation.
        return FloatWindowController.getInstance().getScreenSize(getResources().getConfiguration().orientation);
    }

    /**
     * Set only in the mosaic branch of onClick, which is the only place that sets the MOSAIC pen,
     * so whenever the pen is MOSAIC this has a value.
     */
    private DoodleColor mosaicColor;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Shape tools always reset the color to the plain brush color, which ends the mosaic
        // pattern. The other buttons below keep the pattern while the mosaic pen is active.
        if (viewId == R.id.brush || viewId == R.id.dotted_line || viewId == R.id.solid_line ||
                viewId == R.id.kuang || viewId == R.id.yuan || viewId == R.id.jiantou) {
            doodleView.setColor(new DoodleColor(getCurrentBrushColor()));
        } else if (viewId == R.id.camera || viewId == R.id.xiangpica || viewId == R.id.previous || viewId == R.id.next ||
                viewId == R.id.huapan || viewId == R.id.exit || viewId == R.id.confierm) {
            doodleView.setColor(doodleView.getPen() == DoodlePen.MOSAIC ? mosaicColor
                    : new DoodleColor(getCurrentBrushColor()));
        }
        if (v.getId() == R.id.brush) {
            doodleView.setPen(DoodlePen.BRUSH);
            doodleView.setShape(DoodleShape.HAND_WRITE);
            doodleView.setSize(brushSize);
            setViewSelect(brushButton);

        } else if (v.getId() == R.id.dotted_line) {
            doodleView.setPen(DoodlePen.DOTTED_LINE);
            doodleView.setShape(DoodleShape.HAND_WRITE);
            doodleView.setSize(brushSize);
            setViewSelect(dottedLineButton);

        } else if (v.getId() == R.id.solid_line) {
            doodleView.setPen(DoodlePen.SOLID_LINE);
            doodleView.setShape(DoodleShape.LINE);
            doodleView.setSize(brushSize);
            setViewSelect(solidLineButton);

        } else if (v.getId() == R.id.kuang) {
            doodleView.setPen(DoodlePen.BRUSH);
            doodleView.setShape(DoodleShape.HOLLOW_RECT);
            doodleView.setSize(brushSize);
            setViewSelect(rectButton);

        } else if (v.getId() == R.id.yuan) {
            doodleView.setPen(DoodlePen.BRUSH);
            doodleView.setShape(DoodleShape.HOLLOW_CIRCLE);
            doodleView.setSize(brushSize);
            setViewSelect(circleButton);

        } else if (v.getId() == R.id.jiantou) {
            doodleView.setPen(DoodlePen.BRUSH);
            doodleView.setShape(DoodleShape.ARROW);
            // The arrow gets the brush size plus 10 (20 becomes 30), while the size slider doubles
            // it for arrows.
            doodleView.setSize(brushSize + 10);
            setViewSelect(arrowButton);

        } else if (v.getId() == R.id.masaike) {
            // Unlike the other tools, the tint moves before the pen changes; the pattern color is
            // rebuilt from the drawable on every tap.
            setViewSelect(mosaicButton);
            doodleView.setPen(DoodlePen.MOSAIC);
            doodleView.setShape(DoodleShape.HAND_WRITE);
            doodleView.setSize(brushSize);
            Matrix matrix = new Matrix();
            // The scale is 1, so the copy keeps the drawable's size. The REPEAT modes tile it over
            // the whole stroke on both axes.
            float scale = 1.0f / 1;
            matrix.setScale(scale, scale);
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.masake);
            Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), matrix, true);
            matrix.reset();
            matrix.setScale(1, 1);
            mosaicColor = new DoodleColor(scaledBitmap, matrix, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mosaicColor.setLevel(1);
            doodleView.setColor(mosaicColor);

        } else if (v.getId() == R.id.camera) {
            ScreenRecordActivity.startByType(context, 1);

        } else if (v.getId() == R.id.xiangpica) {
            setViewSelect(eraserButton);
            doodleView.setPen(DoodlePen.ERASER);
            doodleView.setShape(DoodleShape.HAND_WRITE);
            doodleView.setSize(brushSize);

        } else if (v.getId() == R.id.previous) {
            undo();
            // Undo and redo can change the pen's color, so the mosaic pattern is set again when
            // the mosaic pen is active.
            if (doodleView.getPen() == DoodlePen.MOSAIC) {
                doodleView.setColor(mosaicColor);
            }

        } else if (v.getId() == R.id.next) {
            redo();
            if (doodleView.getPen() == DoodlePen.MOSAIC) {
                doodleView.setColor(mosaicColor);
            }

        } else if (v.getId() == R.id.huapan) {
            // The grid opens at once only when an extra color is stored; otherwise only the eight
            // fixed buttons show until more_color is tapped.
            colorRecycler.setVisibility(AppSettings.getInstance().getBrushColorMore() != 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.rl_huaban).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the tool bar's space and margins, so it comes back
            // in the same place when confirm is tapped.
            findViewById(R.id.ll_control).setVisibility(View.INVISIBLE);

        } else if (v.getId() == R.id.exit) {
            FloatWindowController.getInstance().removeShortcut();
            FloatWindowController.getInstance().refreshMenu();

        } else if (v.getId() == R.id.confierm) {
            if (doodleView.getPen() == DoodlePen.MOSAIC) {
                doodleView.setColor(mosaicColor);
            }
            findViewById(R.id.rl_huaban).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_control).setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.more_color) {
            // Toggles the grid without changing any color.
            colorRecycler.setVisibility(colorRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        } else {
            // Only the eight fixed color buttons reach this branch. Their tap re-tints the current
            // tool, since tapping a color does not change the tool.
            toolButtons.get(selectedIndex).setColorFilter(getResources().getColor(R.color.theme_color));
            doodleView.setColor(doodleView.getPen() == DoodlePen.MOSAIC ? mosaicColor
                    : new DoodleColor(getCurrentBrushColor()));
            selectColorButton(v);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                relayout();
            }
        }, 500L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void selectColorButton(View v) {
        for (int i = 0; i < colorButtons.size(); i++) {
            // Matches by view id. The tapped button stores its index and clears the extra color to
            // 0, and every other button is unchecked. Example: tapping the third button stores 2
            // and shows red in the preview.
            if (v.getId() == colorButtons.get(i).getId()) {
                colorButtons.get(i).setChecked(true);
                int color = colorButtons.get(i).getColor();
                doodleView.setColor(doodleView.getPen() == DoodlePen.MOSAIC ? mosaicColor : new DoodleColor(color));
                previewCircle.setColor(color);
                AppSettings.getInstance().setBrushColor(i);
                AppSettings.getInstance().setBrushColorMore(0);

            } else {
                colorButtons.get(i).setChecked(false);
            }
        }
        // With the extra color now 0, the more button goes back to its icon, and rebinding removes
        // the grid's selection mark.
        updateMoreColorButton();
        colorAdapter.notifyDataSetChanged();
    }

    public void eraseBitmap(Bitmap bitmap) {
        Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444).eraseColor(0);
    }

    public void redo() {
        // Clears any selected item before the history step, then refreshes both buttons from the
        // DoodleView's counts, so a button stays enabled only while there is a step to take.
        doodleController.setSelectedItem(null);
        doodleView.redo();
        setPreviousButtonEnable(doodleView.getRedoItemCount() > 0);
        setNextButtonEnable(doodleView.getResumeCount() > 0);
    }

    public void undo() {
        // Same order as redo: clear the selection, step back in history, then recount both
        // buttons.
        doodleController.setSelectedItem(null);
        doodleView.undo();
        setPreviousButtonEnable(doodleView.getRedoItemCount() > 0);
        setNextButtonEnable(doodleView.getResumeCount() > 0);
    }

    /**
     * Backs the palette grid. Each cell is one color from the list, and taps go back to the owner
     * through ItemClickListener with the cell's position.
     */
    public static class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final List<Integer> colorList = new ArrayList<>();
        private ItemClickListener itemListener;

        public ColorAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returns the live list; onItemClick reads colors from it by position.
         */
        public List<Integer> getColors() {
            return colorList;
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(colorList);
        }

        /**
         * Copies the given colors into the adapter's own list; an empty input leaves the grid
         * empty.
         */
        public void setColors(List<Integer> colors) {
            colorList.clear();
            if (CollectionUtils.size(colors) > 0) {
                colorList.addAll(colors);
            }
            notifyDataSetChanged();
        }

        public void setListener(ItemClickListener listener) {
            this.itemListener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ColorViewHolder) {
                // Guards the index so a bind outside the list leaves the cell as it was.
                if (position >= 0 && position < CollectionUtils.size(colorList)) {
                    ((ColorViewHolder) holder).bind(colorList.get(position));
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_brush_color, parent, false);
            ColorViewHolder viewHolder = new ColorViewHolder(itemView);
            // The listener is fixed when the holder is created, so a later setListener call does
            // not reach holders that already exist.
            viewHolder.setListener(itemListener);
            return viewHolder;
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView colorView;
        private ItemClickListener listener;

        public ColorViewHolder(View view) {
            super(view);
            colorView = view.findViewById(com.prisario.ffmpegtrimlib.R.id.image);
            view.setOnClickListener(this);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public void bind(int color) {
            colorView.setBackgroundColor(color);
            // Marks the cell whose color equals the stored extra color. SystemUtils.isValidColor
            // decides between the black and the white mark.
            if (AppSettings.getInstance().getBrushColorMore() == color) {
                colorView.setImageResource(SystemUtils.isValidColor(color)
                        ? R.drawable.ic_brush_color_selected_black
                        : R.drawable.ic_brush_color_selected_white);
            } else {
                colorView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be -1 when the holder is no longer bound; onItemClick's
                // range check ignores that case.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
