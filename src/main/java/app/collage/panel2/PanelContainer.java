/*
 * Hosts a panel view inside a given ViewGroup. addPanel adds the view, shows the container and
 * remembers the callback. removePanel takes out the first child, notifies the callback first, and
 * reports whether anything was removed.
 */
package app.collage.panel2;

import android.view.View;
import android.view.ViewGroup;

import app.photo.editor.ui.panel.PanelListener;

public class PanelContainer {
    private ViewGroup container;
    private PanelListener callback;

    public PanelContainer(ViewGroup container) {
        this.container = container;
    }

    public void addPanel(PanelListener callback, View panel) {
        // Only the latest callback is kept, so adding a second panel replaces the listener of the
        // first.
        this.callback = callback;
        this.container.addView(panel);
        this.container.setVisibility(View.VISIBLE);
    }

    public boolean removePanel() {
        // Only the child at index 0 is removed; with an empty container the method returns false
        // and notifies no one.
        View panel = this.container.getChildAt(0);
        if (panel != null) {
            if (this.callback != null) {
                this.callback.onPanelRemoved();
            }
            this.container.setVisibility(View.GONE);
            this.container.removeView(panel);
            return true;
        }
        return false;
    }
}
