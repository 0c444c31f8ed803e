/*
 * Builds a plain alert dialog entirely in code. A vertical LinearLayout holds a bold title, a
 * message and a row of text buttons, styled from one mutable params object that the dialog keeps a
 * reference to. The constructor lays out the views, sizes the window and wires the cancel, key and
 * dismiss behaviour. onStart and onStop add and remove the dialog in DialogManager, so dismissAll
 * can reach it. A button click looks up its listener by button code at click time, then dismisses
 * unless autoDismiss is off.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert dialog with a title, a message and up to three buttons (neutral, negative, positive,
 * left to right), built in code from a {@link CommonParams}. Listeners and the dismiss listener
 * are read from the params when they fire, so changing a field after showing takes effect.
 * A showing CommonDialog is known to {@link DialogManager}.
 */
public class CommonDialog extends Dialog {

    /**
     * What the dialog shows. A null or empty text hides its view or button. Callers use the three
     * names {@link CommonParams}, {@link Params} and {@link DialogParams} for the same fields.
     */
    public static class CommonParams {
        /**
         * By default the back key and outside taps cancel, every button closes the dialog, and all
         * text is black.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        /** When false, a button click does not dismiss the dialog; its listener must. */
        public boolean autoDismiss = true;

        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public CharSequence negativeButtonText;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        public DialogInterface.OnClickListener neutralButtonListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;

        public int titleColor = Color.BLACK;
        public int messageColor = Color.BLACK;
        public int positiveButtonTextColor = Color.BLACK;
        public int negativeButtonTextColor = Color.BLACK;
        public int neutralButtonTextColor = Color.BLACK;
        /** Replaces the window background when set. */
        public Drawable backgroundDrawable;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
    }

    public static class Params extends CommonParams {
    }

    public static class DialogParams extends Params {

        /**
         * The context is not used; this only returns empty params.
         */
        public static DialogParams create(Context context) {
            return new DialogParams();
        }
    }

    private final CommonParams params;

    public CommonDialog(Context context, CommonParams params) {
        super(context);
        this.params = params;
        // This must come before setContentView, because a window's features are fixed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView(context));
        Window window = getWindow();
        // With a custom background, the window's own background is made transparent and the
        // drawable goes on the root view instead.
        if (params.backgroundDrawable != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width is 85% of the shorter screen side, so it is the same in both orientations:
        // 1080x2340 gives 918px. The height follows the content.
        window.setLayout((int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        // Unlike the click and dismiss listeners, the key listener is read only once, here;
        // changing the field later has no effect.
        setOnKeyListener(params.onKeyListener);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is read at dismiss time, so a listener set after construction still
                // fires.
                if (CommonDialog.this.params.onDismissListener != null) {
                    CommonDialog.this.params.onDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * Creates a dialog for the params and shows it.
     */
    public static void show(Activity activity, CommonParams params) {
        new CommonDialog(activity, params).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dialog calls onStart when it is shown and onStop when it is dismissed, so
        // DialogManager's list follows the showing dialogs.
        DialogManager.add(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialogManager.remove(this);
    }

    private View createContentView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The padding order is left, top, right, bottom: 24, 20, 16 and 12 dp.
        root.setPadding(dp(24), dp(20), dp(16), dp(12));
        if (params.backgroundDrawable != null) {
            root.setBackground(params.backgroundDrawable);
        }

        // The title and the message are always added; empty text only sets them GONE, so they take
        // no space.
        TextView title = createText(context, params.title, params.titleColor, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, 0, dp(8), dp(12));
        root.addView(title);

        TextView message = createText(context, params.message, params.messageColor, 15);
        message.setPadding(0, 0, dp(8), dp(16));
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // END gravity packs the buttons against the trailing edge, so missing buttons leave no
        // gap.
        buttons.setGravity(Gravity.END);
        // The neutral button takes no background from the params.
        buttons.addView(createButton(context, params.neutralButtonText, params.neutralButtonTextColor,
                null, DialogInterface.BUTTON_NEUTRAL));
        buttons.addView(createButton(context, params.negativeButtonText, params.negativeButtonTextColor,
                params.negativeButtonBackground, DialogInterface.BUTTON_NEGATIVE));
        buttons.addView(createButton(context, params.positiveButtonText, params.positiveButtonTextColor,
                params.positiveButtonBackground, DialogInterface.BUTTON_POSITIVE));
        root.addView(buttons);
        return root;
    }

    private TextView createText(Context context, CharSequence text, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    private TextView createButton(Context context, CharSequence text, int color, Drawable background, final int which) {
        TextView button = createText(context, text, color, 15);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp(64));
        button.setPadding(dp(12), dp(8), dp(12), dp(8));
        if (background != null) {
            button.setBackground(background);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8dp left margin spaces the buttons; a GONE button is not laid out, so its margin
        // adds nothing.
        lp.leftMargin = dp(8);
        button.setLayoutParams(lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BUTTON_POSITIVE and BUTTON_NEGATIVE come from DialogInterface, which Dialog
                // implements; any other code falls to the neutral listener.
                DialogInterface.OnClickListener listener = which == BUTTON_POSITIVE ? params.positiveButtonListener
                        : which == BUTTON_NEGATIVE ? params.negativeButtonListener : params.neutralButtonListener;
                if (listener != null) {
                    // The listener runs before any dismiss, so it still sees the dialog showing
                    // and can change params first.
                    listener.onClick(CommonDialog.this, which);
                }
                if (params.autoDismiss) {
                    dismiss();
                }
            }
        });
        return button;
    }

    private int dp(float value) {
        // The cast truncates: 20dp at density 2.625 is 52.5, giving 52px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
