/*
 * Places a panel view inside a given ViewGroup and takes it out again, keeping the PanelListener
 * passed with it so the listener can be told on removal. removePanel looks only at the child at
 * index 0: it notifies the listener, hides the container and removes that child, and it returns
 * false when the container has no children.
 */
package app.photoeditor.multifit.panel;

import android.view.View;
import android.view.ViewGroup;

import app.photo.editor.ui.panel.PanelListener;

public class PanelContainer {
   private ViewGroup container;
   private PanelListener panel;

   public PanelContainer(ViewGroup container) {
      this.container = container;
   }

   public boolean removePanel() {
      View panelView = container.getChildAt(0);
      if (panelView != null) {
         if (panel != null) {
            panel.onPanelRemoved();
         }
         container.setVisibility(View.GONE);
         container.removeView(panelView);
         return true;
      }
      return false;
   }

   public void showPanel(PanelListener panel, View panelView) {
      this.panel = panel;
      container.addView(panelView);
      container.setVisibility(View.VISIBLE);
   }
}
