/*
 * Gives the config loader the decorate JSON location: one relative name under the download base
 * URL and under the local root. The whole stream is read into a ConfigContent without parsing.
 */
package app.config.online;

import com.lb.library.StreamUtils;

import lib.config.ConfigHandler;

import java.io.InputStream;

public class DecorateConfigHandler extends ConfigHandler<ConfigContent> {
    @Override
    protected String getFileName() {
        return "config/decorate.json";
    }

    @Override
    protected String getRemoteUrl() {
        return OnlineConfig.decorateRemotePath;
    }

    @Override
    protected String getLocalPath() {
        return OnlineConfig.decorateLocalPath;
    }

    /**
     * Parsing happens later, when OnlineConfig.getDecorateConfig runs Gson on the stored text.
     */
    @Override
    protected ConfigContent loadFromStream(InputStream stream) {
        String resource_editor_lib = StreamUtils.readString(stream);
        return new ConfigContent(resource_editor_lib);
    }}
