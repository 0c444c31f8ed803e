/*
 * Points the config loader at the font database, downloaded from the base URL and stored at the
 * app's database path for font_lib.db.
 */
package app.config.online;

import com.prisario.photoeditor.model.download.DownloadPaths;
import com.lb.library.AppContext;

import lib.config.ConfigHandler;

import java.io.InputStream;

public class FontConfigHandler extends ConfigHandler<FontData> {
    @Override
    protected String getFileName() {
        return "config/font_lib.db";
    }

    @Override
    protected String getRemoteUrl() {
        return DownloadPaths.baseUrl + getFileName();
    }

    @Override
    protected String getLocalPath() {
        return AppContext.getInstance().getContext().getDatabasePath("font_lib.db").getAbsolutePath();
    }

    /**
     * Returns an empty FontData without reading the stream. loadFontConfig uses only the result
     * and the source of the load.
     */
    @Override
    protected FontData loadFromStream(InputStream stream) {
        return new FontData();
    }
}
