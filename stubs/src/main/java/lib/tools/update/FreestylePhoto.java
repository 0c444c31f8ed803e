package lib.tools.update;

/**
 * Stand-in for the update library's answer about the maker's update server (an outside
 * service): what the server reported for this app.
 */
public class FreestylePhoto {
    private final boolean newVersion;

    public FreestylePhoto(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public boolean hasNewVersion() {
        return newVersion;
    }
}
