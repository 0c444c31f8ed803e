/*
 * An immutable event carrying one path, fixed at construction and read through getPath.
 */
package app.config.event;

/**
 * Posted on the event bus when a decoration sticker is picked; path is its file.
 */
public class DecorateSelectEvent {
    private final String path;

    public DecorateSelectEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
