/*
 * Places stickers over the activity's current bitmap and merges them into a new bitmap. Once the
 * view is laid out, the sticker view is resized to match the source image's aspect ratio. Sticker
 * images come from a resource panel and event-bus events, are loaded with Glide and are added as
 * BitmapStickers. Four tabs switch the panel that is shown and turn stretch mode or cutout mode on
 * or off, and the sticker view's listener shows or hides the tabs as stickers are added, selected,
 * deleted or the user touches outside. Saving renders the result off the UI thread, hands it to
 * the activity and closes.
 */
package app.editor.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.utils.DialogUtil;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.item.StickerItem;
import com.lb.library.thread.BackgroundExecutor;
import org.greenrobot.eventbus.Subscribe;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.config.event.DecorateLoadedEvent;
import app.config.event.DecorateSelectEvent;
import app.editor.panel.ResourceGroupPanel;

public class StickerFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener
{
	/**
	 * Set in onAttach and read throughout onViewCreated, so onAttach has to run first.
	 */
	private PhotoEditorActivity activity;
	private StickerView stickerView;
	private TextView cursorValueText;
	private TextView alphaValueText;
	private TextView paintWidthText;
	private CursorSeekBar cursorSeekBar;
	private SeekBar alphaSeekBar;
	private SeekBar widthSeekBar;
	private ResourceGroupPanel stickerStore;
	/**
	 * Group name read from the "key_use_group" argument and preselected in the store panel when it
	 * is not empty.
	 */
	private String useGroup;
	/**
	 * The activity's bitmap taken at view creation; its width-to-height ratio sizes the sticker
	 * view, and it is shown in previewImage.
	 */
	private Bitmap sourceBitmap;
	private ImageView previewImage;
	private View eraserToolbar;
	private LinearLayout tabAlpha;
	private LinearLayout tabStretch;
	private LinearLayout tabPaint;
	private LinearLayout tabEraser;
	private View alphaPanel;
	private View paintPanel;
	private View eraserPanel;
	/**
	 * A null currentTab means no tab is selected; previousTab keeps the last real tab so that
	 * selecting a sticker can restore it.
	 */
	private LinearLayout previousTab;
	private LinearLayout currentTab;
	/**
	 * Starts true so that the setTabsVisible(false) call in onViewCreated passes the early-return
	 * guard and actually hides the tabs.
	 */
	private boolean tabsVisible = true;

	/**
	 * Stores the group under "key_use_group", the same key that onViewCreated reads back.
	 */
	public static StickerFragment newInstance(String useGroup)
	{
		StickerFragment fragment = new StickerFragment();
		Bundle args = new Bundle();
		args.putString("key_use_group", useGroup);
		fragment.setArguments(args);
		return fragment;
	}

	private void setTabsVisible(boolean visible)
	{
		if (tabsVisible == visible)
		{
			return;
		}
		tabsVisible = visible;
		ViewUtils.setVisible(tabAlpha, visible);
		ViewUtils.setVisible(tabStretch, visible);
		ViewUtils.setVisible(tabPaint, visible);
		ViewUtils.setVisible(tabEraser, visible);
	}

	/**
	 * Passing null deselects every tab and hides every panel; picking the current tab again does
	 * nothing, so previousTab only changes on a real switch. Example: on the paint tab, a touch
	 * outside leaves currentTab null and previousTab paint, and the next sticker selection
	 * restores paint.
	 */
	private void selectTab(LinearLayout selected)
	{
		if (selected == currentTab)
		{
			return;
		}

		previousTab = currentTab;
		currentTab = selected;
		if (previousTab != null)
		{
			ViewUtils.setSelected(activity, previousTab, false);
		}
		if (currentTab != null)
		{
			ViewUtils.setSelected(activity, currentTab, true);
		}

		// The eraser toolbar follows the eraser tab.
		alphaPanel.setVisibility((currentTab == tabAlpha ? View.VISIBLE : View.GONE));
		paintPanel.setVisibility((currentTab == tabPaint ? View.VISIBLE : View.GONE));
		eraserPanel.setVisibility((currentTab == tabEraser ? View.VISIBLE : View.GONE));
		eraserToolbar.setVisibility((currentTab == tabEraser ? View.VISIBLE : View.GONE));
		// Stretch mode is on only while the stretch tab is current; any other tab, or null, turns
		// it off.
		stickerView.setStretchPro((currentTab == tabStretch));
	}

	@Override
	public void close()
	{
		// isCloseBlocked returns false in this class, so every call falls through to the base
		// close.
		if (!this.isCloseBlocked())
		{
			super.close();
		}
	}

	@Override
	protected void onViewCreated(final View root, LayoutInflater layoutInflater, Bundle bundle)
	{
		root.setOnTouchListener(this);
		// With no current bitmap the fragment closes before any view is wired, so the view fields
		// stay unset.
		sourceBitmap = activity.getCurrentBitmap();
		if (sourceBitmap == null)
		{
			close();
			return;
		}
		useGroup = getArguments().getString("key_use_group");

		root.findViewById(ResourceIds.btn_close).setOnClickListener(this);
		root.findViewById(ResourceIds.btn_save).setOnClickListener(this);
		eraserToolbar = root.findViewById(ResourceIds.layout_eraser_actions);
		root.findViewById(ResourceIds.btn_undo).setOnClickListener(this);
		root.findViewById(ResourceIds.btn_redo).setOnClickListener(this);

		stickerView = root.findViewById(ResourceIds.sticker_view);
		previewImage = root.findViewById(ResourceIds.image_preview);
		FrameLayout frame = root.findViewById(ResourceIds.layout_sticker_container);
		// Posting defers the sizing until after layout, when the container's width and height are
		// known.
		stickerView.post(new Runnable()
		{
			@Override
			public void run()
			{
				// fit the sticker view to the source bitmap's aspect ratio inside the container
				float ratio = frame.getWidth() / (float) frame.getHeight();
				float sourceRatio = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
				FrameLayout.LayoutParams exampleParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
				// A container wider than the image fills its height and scales the width. Example:
				// a 1080x1500 container (ratio 0.72) with a 2000x1000 bitmap (ratio 2.0) takes the
				// else branch, giving a width of 1080 and a height of 540.
				if (ratio > sourceRatio)
				{
					exampleParams.height = frame.getHeight();
					exampleParams.width = ((int) (frame.getHeight() * sourceRatio));
				} else
				{
					exampleParams.width = frame.getWidth();
					exampleParams.height = ((int) (frame.getWidth() / sourceRatio));
				}
				stickerView.setLayoutParams(exampleParams);
				previewImage.setImageBitmap(sourceBitmap);
			}
		});
		stickerView.setOnStickerOperationListener(new StickerOperationListener()
		{
			@Override
			public void onStickerAdded(StickerItem item)
			{
				// A new sticker leaves cutout mode and opens the alpha tab, and the alpha bar is
				// set to alpha/255*100: alpha 255 gives 100, and alpha 128 gives 50.
				stickerView.setCutout(false);
				selectTab(tabAlpha);
				setTabsVisible(true);
				cursorSeekBar.setProgress(0.0F, true);
				alphaSeekBar.setProgress((int) (item.getAlpha() / 255.0F * 100.0F));
			}

			@Override
			public void onStickerDeleted(StickerItem item)
			{
				// When the count reports 1 the fragment closes; otherwise the selection is cleared
				// and the tabs stay hidden until another sticker is selected.
				if (stickerView.getBitmapStickerCount() == 1)
				{
					StickerFragment.this.close();
					return;
				}
				selectTab(null);
				setTabsVisible(false);
			}

			@Override
			public void onStickerSelected(StickerItem item)
			{
				if (currentTab == null)
				{
					selectTab(previousTab);
				}
				setTabsVisible(true);
				((BitmapSticker) item).onSelected();
				cursorSeekBar.setProgress(0.0F, true);
				alphaSeekBar.setProgress((int) (item.getAlpha() / 255.0F * 100.0F));
			}

			@Override
			public void onTouchOutside(MotionEvent e)
			{
				selectTab(null);
				setTabsVisible(false);
			}
		});

		alphaPanel = root.findViewById(ResourceIds.layout_alpha_panel);
		cursorSeekBar = root.findViewById(ResourceIds.cursor_seek_bar);
		cursorSeekBar.setListener(new CursorSeekBar.CursorSeekBarListener()
		{
			@Override
			public void onStartTrackingTouch(CursorSeekBar cursorSeekBar)
			{}

			@Override
			public void onStopTrackingTouch(CursorSeekBar cursorSeekBar)
			{ }

			@Override
			public void onProgressChanged(CursorSeekBar cursorSeekBar, float value, boolean isUser)
			{
				// The label always follows the bar, but the sticker only changes on user-driven
				// moves while a sticker is current.
				cursorValueText.setText(String.valueOf((int) value));
				if ((isUser) && (stickerView.getCurrentBitmapSticker() != null))
				{
					stickerView.getCurrentBitmapSticker().setCursorValue(value);
					stickerView.invalidate();
				}
			}
		});
		cursorValueText = root.findViewById(ResourceIds.tv_cursor_value);

		paintPanel = root.findViewById(ResourceIds.layout_paint_panel);
		alphaSeekBar = root.findViewById(ResourceIds.alpha_seek_bar);
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBarListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{ }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{ }

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser)
			{
				alphaValueText.setText(String.valueOf(progress));
				if ((isUser) && (stickerView.getCurrentBitmapSticker() != null))
				{
					// Maps the 0–100 progress to 0–255 alpha, truncating: progress 50 gives
					// 12750/100 = 127.5, which becomes 127.
					stickerView.getCurrentBitmapSticker().setAlpha((int) (progress * 255 / 100.0F));
					stickerView.invalidate();
				}
			}
		});
		alphaValueText = root.findViewById(ResourceIds.tv_alpha_value);

		eraserPanel = root.findViewById(ResourceIds.layout_eraser_panel);
		widthSeekBar = root.findViewById(ResourceIds.width_seek_bar);
		widthSeekBar.setOnSeekBarChangeListener(new SeekBarListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{ }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{ }

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser)
			{
				paintWidthText.setText(String.valueOf(progress));
				// Unlike the other bars, the width is passed to the sticker view whether or not
				// the user moved the bar and whether or not a sticker is selected.
				stickerView.setPaintWidthProgress(progress);
			}
		});
		paintWidthText = root.findViewById(ResourceIds.tv_paint_width);

		tabAlpha = root.findViewById(ResourceIds.tab_alpha);
		tabAlpha.setOnClickListener(this);
		ViewUtils.setupToolItem(tabAlpha, DrawableIds.ic_tab_alpha, StringIds.tab_alpha, this);
		tabStretch = root.findViewById(ResourceIds.tab_stretch);
		tabStretch.setOnClickListener(this);
		ViewUtils.setupToolItem(tabStretch, DrawableIds.ic_tab_stretch, StringIds.tab_stretch, this);
		tabPaint = root.findViewById(ResourceIds.tab_paint);
		tabPaint.setOnClickListener(this);
		ViewUtils.setupToolItem(tabPaint, DrawableIds.ic_tab_paint, StringIds.tab_paint, this);
		tabEraser = root.findViewById(ResourceIds.tab_eraser);
		tabEraser.setOnClickListener(this);
		ViewUtils.setupToolItem(tabEraser, DrawableIds.ic_tab_eraser, StringIds.tab_eraser, this);

		root.findViewById(ResourceIds.btn_show_stickers).setOnClickListener(this);
		// The tabs stay hidden until a sticker is added or selected.
		setTabsVisible(false);

		// The panel receives the sticker view and opens with its bottom part shown.
		stickerStore = new ResourceGroupPanel(activity, this, stickerView);
		stickerStore.setBottomShown(true);
		if (!TextUtils.isEmpty(useGroup))
		{
			stickerStore.selectGroup(useGroup);
		}
	}

	@Override
	protected boolean keepsStatusBar()
	{
		return true;
	}

	@Override
	protected int getLayoutId()
	{
		return LayoutIds.fragment_sticker;
	}

	@Override
	public boolean isCloseBlocked()
	{
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK result for request code 33 reloads the panel data and, if the result carries
		// a "key_use_group" extra, switches to that group.
		if (requestCode == 33)
		{
			if (Activity.RESULT_OK == resultCode)
			{
				if (stickerStore != null)
				{
					stickerStore.refreshData();
					String groupName = data.getStringExtra("key_use_group");
					if (groupName != null)
					{
						stickerStore.selectGroup(groupName);
					}
				}
			}
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must be a PhotoEditorActivity; any other context makes this cast throw
		// ClassCastException.
		activity = ((PhotoEditorActivity) context);
	}

	@Override public void onClick(View v)
	{
		int id = v.getId();
		if (id == ResourceIds.btn_close)
		{
			close();
		} else if (id == ResourceIds.btn_save)
		{
			// The handling sticker is cleared and the loading indicator shown on the UI thread
			// before the render is queued.
			stickerView.setHandlingSticker(null);
			activity.showLoading(true);
			BackgroundExecutor.getExecutor().execute(new Runnable()
			{
				@Override
				public void run()
				{
					int width = AppConfig.getInstance().getOutputWidth();
					// The scale maps view pixels to output pixels. Example: an output width of
					// 2000 over a 1000x500 view gives a ratio of 2.0 and a 2000x1000 result.
					float ratio = (float) width / stickerView.getWidth();
					final Bitmap bitmap = stickerView.createResultBitmap(ratio, width, (int) (stickerView.getHeight() * ratio));
					// The bitmap is returned to the UI thread, which hides the loading indicator,
					// replaces the activity's bitmap and then closes.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							activity.showLoading(false);
							activity.setCurrentBitmap(bitmap);
							close();
						}
					});
				}
			});
		} else if (id == ResourceIds.btn_undo)
		{
			// Undo and redo act on the current sticker's erase history and do nothing when no
			// sticker is current.
			BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
			if (sticker == null)
			{
				return;
			}
			sticker.undoErase();
			stickerView.invalidate();
		} else if (id == ResourceIds.btn_redo)
		{
			BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
			if (sticker == null)
			{
				return;
			}
			sticker.redoErase();
			stickerView.invalidate();
		} else if ((id == ResourceIds.tab_alpha) || (id == ResourceIds.tab_stretch) || (id == ResourceIds.tab_paint))
		{
			// Only these three ids reach this branch, so tabPaint is the fallback when the id is
			// neither alpha nor stretch.
			LinearLayout addTab = id == ResourceIds.tab_alpha ? tabAlpha : id == ResourceIds.tab_stretch ? tabStretch : tabPaint;
			selectTab(addTab);
			// Every non-eraser tab turns cutout off, and the eraser tab below turns it on.
			stickerView.setCutout(false);

		} else if (id == ResourceIds.tab_eraser)
		{
			selectTab(tabEraser);
			stickerView.setCutout(true);
		} else if (id == ResourceIds.btn_show_stickers)
		{
			// Reopens the bottom sticker panel.
			stickerStore.setBottomShown(true);
		}
	}

	@Subscribe
	public void onDecorateUpdate(DecorateLoadedEvent event)
	{
		// The null check skips events that arrive before onViewCreated has built the panel or
		// after it closed early.
		if (stickerStore != null)
		{
			stickerStore.refreshData();
		}
	}

	@Subscribe
	public void onSelectedDecorate(final DecorateSelectEvent event)
	{
		// at most 25 stickers can be placed
		if (stickerView.getBitmapStickerCount() >= 25)
		{
			DialogUtil.showStickerLimitDialog(activity);
		} else
		{
			// Each selection decodes the image again, because both the memory cache and the disk
			// cache are bypassed; onLoadCleared holds nothing to release.
			Glide.with(activity).asBitmap().load(event.getPath()).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>()
			{
				@Override
				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
				{
					// The sticker keeps the event path alongside its decoded bitmap.
					stickerView.addSticker(new BitmapSticker(activity, bitmap, event.getPath(), 1));
				}

				@Override
				public void onLoadCleared(Drawable placeholder)
				{

				}
			});
		}
	}

	// consumes all touches so they do not reach the views below
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true marks every touch as consumed.
		return true;
	}
}
