/*
 * Serves a second external files dir on a removable card rooted beside the cache dir, so that
 * storage code under test finds an SD card.
 */
package app.storage;

import android.app.Application;

import java.io.File;

/**
 * A device with a removable SD card "1A2B-3C4D": the second app files dir lies on the card, as
 * getExternalFilesDirs reports it on a phone.
 */
public class SdCardApp extends Application {

    public File sdCardRoot() {
        return new File(getCacheDir().getParentFile(), "storage/1A2B-3C4D");
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        File internal = super.getExternalFilesDirs(type)[0];
        File card = new File(sdCardRoot(), "Android/data/" + getPackageName() + "/files");
        // Created so that the directory exists; the mkdirs result is not checked.
        card.mkdirs();
        return new File[]{internal, card};
    }
}
