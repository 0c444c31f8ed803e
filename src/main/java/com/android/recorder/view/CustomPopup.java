/*
 * Wraps an Android PopupWindow that is configured through the nested builder: each builder setter
 * writes straight into a private CustomPopup, and build() calls createPopupWindow, which takes or
 * inflates the content view, optionally dims the host Activity window, sizes and configures the
 * PopupWindow, and registers this object as its dismiss listener. The show methods only forward to
 * that window, so they do something only after build(). A completed dismissal reaches dismissPopup
 * through onDismiss, which runs the caller's listener and sets the Activity window's alpha back to
 * 1. A DismissInterceptor can veto the window's dismiss. The customTouch flag chooses between the
 * usual focus and outside-touch settings and a mode where outside touches are swallowed and the
 * back key closes the popup.
 */
package com.android.recorder.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CustomPopup implements PopupWindow.OnDismissListener {

    /**
     * Applied only when customTouch is true; the other mode forces focus on and outside touches
     * off.
     */
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    /**
     * Zero in either dimension makes createPopupWindow use WRAP_CONTENT for both and then
     * overwrite both fields with the measured content size; the back-key mode's touch interceptor
     * reads these fields as the popup's bounds.
     */
    private int width;
    private int height;
    /**
     * Inflated in createPopupWindow only when contentView is null; setContentView resets it to -1.
     */
    private int layoutId = -1;
    /**
     * -1 leaves the PopupWindow's default animation in place.
     */
    private int animationStyle = -1;

    private View contentView;
    private boolean clippingEnabled = true;
    private boolean ignoreCheekPress = false;
    /**
     * -1 for either mode means applyOptions leaves the PopupWindow default untouched.
     */
    private int inputMethodMode = -1;
    private int softInputMode = -1;
    /**
     * The caller's listener is invoked from dismissPopup rather than kept on the window, because
     * createPopupWindow replaces the window's listener with this object.
     */
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Installed by applyOptions as the touch interceptor, but the back-key mode replaces it with
     * its own interceptor.
     */
    private View.OnTouchListener touchListener;
    private PopupWindow popupWindow;
    private Context context;
    private boolean touchable = true;
    private boolean notFullScreen = false;
    private boolean dimBackground = false;
    private float dimAmount = 0.0f;
    /**
     * Set only when the background is dimmed, so dismissPopup restores alpha only in that case.
     */
    private Window activityWindow;
    /**
     * Consulted by the window's overridden dismiss; returning true keeps the popup showing.
     */
    private DismissInterceptor dismissInterceptor;
    /**
     * True uses the focusable and outsideTouchable fields with a transparent background; false
     * keeps the popup open against outside touches and closes it on the back key.
     */
    private boolean customTouch = true;
    //是否回复透明度
    private boolean restoreAlpha = true;

    private CustomPopup(Context context) {
        this.context = context;
    }


    public interface DismissInterceptor {
        boolean shouldInterceptDismiss();
    }

    /**
     * Runs before createPopupWindow sets its own dismiss listener and, in the back-key mode, its
     * own touch interceptor, so those later calls override what is set here.
     */
    private void applyOptions(PopupWindow popupWindow) {
        popupWindow.setClippingEnabled(clippingEnabled);
        if (ignoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }
        if (inputMethodMode != -1) {
            popupWindow.setInputMethodMode(inputMethodMode);
        }

        if (softInputMode != -1) {
            popupWindow.setSoftInputMode(softInputMode);
        }
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
        if (touchListener != null) {
            popupWindow.setTouchInterceptor(touchListener);
        }
        popupWindow.setTouchable(touchable);
    }

    private PopupWindow createPopupWindow() {

        // A supplied view takes precedence over layoutId.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        WindowManager.LayoutParams lp;
        // The content view's context must be an Activity, otherwise the cast throws; that
        // Activity's window is the one that gets dimmed.
        Activity activity = (Activity) contentView.getContext();
        if (activity != null && dimBackground) {
            // Values strictly between 0 and 1 are used as given; anything else, including the
            // default 0, becomes 0.7, so 1.0 gives 0.7 and 0.4 stays 0.4.
            float dimAmount = this.dimAmount > 0 && this.dimAmount < 1.0f ?
                    this.dimAmount : 0.7f;
            activityWindow = activity.getWindow();
            lp = activityWindow.getAttributes();
            // The same value fades the whole Activity window through alpha and sets the dim behind
            // it; dismissPopup later resets alpha to 1.
            lp.alpha = dimAmount;
            activityWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.dimAmount = dimAmount;
            // notFullScreen clears the fullscreen flag; otherwise the flag is set.
            lp.flags = notFullScreen ? lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN :
                    lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activityWindow.setAttributes(lp);

        }

        //兼容可能没输入宽高时，直接测量宽高
        int widthSpec = (width != 0 && height != 0) ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Both sizes must be non-zero to be used; setSize(300, 0), for example, gives WRAP_CONTENT
        // for both.
        int heightSpec = (width != 0 && height != 0) ? height : ViewGroup.LayoutParams.WRAP_CONTENT;


        // Every dismiss, including the back-key handler's, passes through the interceptor; a
        // vetoed dismiss leaves the popup showing and onDismiss is not triggered.
        popupWindow = new PopupWindow(contentView, widthSpec, heightSpec) {
            @Override
            public void dismiss() {
                if (dismissInterceptor == null || !dismissInterceptor.shouldInterceptDismiss()) {
                    super.dismiss();
                }
            }
        };

        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        applyOptions(popupWindow);

        // UNSPECIFIED lets the content report its natural size.
        if (width == 0 || height == 0) {
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //如果外面没有设置宽高的情况下，计算宽高并赋值
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }

        // Must follow applyOptions: it replaces the caller's listener with this object, which
        // forwards to that listener through dismissPopup.
        popupWindow.setOnDismissListener(this);

        if (!customTouch) {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(null);
            // The content view is made focusable in touch mode so its key listener can receive the
            // back key.
            popupWindow.getContentView().setFocusable(true);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            //拦截窗口外部的触摸，点击外部时弹窗不消失
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    // An ACTION_DOWN outside 0..width-1 by 0..height-1 in popup coordinates, or
                    // any ACTION_OUTSIDE, is consumed so the popup stays open; with width 200 a
                    // down at x = 200 is swallowed.
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= width) || (y < 0) || (y >= height))) {
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            popupWindow.setFocusable(focusable);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(outsideTouchable);
        }

        // Pushes the settings made after construction onto the window.
        popupWindow.update();
        return popupWindow;
    }

    @Override
    public void onDismiss() {
        dismissPopup();
    }

    /**
     * While the window is showing this only requests a dismiss and returns; the resulting
     * onDismiss re-enters here to notify the listener and restore alpha, so cleanup runs once per
     * completed dismissal. If the interceptor vetoes the dismiss, nothing further happens.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (activityWindow != null  && restoreAlpha) {
            WindowManager.LayoutParams lp;
            lp = activityWindow.getAttributes();
            lp.alpha = 1.0f;
            activityWindow.setAttributes(lp);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    /**
     * Takes effect even after build(), since dismissPopup reads the field on each dismissal.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Does nothing when no window has been built; returns this for chaining.
     */
    public CustomPopup showAsDropDown(View anchor, int xoff, int yoff) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
        return this;
    }

    public CustomPopup showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    /**
     * Builder 实现
     */
    public static class CustomPopupBuilder {
        /**
         * build() returns this same instance, so setters called afterwards change only behaviour
         * read at call time, such as the dismiss listener and interceptor.
         */
        private final CustomPopup popup;

        public CustomPopupBuilder(Context context) {
            popup = new CustomPopup(context);
        }

        /**
         * Calling build() again creates a new PopupWindow and replaces the reference, reusing any
         * width and height measured by the first call.
         */
        public CustomPopup build() {
            popup.createPopupWindow();
            return popup;
        }

        public CustomPopupBuilder setDimBackground(boolean dimBackground) {
            popup.dimBackground = dimBackground;
            return this;
        }

        public CustomPopupBuilder setCustomTouch(boolean customTouch) {
            popup.customTouch = customTouch;
            return this;
        }

        public CustomPopupBuilder setAnimationStyle(int animationStyle) {
            popup.animationStyle = animationStyle;
            return this;
        }

        public CustomPopupBuilder setDimAmount(float dimAmount) {
            popup.dimAmount = dimAmount;
            return this;
        }

        public CustomPopupBuilder setDismissInterceptor(DismissInterceptor dismissInterceptor) {
            popup.dismissInterceptor = dismissInterceptor;
            return this;
        }

        public CustomPopupBuilder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            popup.dismissListener = onDismissListener;
            return this;
        }

        public CustomPopupBuilder setOutsideTouchable(boolean outsideTouchable) {
            popup.outsideTouchable = outsideTouchable;
            return this;
        }

        public CustomPopupBuilder setNotFullScreen(boolean notFullScreen) {
            popup.notFullScreen = notFullScreen;
            return this;
        }

        /**
         * 设置视图布局
         */
        public CustomPopupBuilder setContentView(View view) {
            // Clearing layoutId makes the given view the popup's content.
            popup.contentView = view;
            popup.layoutId = -1;
            return this;
        }

        /**
         * 设置宽高
         */
        public CustomPopupBuilder setSize(int width, int height) {
            // Pass non-zero values for both, otherwise both are measured from the content.
            popup.width = width;
            popup.height = height;
            return this;
        }

    }


}
