/*
 * Base for panels that slide up from the bottom of the host activity's edit_bottom_panel container
 * by animating its bottom margin. A margin of minus the container height means hidden, 0 means
 * fully shown, and values in between mean partly shown. show first captures the container's layout
 * params; hide, the state checks and the shared animation update listener then rely on them.
 * Showing and hiding also tell the host editor activity to hide or restore its own bottom panel or
 * sticker layer.
 */
package photoeditor.ui.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.lb.library.SimpleAnimatorListener;

import app.photo.editor.R;

public abstract class SlidePanel extends BasePanel2 implements ValueAnimator.AnimatorUpdateListener {
    protected AppCompatActivity activity;
    protected ValueAnimator hideAnimator;
    protected ValueAnimator showAnimator;
    protected FrameLayout container;
    /**
     * Container layout params captured by show; null before the first show, which the state checks
     * treat as hidden.
     */
    protected FrameLayout.LayoutParams layoutParams;

    public SlidePanel(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        this.activity = appCompatActivity;
        // The host layout must contain edit_bottom_panel as a FrameLayout, or this cast fails.
        this.container = (FrameLayout) this.activity.findViewById(R.id.edit_bottom_panel);
        // Both animators start without values; show and hide set the start and end margins before
        // each run.
        this.showAnimator = ObjectAnimator.ofInt();
        this.showAnimator.setDuration(200);// 设置动画执行的周期
        this.showAnimator.addUpdateListener(this);// 添加动画值的变化监听器
        this.showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Makes the container visible as soon as a show begins, since a finished animated
                // hide leaves it GONE.
                SlidePanel.this.container.setVisibility(View.VISIBLE);
            }
        });
        this.hideAnimator = ObjectAnimator.ofInt();
        this.hideAnimator.setDuration(200);
        this.hideAnimator.addUpdateListener(this);
        this.hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                SlidePanel.this.container.setVisibility(View.GONE);
            }
        });
    }

    public boolean isVisible() {
        // Visible means laid out and not at the hidden margin, e.g. height 600 with margin -300
        // counts as visible.
        return this.layoutParams != null
                && this.container.getHeight() > 0
                && this.layoutParams.bottomMargin != -this.container.getHeight();
    }

    public boolean isHidden() {
        return this.layoutParams == null
                || this.layoutParams.bottomMargin == -this.container.getHeight();
    }

    public boolean isFullyShown() {
        return this.layoutParams != null
                && this.layoutParams.bottomMargin == 0;
    }


    /**
     * Returns true whenever the panel is visible, even while a hide animation is already running;
     * in that case the animation is not restarted.
     */
    public boolean hideIfVisible() {
        if (isVisible()) {
            if (!this.hideAnimator.isStarted() && !this.hideAnimator.isRunning()) {
                hide(true);
            }
            return true;
        }
        return false;
    }

    public void hide(boolean animate) {
        if (!isHidden()) {
            if (animate) {
                // Animates from the current margin, so a partly shown panel slides down from where
                // it is.
                this.hideAnimator.setIntValues(this.layoutParams.bottomMargin,
                        -this.container.getHeight());
                this.hideAnimator.start();
            } else {
                this.layoutParams.bottomMargin = -this.container.getHeight();
                this.container.setLayoutParams(this.layoutParams);
            }
            // The host editor gets its own controls back as soon as the panel starts hiding.
            if (this.activity instanceof PhotoEditorActivity) {
                ((PhotoEditorActivity) this.activity).showBottomPanel();
            } else if (this.activity instanceof CollageActivity) {
                ((CollageActivity) this.activity).showBottomPanel();
            } else if (this.activity instanceof FreestyleActivity) {
                ((FreestyleActivity) this.activity).showStickerLayer();
            } else if (this.activity instanceof TemplateActivity) {
                ((TemplateActivity) this.activity).showBottomPanel();
            }
        }
    }

    public void show(boolean animate) {
        // Re-read on every show so the animation writes into the container's current params.
        this.layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
        if (animate) {
            if (isVisible()) {
                return;
            }
            ValueAnimator valueAnimator = this.showAnimator;
            int i = this.layoutParams.bottomMargin;
            // An animated show moves up by panel_slide_distance from the current margin rather
            // than to 0; e.g. hidden at -600 with a 300 px distance, it stops at -300, partly
            // shown.
            valueAnimator.setIntValues(i, (int) (i + this.activity.getResources().getDimension(R.dimen.panel_slide_distance)));
        } else {
            if (isFullyShown()) {
                return;
            }
            // With animate false the panel opens fully to margin 0, which also expands a partly shown
            // panel.
            this.showAnimator.setIntValues(this.layoutParams.bottomMargin, 0);
        }
        this.showAnimator.start();
        // Hides the host editor's own controls while the panel is up.
        if (this.activity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) this.activity).hideBottomPanel();
        } else if (this.activity instanceof CollageActivity) {
            ((CollageActivity) this.activity).hideBottomPanel();
        } else if (this.activity instanceof FreestyleActivity) {
            ((FreestyleActivity) this.activity).hideStickerLayer();
        } else if (this.activity instanceof TemplateActivity) {
            ((TemplateActivity) this.activity).hideBottomPanel();
        }
    }

    // android.animation.ValueAnimator.AnimatorUpdateListener
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Shared by both animators: each frame writes the animated margin into the captured params
        // and reapplies them so the container lays out again.
        this.layoutParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
        this.container.setLayoutParams(this.layoutParams);
    }
}
