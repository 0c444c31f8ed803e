/*
 * One entry of border_pattern.json, filled by Gson from its fields name, pattern and border. From
 * name alone it derives the remote zip and thumbnail addresses and the local zip path and folder,
 * all under a border/ prefix of the DownloadPaths roots.
 */
package com.prisario.photoeditor.view.editor.fit.model;

import com.prisario.photoeditor.model.download.DownloadPaths;

/**
 * A border pattern of the canvas tool, as listed in the asset border_pattern.json: a zip on the
 * resource server (border/NAME.zip) holding the pattern picture and the border mask (its alpha
 * marks where the pattern shows), with a thumbnail beside it (border/NAME_thumb.png).
 */
public class BorderPattern {
    /**
     * All four paths are built from this value; for example, the name wave gives border/wave.zip
     * and border/wave_thumb.png.
     */
    private String name;
    private String pattern;
    private String border;

    public String getPatternName() {
        return pattern;
    }

    public String getBorderName() {
        return border;
    }

    public String getUrl() {
        return DownloadPaths.baseUrl + "border/" + name + ".zip";
    }

    public String getThumbnail() {
        return DownloadPaths.baseUrl + "border/" + name + "_thumb.png";
    }

    public String getZipPath() {
        return DownloadPaths.localDir + "border/" + name + ".zip";
    }

    /**
     * Folder the zip is unpacked to.
     */
    public String getFolder() {
        // The zip path without its .zip extension.
        return DownloadPaths.localDir + "border/" + name;
    }
}
