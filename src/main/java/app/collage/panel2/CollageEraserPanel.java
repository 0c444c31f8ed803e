/*
 * Wires the eraser toolbars for the collage's current bitmap sticker: a top bar with discard,
 * confirm, undo and redo buttons, a brush width slider, and a restore/erase mode switch. Every
 * button goes through onClick, which acts on whatever sticker the StickerView holds at click time.
 * Brush width and mode go to the StickerView, while undo, redo, discard and confirm go to the
 * sticker itself. Discard and confirm also close the panel through
 * StickerEditPanel.showCutoutPanel(false).
 */
package app.collage.panel2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ResourceIds;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.BottomMenu;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.utils.ViewUtils;

public class CollageEraserPanel implements View.OnClickListener {
	private CollageActivity activity;
	private StickerView stickerView;
	private StickerEditPanel listener;
	private ViewGroup modeBar;
	private ViewGroup paintWidthPanel;
	private TextView paintWidthValue;
	private ViewGroup topBar;
	private BottomMenu restoreMenu;
	private BottomMenu eraseMenu;
	private SeekBar paintWidthSeekBar;

	public CollageEraserPanel(CollageActivity activity, StickerView stickerView, StickerEditPanel listener) {
		this.activity = activity;
		this.stickerView = stickerView;
		this.listener = listener;

		topBar = activity.findViewById(ResourceIds.eraser_top_bar);
		// Consume touches so they do not reach the views underneath.
		topBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		topBar.findViewById(ResourceIds.eraser_discard).setOnClickListener(this);
		topBar.findViewById(ResourceIds.eraser_confirm).setOnClickListener(this);
		topBar.findViewById(ResourceIds.eraser_undo).setOnClickListener(this);
		topBar.findViewById(ResourceIds.eraser_redo).setOnClickListener(this);

		paintWidthPanel = activity.findViewById(ResourceIds.eraser_width_panel);
		// The width panel swallows touches the same way as the top bar, so drags on it never reach
		// the sticker canvas beneath.
		paintWidthPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		this.paintWidthSeekBar = paintWidthPanel.findViewById(ResourceIds.eraser_width_seek_bar);
		// The initial progress is set before the listener below is attached, so this call cannot
		// reach paintWidthValue, which is looked up only afterwards.
		this.paintWidthSeekBar.setProgress(stickerView.getPaintWidthProgress());
		this.paintWidthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// There is no fromUser check, so the label and the StickerView width stay in step
				// on every progress change.
				CollageEraserPanel.this.paintWidthValue.setText(String.valueOf(progress));
				stickerView.setPaintWidthProgress(progress);
			}
		});
		this.paintWidthValue = this.paintWidthPanel.findViewById(ResourceIds.eraser_width_value);

		modeBar = activity.findViewById(ResourceIds.eraser_mode_bar);
		modeBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		this.restoreMenu = modeBar.findViewById(ResourceIds.eraser_mode_restore);
		this.restoreMenu.setOnClickListener(this);
		this.eraseMenu = modeBar.findViewById(ResourceIds.eraser_mode_erase);
		this.eraseMenu.setOnClickListener(this);

		// Restore is the starting state: the restore menu is highlighted, erase is not, and the
		// eraser type is 1.
		ViewUtils.setMenuSelected(activity, this.restoreMenu, true);
		ViewUtils.setMenuSelected(activity, this.eraseMenu, false);
		this.stickerView.setEraserType(1);
	}

	public boolean isMenuShown() {
		// Returns false before the mode bar exists, or while it or any ancestor is hidden, since
		// isShown checks the whole parent chain.
		return this.modeBar != null && this.modeBar.isShown();
	}

	public void setBarsVisible(boolean visible) {
		// GONE rather than INVISIBLE, so all three bars give up their layout space when hidden.
		int visibility = visible ? View.VISIBLE : View.GONE;
		this.topBar.setVisibility(visibility);
		this.paintWidthPanel.setVisibility(visibility);
		modeBar.setVisibility(visibility);
	}

	@Override
	public void onClick(View view) {
		// With no current bitmap sticker, every click is ignored, including the mode switches.
		BitmapSticker sticker = this.stickerView.getCurrentBitmapSticker();
		if (sticker != null) {
			int id = view.getId();
			if (id == ResourceIds.eraser_discard) {
				// Discard and confirm leave the chain without returning, so both reach the redraw
				// and the panel close at the end.
				sticker.discardErase();
			} else if (id == ResourceIds.eraser_confirm) {
				sticker.confirmErase();
			} else if (id == ResourceIds.eraser_mode_restore) {
				ViewUtils.setMenuSelected(this.activity, this.restoreMenu, true);
				ViewUtils.setMenuSelected(this.activity, this.eraseMenu, false);
				// Eraser type 1 restores and 0 erases; the menu highlight is switched together
				// with it.
				this.stickerView.setEraserType(1);
				return;
			} else if (id == ResourceIds.eraser_mode_erase) {
				ViewUtils.setMenuSelected(this.activity, this.restoreMenu, false);
				ViewUtils.setMenuSelected(this.activity, this.eraseMenu, true);
				this.stickerView.setEraserType(0);
				return;
			} else if (id == ResourceIds.eraser_undo) {
				// Undo and redo only redraw and leave the panel open.
				sticker.undoErase();
				this.stickerView.invalidate();
				return;
			} else if (id == ResourceIds.eraser_redo) {
				sticker.redoErase();
				this.stickerView.invalidate();
				return;
			} else {
				// Clicks from any other view are ignored.
				return;
			}
			// The sticker is redrawn with the discarded or committed erase before the cutout panel
			// is closed.
			this.stickerView.invalidate();
			this.listener.showCutoutPanel(false);
		}
	}
}
