package app.config.event;

/**
 * Posted on the event bus when the list of recently used stickers changed.
 */
public class RecentStickerEvent {
}
