/*
 * Decides whether to refresh the resource config from the time stored in AppConfig and the
 * version's interval in milliseconds.
 */
package app.config.online;

import com.prisario.photoeditor.utils.AppConfig;

import lib.config.ConfigUpdatePolicy;

public class ResourceUpdatePolicy implements ConfigUpdatePolicy<VersionInfo> {
    @Override
    public boolean needUpdate(VersionInfo oldVersion) {
        long resourceTime = AppConfig.getInstance().getResourceTime();
        long currentTime = System.currentTimeMillis();
        return currentTime - resourceTime > oldVersion.getIntervalTime();
    }

    @Override
    public int compare(VersionInfo oldVersion, VersionInfo newVersion) {
        return oldVersion.getVersionCode() - newVersion.getVersionCode();
    }

    @Override
    public void clearCache(long intervalTime) {
        AppConfig.getInstance().clearResourceTime();
    }
}
