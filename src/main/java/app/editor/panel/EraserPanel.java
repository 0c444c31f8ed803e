/*
 * Wires the eraser tool's three bottom strips to the sticker view: an undo/redo strip, a
 * brush-width slider and an erase/restore mode switch. The constructor looks up every view under
 * the given root, so all three layouts must already exist there. Slider changes write the width
 * progress straight to the sticker view, the mode buttons set its eraser type, and undo/redo act
 * on whichever bitmap sticker the view reports as current, followed by a redraw. All three strips
 * are shown or hidden together.
 */
package app.editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.BottomMenu;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import photoeditor.R;

/**
 * 橡皮擦面板
 */
public class EraserPanel implements View.OnClickListener {

	private ViewGroup actionLayout;
	private ViewGroup widthLayout;
	private SeekBar widthSeekBar;
	private TextView widthText;
	private ViewGroup modeLayout;
	private BottomMenu eraseMenu;
	private BottomMenu restoreMenu;
	private StickerView stickerView;
	private PhotoEditorActivity activity;
	private ImageView firstActionButton;
	private ImageView secondActionButton;

	public EraserPanel(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
		this.activity = activity;
		this.stickerView = stickerView;

		actionLayout = rootView.findViewById(R.id.action_layout);
		// Returning true consumes every touch on the strip, so taps on its empty area do not fall
		// through to the editing view underneath; the other two strips do the same.
		actionLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		firstActionButton = actionLayout.findViewById(R.id.item_first);
		firstActionButton.setOnClickListener(this);
		secondActionButton = actionLayout.findViewById(R.id.item_second);
		secondActionButton.setOnClickListener(this);

		widthLayout = rootView.findViewById(R.id.width_layout);
		widthLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		widthSeekBar = widthLayout.findViewById(R.id.width_seekbar);
		// Progress is set before the listener is attached, so this initial value does not trigger
		// the listener and the width label keeps whatever text the layout gives it.
		widthSeekBar.setProgress(stickerView.getPaintWidthProgress());
		widthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean isHuman) {

				widthText.setText(String.valueOf(progress));
				stickerView.setPaintWidthProgress(progress);
			}
		});
		widthText = widthLayout.findViewById(R.id.width_seekbar_text);

		modeLayout = rootView.findViewById(R.id.mode_layout);
		modeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		eraseMenu = modeLayout.findViewById(R.id.bottom_menu_erase);
		eraseMenu.setOnClickListener(this);
		restoreMenu = modeLayout.findViewById(R.id.bottom_menu_restore);
		restoreMenu.setOnClickListener(this);

		// The highlight starts on erase. The eraser type itself is sent to the sticker view only
		// from onClick.
		ViewUtils.setMenuSelected(activity, eraseMenu, true);
		ViewUtils.setMenuSelected(activity, restoreMenu, false);
	}

	public boolean isModeLayoutShown() {
		// isShown is true only when the strip and all its ancestors are visible, so a hidden
		// parent also makes this false.
		return modeLayout != null && modeLayout.isShown();
	}

	public void setPanelsVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		actionLayout.setVisibility(visibility);
		widthLayout.setVisibility(visibility);
		modeLayout.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Mode buttons are handled before the sticker lookup, so they work even with no current
		// bitmap sticker; eraser type 0 goes with the erase button and 1 with restore.
		if (id == R.id.bottom_menu_erase) {
			ViewUtils.setMenuSelected(activity, eraseMenu, true);
			ViewUtils.setMenuSelected(activity, restoreMenu, false);
			stickerView.setEraserType(0);
			return;
		} else if (id == R.id.bottom_menu_restore) {
			ViewUtils.setMenuSelected(activity, eraseMenu, false);
			ViewUtils.setMenuSelected(activity, restoreMenu, true);
			stickerView.setEraserType(1);
			return;
		}

		// Undo and redo need a current bitmap sticker; with none the click is ignored, and an id
		// other than the two action buttons also returns without a redraw.
		BitmapSticker bitmapSticker = stickerView.getCurrentBitmapSticker();
		if (bitmapSticker == null) {
			return;
		}
		if (id == R.id.item_first) {
			bitmapSticker.undoErase();
		} else if (id == R.id.item_second) {
			bitmapSticker.redoErase();
		} else {
			return;
		}
		// Redraw so the undone or redone erase strokes appear at once.
		stickerView.invalidate();
	}

}
