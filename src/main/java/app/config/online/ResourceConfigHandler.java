/*
 * Gives the config loader the resource JSON location through OnlineConfig's shared path constants.
 * The whole stream is read into a ConfigContent as unparsed text.
 */
package app.config.online;

import com.lb.library.StreamUtils;

import lib.config.ConfigHandler;

import java.io.InputStream;

public class ResourceConfigHandler extends ConfigHandler<ConfigContent> {
    @Override
    protected String getFileName() {
        return "config/resource_editor_lib.json";
    }

    @Override
    protected String getRemoteUrl() {
        return OnlineConfig.resourceRemotePath;
    }

    @Override
    protected String getLocalPath() {
        return OnlineConfig.resourceLocalPath;
    }

    /**
     * Parsing happens later, in OnlineConfig.getResourceConfig.
     */
    @Override
    protected ConfigContent loadFromStream(InputStream stream) {
        String resource_editor_lib = StreamUtils.readString(stream);
        return new ConfigContent(resource_editor_lib);
    }
}
