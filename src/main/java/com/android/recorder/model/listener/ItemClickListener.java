/*
 * Callback reporting a click on a view together with its adapter position.
 */
package com.android.recorder.model.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
