/*
 * Lazily inflates an overlay from a ViewStub on the first show and keeps the inflated view for
 * later calls. onInflate captures the view and its scroll view, and wires the close button to
 * hide.
 */
package app.collage.panel2;

import android.view.View;
import android.view.ViewStub;
import android.widget.ScrollView;

import app.res.ResourceIds;
import com.prisario.photoeditor.activity.CollageActivity;

public class CollageOverlayPanel implements ViewStub.OnInflateListener
{
	private CollageActivity activity;

	private ViewStub viewStub;
	private ScrollView scrollView;
	private View overlayView;

	public CollageOverlayPanel(CollageActivity collageEditActivity)
	{
		activity = collageEditActivity;

		viewStub = activity.findViewById(ResourceIds.overlay_stub);
		viewStub.setOnInflateListener(this);
	}

	public void hide()
	{
		// Before the first show there is nothing to hide.
		if (overlayView != null)
			overlayView.setVisibility(View.GONE);
	}

	public boolean isPanelShown()
	{
		return overlayView != null && overlayView.isShown();
	}

	public void show()
	{
		// ViewStub.inflate calls onInflate synchronously, which sets overlayView; later calls
		// reuse the existing views and scroll back to the top.
		if (overlayView == null)
		{
			viewStub.inflate();
		} else
		{
			viewStub.setVisibility(View.VISIBLE);

			scrollView.scrollTo(0, 0);
		}
	}

	@Override
	public void onInflate(ViewStub stub, View inflate)
	{
		overlayView = inflate;
		scrollView = (ScrollView) overlayView.findViewById(ResourceIds.overlay_scroll_view);

		overlayView.findViewById(ResourceIds.overlay_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				hide();
			}
		});
	}
}
