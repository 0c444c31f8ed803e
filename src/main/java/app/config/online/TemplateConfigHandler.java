/*
 * Gives the config loader the template JSON location through OnlineConfig's shared path constants.
 * The stream is read whole into a ConfigContent without parsing.
 */
package app.config.online;

import com.lb.library.StreamUtils;

import lib.config.ConfigHandler;

import java.io.InputStream;

public class TemplateConfigHandler extends ConfigHandler<ConfigContent> {
    @Override
    protected String getFileName() {
        return "config/template_new_editor_lib.json";
    }

    @Override
    protected String getRemoteUrl() {
        return OnlineConfig.templateRemotePath;
    }

    @Override
    protected String getLocalPath() {
        return OnlineConfig.templateLocalPath;
    }

    /**
     * getTemplateConfig parses this text later and adds the per-template paths.
     */
    @Override
    protected ConfigContent loadFromStream(InputStream stream) {
        String template = StreamUtils.readString(stream);
        return new ConfigContent(template);
    }
}
