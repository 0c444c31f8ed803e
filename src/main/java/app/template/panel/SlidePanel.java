/*
 * Hosts one panel at a time in the activity's panel container. showPanel swaps in a new panel's
 * view, sizes the container to that panel's height and slides it in. dismiss calls the panel's
 * hide before sliding out, and the container becomes GONE when the hide animation ends. While a
 * swipeable panel is shown, the activity stays in panel mode.
 */
package app.template.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.res.ResourceIds;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.lb.library.SimpleAnimatorListener;

/**
 * Slides the panel container in and out by animating its bottom margin. One instance hosts one
 * panel at a time and swaps it in showPanel.
 */
public class SlidePanel implements ValueAnimator.AnimatorUpdateListener {
    private final TemplateActivity activity;
    private final FrameLayout container;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;
    /**
     * Null until the first showPanel call captures the container's params, which both animators
     * then change each frame.
     */
    private FrameLayout.LayoutParams params;
    private app.photoselect.panel.SlidePanel panel;

    public SlidePanel(TemplateActivity activity) {
        this.activity = activity;
        container = activity.findViewById(ResourceIds.panel_container);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keep touches from reaching the views below the panel
                return true;
            }
        });

        // Created without values; slideIn and dismiss set the range from the hosted panel's height
        // before each start.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                container.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
            }
        });

    }

    private void slideIn() {
        if (panel == null) {
            return;
        }

        // The margin runs from minus the panel height to 0; for an 800 px panel that is -800 to 0,
        // so the container starts shifted by its full height.
        showAnimator.setIntValues(-panel.getHeight(), 0);
        showAnimator.start();

        // Non-swipeable panels leave panel mode, even if the previous panel had entered it.
        if (panel.isSwipeable()) {
            activity.enterPanelMode();
        } else {
            activity.exitPanelMode();
        }
    }

    public void dismiss() {
        // The panel reference is kept after dismiss, so a later showPanel with the same panel only
        // slides it back in, without re-adding the view.
        if (panel == null) {
            return;
        }
        panel.hide();
        hideAnimator.setIntValues(0, -panel.getHeight());
        hideAnimator.start();
        if (panel.isSwipeable()) {
            activity.exitPanelMode();
        }
    }

    public boolean isPanelShown(app.photoselect.panel.SlidePanel panel) {
        if (panel == null) {
            return false;
        }
        // isShown also requires every ancestor to be visible, and panels are compared by
        // reference.
        return container.isShown() && this.panel == panel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        params.bottomMargin = (int) valueAnimator.getAnimatedValue();
        container.setLayoutParams(params);
    }

    public boolean isOpen() {
        // If the container is visible and no hide is running, a full-screen panel stays open. Any
        // other panel starts dismissing. Either way the method returns true, and it returns true
        // as well while a hide is already in progress.
        if (container.getVisibility() != View.VISIBLE) {
            return false;
        }

        if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
            if (panel != null && panel.isFullScreen()) {
                return true;
            }
            dismiss();
        }
        return true;
    }

    public void showPanel(app.photoselect.panel.SlidePanel panel) {
        // Cancelling a running hide fires its end listener, which sets the container GONE. The
        // isPanelShown checks below then see it hidden and slide it in again.
        hideAnimator.cancel();
        if (this.panel != panel) {
            if (this.panel != null && isPanelShown(this.panel)) {
                this.panel.hide();
            }
            this.panel = panel;
            container.removeAllViews();
            container.addView(panel.getView());
            if (params == null) {
                params = (FrameLayout.LayoutParams) container.getLayoutParams();
            }

            params.height = this.panel.getHeight();
            container.setLayoutParams(params);

            slideIn();
        } else if (!isPanelShown(this.panel)) {
            slideIn();
        }
        // show runs on every call, even when the panel was already on screen.
        this.panel.show();
    }
}
