/*
 * Callback from a panel container to a sub-panel that was removed before its change was applied.
 */
package app.photo.editor.ui.panel;

/**
 * A sub-panel shown in a panel container. The container calls onPanelRemoved when it takes the
 * panel out (back or close) before the change was applied, and the panel puts back what it
 * previewed.
 */
public interface PanelListener {

    void onPanelRemoved();
}
