/*
 * Slides one SlidePanel at a time up from the bottom of the screen by animating the bottom margin
 * of one of two FrameLayout containers. A panel whose isAnimated() returns true lives in
 * altPanelView, and any other panel lives in panelView. Every animator callback chooses the
 * container again from currentPanel, so currentPanel must be set before an animation starts.
 * setPanel swaps the hosted view and sizes the container to the panel's height. The show animator
 * then moves the margin from minus that height to 0, and hidePanel runs it back. The activity is
 * notified of shows and hides depending on isSwipeable().
 */
package app.photoeditor.multifit.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.lb.library.SimpleAnimatorListener;

import app.photoselect.panel.SlidePanel;
import app.res.ResourceIds;

/**
 * One update listener serves both animators and writes the animated value into the current
 * container's bottom margin.
 */
public class MultiFitPanelController implements ValueAnimator.AnimatorUpdateListener {
   private final MultiFitActivity activity;
   private final FrameLayout panelView;
   private final FrameLayout.LayoutParams panelParams;
   private final FrameLayout altPanelView;
   private final FrameLayout.LayoutParams altPanelParams;
   private SlidePanel currentPanel;
   /**
    * Neither animator sets a duration, so both use the ValueAnimator default.
    */
   protected ValueAnimator showAnimator, hideAnimator;

   public MultiFitPanelController(MultiFitActivity activity) {
      this.activity = activity;
      panelView = activity.findViewById(ResourceIds.bottomPanelContainer);
      this.panelParams = (FrameLayout.LayoutParams) this.panelView.getLayoutParams();
      // Returning true consumes every touch on the container, so touches on the panel do not reach
      // views behind it.
      panelView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
         }
      });
      altPanelView = activity.findViewById(ResourceIds.altPanelContainer);
      this.altPanelParams = (FrameLayout.LayoutParams) this.altPanelView.getLayoutParams();
      altPanelView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
         }
      });
      // Created without values; startShowAnimation and hidePanel set the range before each start.
      showAnimator = ObjectAnimator.ofInt();
      showAnimator.addUpdateListener(this);
      // The container is made visible when showing begins and set GONE only after the hide
      // animation ends, so it stays on screen while it slides away.
      showAnimator.addListener(new SimpleAnimatorListener() {
         @Override
         public void onAnimationStart(Animator animator) {
            (currentPanel.isAnimated() ? altPanelView : panelView).setVisibility(View.VISIBLE);
         }
      });
      hideAnimator = ObjectAnimator.ofInt();
      hideAnimator.addUpdateListener(this);
      hideAnimator.addListener(new SimpleAnimatorListener() {
         @Override
         public void onAnimationEnd(Animator animator) {
            (currentPanel.isAnimated() ? altPanelView : panelView).setVisibility(View.GONE);
         }
      });
   }

   private void startShowAnimation() {
      if (currentPanel == null) return;
      // Example: with a panel height of 400, the margin runs from -400 to 0, starting the panel
      // fully pushed below its resting spot and ending at rest.
      showAnimator.setIntValues(-currentPanel.getHeight(), 0);
      showAnimator.start();
      if (currentPanel.isSwipeable()) {
         activity.onPanelShown(currentPanel.isAnimated());
      } else {
         // A panel that is not swipeable reports onPanelHidden to the activity even while it is
         // being shown.
         activity.onPanelHidden();
      }
   }

   public boolean isPanelShown(SlidePanel slidePanel) {
      if (slidePanel == null) return false;
      if (slidePanel.isAnimated()) {
         // isShown also checks ancestors, and the panel must be the current one, so a panel that
         // was replaced reports false even if its container is visible.
         return altPanelView.isShown() && currentPanel == slidePanel;
      }
      return panelView.isShown() && currentPanel == slidePanel;
   }

   public void hidePanel() {
      if (currentPanel == null) return;
      // The panel is told first; the container is set GONE later by the hide animator's end
      // callback.
      currentPanel.hide();
      hideAnimator.setIntValues(0, -currentPanel.getHeight());
      hideAnimator.start();
      if (currentPanel.isSwipeable()) {
         activity.onPanelHidden();
      }
   }

   @Override
   public void onAnimationUpdate(ValueAnimator valueAnimator) {
      if (currentPanel.isAnimated()) {
         altPanelParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
         altPanelView.setLayoutParams(altPanelParams);
      } else {
         panelParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
         panelView.setLayoutParams(panelParams);
      }
   }

   // Returns true while a panel container is visible; hides the panel unless it is
   // already hiding or the panel itself reports true from isFullScreen().
   public boolean isAnimated() {
      if (panelView.getVisibility() == View.VISIBLE || altPanelView.getVisibility() == View.VISIBLE) {
         if (hideAnimator.isStarted() || hideAnimator.isRunning()) {
            return true;
         }
         if (currentPanel != null && currentPanel.isFullScreen()) {
            return true;
         }
         // The container stays VISIBLE until the hide animation ends, so the started/running check
         // above keeps a second call from restarting the hide.
         hidePanel();
         return true;
      }
      return false;
   }

   public void setPanel(SlidePanel slidePanel) {
      // Stops a hide in progress before the panels are swapped, so its margin updates do not run
      // alongside the new show animation.
      hideAnimator.cancel();
      SlidePanel lastPanel = this.currentPanel;
      if (lastPanel != slidePanel) {
         if (lastPanel != null) {
            if (isPanelShown(lastPanel)) {
               // Here lastPanel and currentPanel are the same object.
               currentPanel.hide();
            }

            // The old container is emptied and reset to zero height and margin, then hidden,
            // before the new panel is placed.
            if (currentPanel.isAnimated()) {
               altPanelView.removeAllViews();
               altPanelParams.height = 0;
               altPanelParams.bottomMargin = 0;
               altPanelView.setLayoutParams(altPanelParams);
               altPanelView.setVisibility(View.GONE);
            } else {
               panelView.removeAllViews();
               panelParams.height = 0;
               panelParams.bottomMargin = 0;
               panelView.setLayoutParams(panelParams);
               panelView.setVisibility(View.GONE);
            }
         }
         this.currentPanel = slidePanel;
         // The new panel's view goes into its own container, sized to getHeight(); the margin is
         // set by the show animator that follows.
         if (currentPanel.isAnimated()) {
            altPanelView.addView(slidePanel.getView());
            altPanelParams.height = currentPanel.getHeight();
            altPanelView.setLayoutParams(altPanelParams);
         } else {
            panelView.addView(slidePanel.getView());
            panelParams.height = currentPanel.getHeight();
            panelView.setLayoutParams(panelParams);
         }

         startShowAnimation();
      } else if (!isPanelShown(lastPanel)) {
         startShowAnimation();
      }
      // show() runs on every call, including when the same panel is already visible.
      currentPanel.show();
   }
}
