/*
 * Holds one panel view at a time in a container. attachView adds the view, remembers the listener
 * and shows the container; detachView takes the first child, tells the listener, hides the
 * container, removes the view and reports whether anything was removed.
 */
package photoeditor.freestyle.panel;

import android.view.View;
import android.view.ViewGroup;

import app.photo.editor.ui.panel.PanelListener;

public class SlotPanel {
    private PanelListener listener;
    private ViewGroup container;

    public SlotPanel(ViewGroup container) {
        this.container = container;
    }

    public void attachView(PanelListener panelListener, View newView) {
        this.listener = panelListener;
        container.addView(newView);
        container.setVisibility(View.VISIBLE);
    }

    public boolean detachView() {
        View view = container.getChildAt(0);
        if (view != null) {
            if (listener != null) {
                listener.onPanelRemoved();
            }
            container.setVisibility(View.GONE);
            container.removeView(view);
            return true;
        }
        return false;
    }
}
