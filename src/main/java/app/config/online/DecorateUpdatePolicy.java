/*
 * Decides whether to refresh the decorate config, using the time stored in AppConfig and the
 * parsed version file.
 */
package app.config.online;

import com.prisario.photoeditor.utils.AppConfig;

import lib.config.ConfigUpdatePolicy;

public class DecorateUpdatePolicy implements ConfigUpdatePolicy<VersionInfo> {
    @Override
    public boolean needUpdate(VersionInfo oldVersion) {
        long decorateTime = AppConfig.getInstance().getDecorateTime();
        long currentTime = System.currentTimeMillis();
        return currentTime - decorateTime > oldVersion.getIntervalTime();
    }

    @Override
    public int compare(VersionInfo oldVersion, VersionInfo newVersion) {
        return oldVersion.getVersionCode() - newVersion.getVersionCode();
    }

    @Override
    public void clearCache(long intervalTime) {
        AppConfig.getInstance().clearDecorateTime();
    }
}
