/*
 * Decides whether to refresh the font config, comparing the elapsed time since AppConfig's stored
 * font time with the version's interval.
 */
package app.config.online;

import com.prisario.photoeditor.utils.AppConfig;

import lib.config.ConfigUpdatePolicy;

public class FontUpdatePolicy implements ConfigUpdatePolicy<VersionInfo> {
    @Override
    public boolean needUpdate(VersionInfo oldVersion) {
        long fontTime = AppConfig.getInstance().getFontTime();
        long currentTime = System.currentTimeMillis();
        return currentTime - fontTime > oldVersion.getIntervalTime();
    }

    @Override
    public int compare(VersionInfo oldVersion, VersionInfo newVersion) {
        return oldVersion.getVersionCode() - newVersion.getVersionCode();
    }

    @Override
    public void clearCache(long intervalTime) {
        AppConfig.getInstance().clearFontTime();
    }
}
