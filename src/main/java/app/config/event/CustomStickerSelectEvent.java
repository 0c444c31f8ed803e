/*
 * An immutable event carrying a sticker's source type code and its path. Both are fixed in the
 * constructor and only read afterwards.
 */
package app.config.event;

/**
 * Posted on the event bus when a sticker is picked: type tells where it comes from and path is
 * its file or address.
 */
public class CustomStickerSelectEvent {
    private final int type;
    private final String path;

    public CustomStickerSelectEvent(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
