/*
 * Builds each small dialog's untitled window from the subclass layout and hands the inflated view
 * to onCreateContent.
 */
package com.prisario.photoeditor.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Base of the editor's small dialogs: it shows the dialog's layout without a title and hands the
 * content to onCreateContent. activity is the screen that opened it.
 */
public abstract class EditorBaseDialog extends AppCompatDialog {
    protected BaseActivity activity;

    public EditorBaseDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    protected abstract int getLayoutId();

    protected abstract void onCreateContent(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, because
        // requesting features after content has been added throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(view);
        onCreateContent(view);
    }
}
