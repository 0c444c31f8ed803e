package app.photoselect.panel;

import android.view.View;

/**
 * Panel the host shows and hides. The flags tell the host whether it may swipe or animate the
 * panel and whether it fills the screen.
 */
public interface SlidePanel {

    View getView();

    int getHeight();

    boolean isSwipeable();

    boolean isAnimated();

    void hide();

    boolean isFullScreen();

    /** A back press goes to the panel first; true when it closed something it showed over itself. */
    default boolean onBackPressed() {
        return false;
    }

    void show();
}
