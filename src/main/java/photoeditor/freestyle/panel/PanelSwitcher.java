/*
 * Hosts one SlidePanel at a time and shows it in the top container if the panel reports
 * isAnimated(), or in the bottom container if not. Each panel slides in and out by animating that
 * container's bottomMargin between minus the panel's height and 0. switchPanel swaps in a new
 * panel, sizes its container and shows it. hidePanel slides it back out, and isAnyPanelShowing
 * turns a back press into a hide. Both animators and their listeners read the current panel field
 * to pick the container, so a switch redirects any running animation.
 */
package photoeditor.freestyle.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.lb.library.SimpleAnimatorListener;

import app.res.ResourceIds;
import app.photoselect.panel.SlidePanel;

public class PanelSwitcher implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Both containers swallow touches while visible, so taps never reach the canvas behind them.
     */
    private final FrameLayout topContainer;
    private final FrameLayout bottomContainer;
    private final FreestyleActivity activity;
    /**
     * Layout params are mutated in place on every animation frame and reapplied with
     * setLayoutParams.
     */
    private final FrameLayout.LayoutParams bottomParams;
    private final FrameLayout.LayoutParams topParams;
    private SlidePanel panel;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    public PanelSwitcher(FreestyleActivity activity) {
        this.activity = activity;
        bottomContainer = activity.findViewById(ResourceIds.bottom_container);
        bottomParams = (FrameLayout.LayoutParams) bottomContainer.getLayoutParams();
        bottomContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        topContainer = activity.findViewById(ResourceIds.top_container);
        topParams = (FrameLayout.LayoutParams) topContainer.getLayoutParams();
        topContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Created with no values; showPanel and hidePanel set the range before each start.
        showAnimator = ValueAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            // Made visible at the start so the slide-in is seen.
            @Override
            public void onAnimationStart(Animator animator) {
                (panel.isAnimated() ? topContainer : bottomContainer).setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            // Only hidden once the slide-out ends, so the panel stays visible while it moves.
            @Override
            public void onAnimationEnd(Animator animator) {
                (panel.isAnimated() ? topContainer : bottomContainer).setVisibility(View.GONE);
            }
        });
    }

    private void showPanel() {
        if (panel == null) {
            return;
        }
        // Cancelling fires the hide animator's end callback, which sets the container GONE;
        // starting the show animator next makes it visible again.
        hideAnimator.cancel();
        // Example: a 200dp panel that is 600px tall has its margin animated from -600 to 0.
        showAnimator.setIntValues(-panel.getHeight(), 0);
        showAnimator.start();
        // Swipeable panels pass isAnimated() to setPanelHidden; the others make the activity show
        // its edit panel.
        if (panel.isSwipeable()) {
            activity.setPanelHidden(panel.isAnimated());
        } else {
            activity.showEditPanel();
        }
    }

    public void hidePanel() {
        if (panel == null) {
            return;
        }
        // The panel is told to hide before its slide-out begins.
        panel.hide();
        hideAnimator.setIntValues(0, -panel.getHeight());
        hideAnimator.start();
        // Only swipeable panels restore the edit panel, matching the showEditPanel call that
        // showPanel makes for the others.
        if (panel.isSwipeable()) {
            activity.showEditPanel();
        }
    }

    public boolean isPanelShowing(SlidePanel panel) {
        if (panel == null) {
            return false;
        }
        // The panel must be the current one and its container must be shown, which also requires
        // every ancestor to be visible.
        return panel.isAnimated() ? topContainer.isShown() && this.panel == panel : bottomContainer.isShown() && this.panel == panel;
    }

    /**
     * Returns true if a container was visible; it is then hidden unless it is
     * already hiding or the panel intercepts the back press.
     */
    public boolean isAnyPanelShowing() {
        // A hide already in progress, or a full-screen panel, still consumes the back press, but
        // neither is hidden again here.
        if (bottomContainer.getVisibility() == View.VISIBLE || topContainer.getVisibility() == View.VISIBLE) {
            if (hideAnimator.isStarted() || hideAnimator.isRunning()) {
                return true;
            } else if (panel != null && panel.isFullScreen()) {
                return true;
            } else if (panel != null && panel.onBackPressed()) {
                return true;
            } else {
                hidePanel();
                return true;
            }
        }
        return false;
    }

    public void switchPanel(SlidePanel panel) {
        // The new panel must be non-null, since its methods are called below.
        if (this.panel != panel) {
            if (this.panel != null) {
                // The old panel only gets hide() if it is on screen.
                if (isPanelShowing(this.panel)) {
                    this.panel.hide();
                }
                // Empties and collapses the old panel's container so that it holds no stale view
                // or height.
                if (this.panel.isAnimated()) {
                    topContainer.removeAllViews();
                    topParams.height = 0;
                    topParams.bottomMargin = 0;
                    topContainer.setLayoutParams(topParams);
                    topContainer.setVisibility(View.GONE);
                } else {
                    bottomContainer.removeAllViews();
                    bottomParams.height = 0;
                    bottomParams.bottomMargin = 0;
                    bottomContainer.setLayoutParams(bottomParams);
                    bottomContainer.setVisibility(View.GONE);
                }
            }
            this.panel = panel;
            // The container is sized to the panel's height before showing, since the slide
            // distance is that same height.
            if (this.panel.isAnimated()) {
                topContainer.addView(panel.getView());
                topParams.height = this.panel.getHeight();
                topContainer.setLayoutParams(topParams);
            } else {
                bottomContainer.addView(panel.getView());
                bottomParams.height = this.panel.getHeight();
                bottomContainer.setLayoutParams(bottomParams);
            }
            showPanel();
        } else if (!isPanelShowing(this.panel) || hideAnimator.isStarted()) {
            showPanel();
        }
        // show() runs on every switch, even when the panel was already visible.
        this.panel.show();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Picks the container from the current panel, so frames go wherever that panel lives.
        if (panel.isAnimated()) {
            topParams.bottomMargin = (Integer) animation.getAnimatedValue();
            topContainer.setLayoutParams(topParams);
        } else {
            bottomParams.bottomMargin = (Integer) animation.getAnimatedValue();
            bottomContainer.setLayoutParams(bottomParams);
        }
    }
}
