package com.prisario.photoeditor.model.download;

import com.lb.library.FileDirUtil;

/**
 * Where resources come from and where they are kept. The base URL of the resource server is a
 * setting: the system property "photoeditor.resource.url", by default the local resource server
 * of this machine (stubs.resserver.ResourceServer on port 8765).
 */
public class DownloadPaths {

    /**
     * Base URL of the resource server, ending with "/". Configs, previews and resource files are
     * relative to it.
     */
    public static String baseUrl = System.getProperty("photoeditor.resource.url", "http://127.0.0.1:8765/");

    /**
     * Folder of the downloaded resources, ending with "/".
     */
    public static String localDir = FileDirUtil.getRootPath() + "download/";
}
