/*
 * Clickable container that shows the app wall's gift count in a badge and opens the app wall when
 * tapped. It listens to AppWallManager only while attached to a window, refreshes once on attach,
 * and hides the badge layout whenever the count is zero.
 */
package com.android.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.GiftData;

import tool.video.screen.recorder.R;

public class AppWallView extends RelativeLayout implements GiftData.OnDataChangedListener, View.OnClickListener {
    private TextView countView;
    private View layoutView;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // The refresh runs before registering, so the badge is correct even if no change event
        // ever arrives.
        onDataChanged();
        AppWallManager.getInstance().addDataChangedListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().showAppWall(getContext());
    }

    @Override
    public void onDataChanged() {
        // countView is set in onFinishInflate, so updates are skipped before then or when the
        // layout lacks main_gift_count. layoutView is used without a check whenever countView
        // exists.
        if (this.countView != null) {
            int count = AppWallManager.getInstance().getGiftCount();
            if (count == 0) {
                this.layoutView.setVisibility(View.GONE);
                return;
            }
            this.layoutView.setVisibility(View.VISIBLE);
            this.countView.setText(String.valueOf(count));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the manager from holding this view after it leaves the
        // window.
        AppWallManager.getInstance().removeDataChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.countView = (TextView) findViewById(R.id.main_gift_count);
        this.layoutView = findViewById(R.id.main_gift_layout);
    }
}
