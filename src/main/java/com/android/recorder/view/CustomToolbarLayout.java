/*
 * Vertical layout that inflates a toolbar layout, finds its Toolbar, app wall slot and menu views,
 * and offers helpers that install the Toolbar as an activity's action bar with a title and back
 * action. The layout comes from getLayoutResourceId, which subclasses override to swap the
 * content. Child views are looked up in onFinishInflate, so this view must have been inflated from
 * XML before the helpers are called. While replaceActionBar is true, installing the toolbar caches
 * the activity's ActionBar, and later title and subtitle changes go through that ActionBar instead
 * of the Toolbar.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.recorder.activity.BaseActivity;

import tool.video.screen.recorder.R;

public class CustomToolbarLayout extends LinearLayout {
    private Toolbar toolbar;
    private FrameLayout appWallLayout;
    private LinearLayout menuLayout;
    private TextView menuTitle;
    private AppCompatImageView menuIcon;
    private ActionBar actionBar;
    private boolean replaceActionBar;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.replaceActionBar = true;
        setOrientation(LinearLayout.VERTICAL);
        // getLayoutResourceId is called from the constructor, so an override must not rely on
        // subclass fields, which are not set yet.
        inflate(getContext(), getLayoutResourceId(), this);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Views are added inside the Toolbar itself, not directly into this layout.
        this.toolbar.addView(view, params);
    }

    public void setupToolbar(final BaseActivity activity, String title) {
        applyToolbar(activity, title, R.drawable.vector_back_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void applyToolbar(BaseActivity activity, String title, int id, OnClickListener onClickListener) {
        Toolbar toolbar = this.toolbar;
        toolbar.setTitle(title);
        // Call setReplaceActionBar(false) before this to leave the activity's action bar alone.
        // actionBar then stays null.
        if (replaceActionBar) {
            activity.setSupportActionBar(toolbar);
            actionBar = activity.getSupportActionBar();
        }
        // An id of 0 keeps whatever navigation icon and listener the toolbar already has.
        if (id != 0) {
            toolbar.setNavigationIcon(id);
            toolbar.setNavigationOnClickListener(onClickListener);
        }
    }

    /**
     * applyToolbar for an activity that is not a BaseActivity; navigation goes back.
     */
    public void attachToActivity(final AppCompatActivity activity, String title, int backIcon) {
        toolbar.setTitle(title);
        if (replaceActionBar) {
            activity.setSupportActionBar(toolbar);
            actionBar = activity.getSupportActionBar();
        }
        if (backIcon != 0) {
            toolbar.setNavigationIcon(backIcon);
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    public void setBackIcon(int id, View.OnClickListener onClickListener) {
        if (id != 0) {
            this.toolbar.setNavigationIcon(id);
            this.toolbar.setNavigationOnClickListener(onClickListener);
            return;
        }
        // Unlike applyToolbar, an id of 0 here removes the navigation icon.
        this.toolbar.setNavigationIcon(null);
    }

    public void setBackToolbar(final BaseActivity activity, String titleString, int titleColor, OnClickListener onClickListener) {
        this.toolbar.setNavigationIcon(R.drawable.vector_back_white);
        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        this.menuLayout.setVisibility(View.VISIBLE);
        this.menuLayout.setOnClickListener(onClickListener);
        this.menuTitle.setText(titleString);
        this.menuTitle.setTextColor(titleColor);
        // SRC_IN replaces the icon's colors with titleColor while keeping its shape.
        this.menuIcon.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
    }

    public void setMenuTitle(String title) {
        this.menuTitle.setText(title);
    }

    public int getLayoutResourceId() {
        return R.layout.layout_custom_toolbar;
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The toolbar id comes from a library's R class, while the other ids come from the app's.
        // layout_app_wall is the only one checked for null later, so the inflated layout must
        // contain the others.
        this.toolbar = (Toolbar) findViewById(com.prisario.ffmpegtrimlib.R.id.toolbar);
        this.toolbar.setTitleTextAppearance(getContext(), R.style.M_Toolbar_Title);
        this.appWallLayout = (FrameLayout) findViewById(R.id.layout_app_wall);
        this.menuLayout = (LinearLayout) findViewById(R.id.menu);
        this.menuTitle = (TextView) findViewById(R.id.menu_title);
        this.menuIcon = (AppCompatImageView) findViewById(R.id.menu_icon);
    }

    public void setAppWallVisibility(int visibility) {
        if (this.appWallLayout != null) {
            this.appWallLayout.setVisibility(visibility);
        }
    }

    public void setReplaceActionBar(boolean replaceActionBar) {
        this.replaceActionBar = replaceActionBar;
    }

    public void setSubTitle(String subTitle) {
        // Once applyToolbar or attachToActivity has cached an ActionBar, it takes precedence over
        // the Toolbar.
        if (this.actionBar != null) {
            this.actionBar.setSubtitle(subTitle);
        } else {
            this.toolbar.setSubtitle(subTitle);
        }
    }

    public void setTitle(String title) {
        if (this.actionBar != null) {
            this.actionBar.setTitle(title);
        } else {
            this.toolbar.setTitle(title);
        }
    }
}
