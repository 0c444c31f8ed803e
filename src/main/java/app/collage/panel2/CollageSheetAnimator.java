/*
 * Slides SlidePanel content in and out of one of two containers found in the activity: altPanel
 * when the content reports isAnimated(), panel otherwise. setContent puts the content into the
 * matching container, sizes it to the content's height and calls show, which animates that
 * container's bottomMargin from minus the height to 0; hide runs the reverse. Both animators feed
 * onAnimationUpdate, which writes each value to the container of current, and their listeners make
 * it visible when a show starts and GONE when a hide ends. The activity's bottom bar is shown or
 * hidden alongside swipeable content.
 */
package app.collage.panel2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.res.ResourceIds;
import app.photoselect.panel.SlidePanel;
import com.prisario.photoeditor.activity.CollageActivity;
import com.lb.library.SimpleAnimatorListener;

public class CollageSheetAnimator implements ValueAnimator.AnimatorUpdateListener
{
    private final CollageActivity activity;
    private final FrameLayout panel;
    private final FrameLayout.LayoutParams panelParams;
    private final FrameLayout altPanel;
    private final FrameLayout.LayoutParams altPanelParams;
    /**
     * Created without values; show and hide set the range from current's height before each start.
     */
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;
    /**
     * Content held by a container; null until the first setContent, and show, hide and the
     * animator listeners all read it.
     */
    private SlidePanel current;

    public CollageSheetAnimator(CollageActivity collageActivity)
    {
        this.activity = collageActivity;
        panel = activity.findViewById(ResourceIds.sheetPanel);
        panelParams = (FrameLayout.LayoutParams) panel.getLayoutParams();
        // Consume touches so they don't reach the views below the sheet.
        panel.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        altPanel = activity.findViewById(ResourceIds.sheetAltPanel);
        altPanelParams = (FrameLayout.LayoutParams) altPanel.getLayoutParams();
        altPanel.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                (current.isAnimated() ? altPanel : panel).setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                (current.isAnimated() ? altPanel : panel).setVisibility(View.GONE);
            }
        });
    }

    private void show()
    {
        if (current == null)
        {
            return;
        }
        // Cancelling first stops a running hide from writing bottomMargin alongside the show; with
        // a 600px panel the show then runs from -600 to 0.
        hideAnimator.cancel();
        showAnimator.setIntValues(-current.getHeight(), 0);
        showAnimator.start();
        // Swipeable content hides the bottom bar only when it is animated; other content always
        // shows the bar.
        if (current.isSwipeable())
        {
            activity.setBottomBarHidden(current.isAnimated());
        } else
        {
            activity.showBottomBar();
        }
    }

    public void hide()
    {
        if (current == null)
        {
            return;
        }
        // current.hide() is called before the slide-out starts; the container becomes GONE only
        // when hideAnimator ends.
        current.hide();
        hideAnimator.setIntValues(0, -current.getHeight());
        hideAnimator.start();
        if (current.isSwipeable())
        {
            activity.showBottomBar();
        }
    }

    public boolean isShownFor(SlidePanel view)
    {
        if (view == null)
        {
            return false;
        }
        // View.isShown also requires every ancestor to be visible, and the container must hold
        // this exact panel.
        return view.isAnimated() ? altPanel.isShown() && current == view : panel.isShown() && current == view;
    }

    public boolean isOpen()
    {
        // Returns true whenever either container is VISIBLE, even during a hide, and starts a hide
        // only when none is under way and the content is not full-screen; returns false only when
        // neither container is VISIBLE.
        if (panel.getVisibility() == View.VISIBLE || altPanel.getVisibility() == View.VISIBLE)
        {
            if (hideAnimator.isStarted() || hideAnimator.isRunning())
            {
                return true;
            }
            if (current != null && current.isFullScreen())
            {
                return true;
            }
            hide();
            return true;
        }
        return false;
    }

    public void setContent(SlidePanel view)
    {
        // A different panel clears the old container by removing its views, zeroing height and
        // margin and setting it GONE, then fills the container for the new panel.
        if (current != view)
        {
            if (current != null)
            {
                if (isShownFor(current))
                {
                    current.hide();
                }
                if (current.isAnimated())
                {
                    altPanel.removeAllViews();
                    altPanelParams.height = 0;
                    altPanelParams.bottomMargin = 0;
                    altPanel.setLayoutParams(altPanelParams);
                    altPanel.setVisibility(View.GONE);
                } else
                {
                    panel.removeAllViews();
                    panelParams.height = 0;
                    panelParams.bottomMargin = 0;
                    panel.setLayoutParams(panelParams);
                    panel.setVisibility(View.GONE);
                }
            }
            // view is dereferenced here, so setContent needs a non-null panel.
            current = view;
            if (view.isAnimated())
            {
                altPanel.addView(current.getView());
                altPanelParams.height = current.getHeight();
                altPanel.setLayoutParams(altPanelParams);
            } else
            {
                panel.addView(current.getView());
                panelParams.height = current.getHeight();
                panel.setLayoutParams(panelParams);
            }
            show();
        } else
        {
            // The same panel is shown again only if it is not visible or a hide has started, so a
            // repeated call during a slide-out reverses it.
            if (!isShownFor(current) || hideAnimator.isStarted())
            {
                show();
            }
        }
        // Runs on every call, including when the panel was already visible.
        current.show();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // The animated value moves between minus the content height and 0, and goes to whichever
        // container matches current's isAnimated().
        if (current.isAnimated())
        {
            altPanelParams.bottomMargin = (Integer) animation.getAnimatedValue();
            altPanel.setLayoutParams(altPanelParams);
        } else
        {
            panelParams.bottomMargin = (Integer) animation.getAnimatedValue();
            panel.setLayoutParams(panelParams);
        }
    }
}
