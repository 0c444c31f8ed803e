/*
 * Reads the resource version file into a VersionInfo. The file comes from the download base URL
 * and is cached under the local root at the same relative name.
 */
package app.config.online;

import android.util.Log;

import com.prisario.photoeditor.model.download.DownloadPaths;
import com.lb.library.FileDirUtil;
import com.lb.library.LogUtil;
import com.lb.library.NumberUtils;
import com.lb.library.StreamUtils;

import lib.config.ConfigHandler;

import java.io.InputStream;

public class ResourceVersionCacheHandler extends ConfigHandler<VersionInfo> {
    @Override
    protected String getFileName() {
        return "config/resource_version_editor_lib.txt";
    }

    @Override
    protected String getRemoteUrl() {
        return DownloadPaths.baseUrl + getFileName();
    }

    @Override
    protected String getLocalPath() {
        return FileDirUtil.getRootPath() + getFileName();
    }

    @Override
    protected VersionInfo loadFromStream(InputStream stream) {
        String txt = StreamUtils.readString(stream).trim();
        if (LogUtil.debugEnabled) {
            Log.e("OnlineConfigHelper", "FontVersionCacheHandler loadFromStream :" + txt);
        }
        // Expects "code&interval" text, e.g. "12&600000" gives code 12 and an interval of 600,000.
        // Text without "&" throws ArrayIndexOutOfBoundsException, and a non-numeric code throws
        // NumberFormatException.
        String[] split = txt.split("&");
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionCode(Integer.parseInt(split[0]));
        // The interval goes through NumberUtils.parseLong with 1000 as its second argument.
        versionInfo.setIntervalTime(NumberUtils.parseLong(split[1], 1000));
        return versionInfo;
    }
}
