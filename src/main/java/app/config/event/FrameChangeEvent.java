package app.config.event;

/**
 * Posted on the event bus when an editor's frame (layout) changed, so frame lists repaint their
 * selection.
 */
public class FrameChangeEvent {
}
