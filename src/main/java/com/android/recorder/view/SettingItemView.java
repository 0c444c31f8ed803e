/*
 * A settings row view that inflates its own layout and keeps references to the icon, the title
 * views and five trailing widgets. Callers choose which trailing widget shows by passing an action
 * string: "text", "img", "check_button", "button" or "gift_count". setTypeContent first shows the
 * matching widget and then fills it with either a resource id or a literal string. Titles,
 * subtitles and the icon hide themselves when they get 0 or -1 as an id, or empty text. Selection
 * is kept in this view's own flag and copied onto the trailing image and switch.
 */
package com.android.recorder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import tool.video.screen.recorder.R;

@SuppressWarnings("FieldCanBeLocal")
public class SettingItemView extends FrameLayout {

    /**
     * This is a separate flag from View's built-in selected state; isSelected reads only this
     * flag.
     */
    private boolean selected = false;
    private final Context context;
    private AppCompatImageView leftIcon;
    private TextView titleView;
    private TextView subTitleView;
    private TextView subTitle2View;
    private TextView typeTextView;
    private AppCompatImageView typeImageView;
    private View bridgeView;
    private SwitchButton typeSwitch;
    private TextView typeButton;
    private TextView typeGiftCountView;

    public SettingItemView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(final Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this FrameLayout, and the
        // findViewById calls below depend on that.
        inflater.inflate(R.layout.setting_item_view, this, true);

        leftIcon = (AppCompatImageView) findViewById(R.id.left_icon);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        subTitle2View = (TextView) findViewById(R.id.sub_title2);
        typeTextView = (TextView) findViewById(R.id.type_text);
        bridgeView = findViewById(R.id.bridge);
        typeImageView = (AppCompatImageView) findViewById(R.id.type_img);
        typeSwitch = (SwitchButton) findViewById(R.id.type_switch);
        // The switch uses the theme colour for its checked background; getColor(int) resolves the
        // colour without a theme.
        typeSwitch.setBackgroundColorChecked(context.getResources().getColor(R.color.theme_color));
        typeButton = (TextView) findViewById(R.id.type_button);
        typeGiftCountView = (TextView) findViewById(R.id.type_gift_count);
    }

    public void setOnCheckedChangeListener(final SwitchButton.OnCheckedChangeListener listener) {
        typeSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Each widget is visible only when the action matches its key; any other string, or null,
     * hides all five. For example, "button" shows typeButton and hides the other four.
     */
    public void setTypeViewVisibility(final String action) {
        typeTextView.setVisibility("text".equals(action) ? VISIBLE : GONE);
        typeImageView.setVisibility("img".equals(action) ? VISIBLE : GONE);
        typeSwitch.setVisibility("check_button".equals(action) ? VISIBLE : GONE);
        typeButton.setVisibility("button".equals(action) ? VISIBLE : GONE);
        typeGiftCountView.setVisibility("gift_count".equals(action) ? VISIBLE : GONE);
    }

    /**
     * action must not be null, because a switch on a null String throws NullPointerException.
     */
    public void setTypeContent(final String action, final int resStrId, final String content) {
        setTypeViewVisibility(action);
        // "check_button" has no case here, so only its visibility changes; its on/off state comes
        // from setSelected.
        switch (action) {
            case "text":
                // resStrId 0 or -1 means the literal content is shown; otherwise the resource text
                // is used. For example, ("text", 0, "720p") shows "720p".
                if (resStrId == 0 || resStrId == -1) {
                    typeTextView.setText(content);
                } else {
                    typeTextView.setText(resStrId);
                }
                break;
            case "img":
                // For "img", resStrId is used as a drawable resource id and content is ignored.
                typeImageView.setImageResource(resStrId);
                break;
            case "button":
                if (resStrId == 0 || resStrId == -1) {
                    typeButton.setText(content);
                } else {
                    typeButton.setText(resStrId);
                }
                break;
            case "gift_count":
                // A content of "0" hides the count, even though setTypeViewVisibility has just
                // made it visible, so ("gift_count", 0, "0") shows nothing.
                if ("0".equals(content)){
                    typeGiftCountView.setVisibility(GONE);
                } else if (resStrId == 0 || resStrId == -1) {
                    typeGiftCountView.setText(content);
                } else {
                    typeGiftCountView.setText(resStrId);
                }
                break;
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(final boolean selected) {
        // super.setSelected is not called, so View's own selected and drawable state stay as they
        // are; the change is made without animation.
        setSelectedAnimated(selected, false);
    }

    public void setSelectedAnimated(final boolean selected, final boolean animated) {
        this.selected = selected;
        // Each widget is updated only when its state actually differs, so a repeat call has no
        // effect.
        if (typeImageView.isSelected() != selected) {
            typeImageView.setSelected(this.selected);
        }
        if (typeSwitch.isSelected() != selected) {
            // Animation is requested from the switch before the state change, so that this
            // particular change can animate.
            if (animated) {
                typeSwitch.enableAnimation();
            }
            typeSwitch.setSelected(this.selected);
        }
    }

    public void setBridgeShow(final boolean show) {
        bridgeView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A background resource of 0 clears the background.
     */
    public void setLeftIconBackground(final int backgroundRes, final int[] padding) {
        if (backgroundRes == 0) {
            leftIcon.setBackground(null);
        } else {
            leftIcon.setBackgroundResource(backgroundRes);
        }
        // padding must hold at least four values in the order left, top, right, bottom; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        leftIcon.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    public void setLeftIcon(final int srcId) {
        // Uses black as the default tint; an id of 0 or -1 hides the icon.
        setLeftIconWithTint(srcId, context.getResources().getColor(R.color.black));
    }

    public void setTitleColor(final int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(final int size) {
        // TextView.setTextSize(float) treats the value as scaled pixels (sp).
        titleView.setTextSize(size);
    }

    /**
     * The title always takes a resource id; each subtitle hides when its id is 0 or -1 and is
     * shown again when a real id is passed.
     */
    public void setTitleAndSubTitles(final int titleId, final int subTitleId, final int subTitle2Id) {
        titleView.setText(titleId);

        if (subTitleId == -1 || subTitleId == 0) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitleId);
        }

        if (subTitle2Id == -1 || subTitle2Id == 0) {
            subTitle2View.setVisibility(GONE);
        } else {
            subTitle2View.setVisibility(VISIBLE);
            subTitle2View.setText(subTitle2Id);
        }
    }

    public void setTitleAndSubTitleText(final int titleId, final CharSequence subTitle, final CharSequence subTitle2) {
        titleView.setText(titleId);

        // subTitle and subTitle2 must not be null; pass empty text to hide a line.
        if (subTitle.toString().isEmpty()) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitle);
        }

        if (subTitle2.toString().isEmpty()) {
            subTitle2View.setVisibility(GONE);
        } else {
            subTitle2View.setVisibility(VISIBLE);
            subTitle2View.setText(subTitle2);
        }
    }

    /**
     * Gives callers direct access to the second subtitle, for changes the setters don't cover.
     */
    public TextView getSubTitle2() {
        return subTitle2View;
    }

    public void setLeftIconWithTint(final int srcId, final int tintColor) {
        // The icon shows only for a real resource id; setColorFilter with one colour tints the
        // whole image that colour.
        if (srcId != -1 && srcId != 0) {
            leftIcon.setVisibility(VISIBLE);
            leftIcon.setImageResource(srcId);
            leftIcon.setColorFilter(tintColor);
        } else {
            leftIcon.setVisibility(GONE);
        }
    }

}
