/*
 * Carries no data; create() returns a fresh instance to post.
 */
package app.config.event;

/**
 * Posted on the event bus when the user's own stickers changed (one was cut out and saved).
 */
public class CustomStickerEvent {

    public static CustomStickerEvent create() {
        return new CustomStickerEvent();
    }
}
