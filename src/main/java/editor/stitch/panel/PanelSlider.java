/*
 * Slides one `SlidePanel` at a time up from the bottom of a shared container by animating the
 * container's bottom margin. `setPanel` swaps the panel view into the container, sizes the
 * container to the panel's height and starts the show animation. `hidePanel` runs the reverse.
 * Both animators share one `onAnimationUpdate`, which writes the margin into cached layout params.
 * The container is made visible when a show starts and gone when a hide ends. Panels that report
 * themselves swipeable also hide the activity's top bar while shown.
 */
package editor.stitch.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.res.ResourceIds;
import app.photoselect.panel.SlidePanel;
import com.prisario.photoeditor.activity.StitchActivity;
import com.lb.library.SimpleAnimatorListener;

public class PanelSlider implements ValueAnimator.AnimatorUpdateListener {

    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;
    private final StitchActivity activity;
    private final FrameLayout container;
    private SlidePanel panel;
    private FrameLayout.LayoutParams layoutParams;

    public PanelSlider(StitchActivity activity) {
        this.activity = activity;
        container = activity.findViewById(ResourceIds.panelContainer);
        // Consume touches so they don't reach the views below the panel.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Both animators start without values, which are set just before each run from the current
        // panel's height.
        showAnimator = ValueAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The container becomes visible at the start of the show, so the slide-in is seen
                // from its first frame.
                container.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The container is gone only once the hide has finished, so the slide-out stays
                // visible throughout.
                container.setVisibility(View.GONE);
            }
        });
    }

    private void showPanel() {
        if (panel == null) {
            return;
        }
        // For example, a panel 400 px tall moves its bottom margin from -400 to 0, sliding up from
        // below the screen edge.
        showAnimator.setIntValues(-panel.getHeight(), 0);
        showAnimator.start();
        // Swipeable panels take the top bar's space while shown. Other panels make sure the bar is
        // shown.
        if (panel.isSwipeable()) {
            activity.hideTopBar();
        } else {
            activity.showTopBar();
        }
    }

    public void hidePanel() {
        if (panel == null) {
            return;
        }
        // The panel is told first, so its own extra views, such as the border ratio bar, go at
        // once rather than after the slide.
        panel.hide();
        hideAnimator.setIntValues(0, -panel.getHeight());
        hideAnimator.start();
        if (panel.isSwipeable()) {
            activity.showTopBar();
        }
    }

    public boolean isPanelShown(SlidePanel panel) {
        if (panel == null) {
            return false;
        }
        return container.isShown() && this.panel == panel;
    }

    public boolean isPanelVisible() {
        if (container.getVisibility() == View.VISIBLE) {
            // If the container is visible and no hide is under way, a non-full-screen panel is
            // sent away here. Either way this returns true because the panel was still showing. A
            // full-screen panel stays and also returns true.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                if (panel != null && panel.isFullScreen()) {
                    return true;
                }
                hidePanel();
            }
            return true;
        }
        return false;
    }

    public void setPanel(SlidePanel panel) {
        // A pending hide is cancelled, so its end listener cannot make the container gone under
        // the panel about to be shown.
        hideAnimator.cancel();
        if (this.panel != panel) {
            if (this.panel != null && isPanelShown(this.panel)) {
                this.panel.hide();
            }
            this.panel = panel;
            container.removeAllViews();
            container.addView(panel.getView());

            if (layoutParams == null) {
                // The container's params are cached once and reused. They are always set here
                // before `showPanel` can start an animator, and `onAnimationUpdate` depends on
                // that.
                layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            }
            layoutParams.height = this.panel.getHeight();
            container.setLayoutParams(layoutParams);
            showPanel();
        } else if (!isPanelShown(this.panel)) {
            showPanel();
        }

        // `show` runs on every call, even for the panel already shown, so it can refresh its
        // content.
        this.panel.show();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        container.setLayoutParams(layoutParams);
    }
}
