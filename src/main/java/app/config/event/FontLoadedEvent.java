package app.config.event;

/**
 * Posted on the event bus when OnlineConfig has set new content for its config.
 */
public class FontLoadedEvent {
}
