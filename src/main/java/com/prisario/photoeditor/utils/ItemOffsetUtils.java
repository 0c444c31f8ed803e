package com.prisario.photoeditor.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.StreamUtils;
import com.prisario.photoeditor.entity.ServerImage;
import com.prisario.photoeditor.model.download.DownloadPaths;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cutout backgrounds of the resource server, as listed in the asset cutout_background.json:
 * groups -1 to 3 (the background panel's categories 0 to 4), each with the names of its images.
 * Image NAME is a zip on the server (cutout/NAME.zip, unzipped to a folder holding "thumb" and
 * "picture") with a thumbnail beside it (cutout/NAME_thumb.png); it is kept in cutout/ of the
 * download folder. In the list a divider row stands between two groups and counts to the group it
 * ends.
 */
public class ItemOffsetUtils {
    private static ItemOffsetUtils instance;

    /** The image name of each row, null for a divider. */
    private final List<String> names = new ArrayList<>();
    /** The group of each row. */
    private final List<Integer> groups = new ArrayList<>();

    private ItemOffsetUtils(Context context) {
        try {
            String json = StreamUtils.readString(context.getAssets().open("cutout_background.json"));
            List<Group> list = new Gson().fromJson(json, new TypeToken<List<Group>>() {
            }.getType());
            if (list != null) {
                for (Group group : list) {
                    if (!names.isEmpty()) {
                        names.add(null);
                        groups.add(groups.get(groups.size() - 1));
                    }
                    for (String image : group.images) {
                        names.add(image);
                        groups.add(group.group);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized ItemOffsetUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ItemOffsetUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The rows, their addresses from the current base URL and download folder.
     */
    public List<ServerImage> getServerImages() {
        List<ServerImage> serverImages = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (name == null) {
                serverImages.add(new ServerImage(null, null, null, null, groups.get(i), true));
            } else {
                String url = DownloadPaths.baseUrl + "cutout/" + name + ".zip";
                serverImages.add(new ServerImage(DownloadPaths.baseUrl + "cutout/" + name + "_thumb.png", url,
                        DownloadPaths.localDir + "cutout/" + FileUtils.getCachePath(url, true),
                        DownloadPaths.localDir + "cutout/" + FileUtils.getCachePath(url, false), groups.get(i), false));
            }
        }
        return serverImages;
    }

    /** The group of the row at index, -1 outside the list. */
    public int getGroupIndex(int index) {
        return index >= 0 && index < groups.size() ? groups.get(index) : -1;
    }

    /** Index of the first image of group, 0 when the group has none. */
    public int getGroupStart(int group) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i) != null && groups.get(i) == group) {
                return i;
            }
        }
        return 0;
    }

    private static class Group {
        private int group;
        private List<String> images;
    }
}
