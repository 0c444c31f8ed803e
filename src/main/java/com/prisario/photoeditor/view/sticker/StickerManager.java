package com.prisario.photoeditor.view.sticker;

import android.content.Context;

import com.prisario.photoeditor.entity.DefaultSticker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The built-in sticker grid: the recently used stickers (StickerHistory) under the title
 * "recent", then each bundled group, a folder under "sticker" in the assets, under its folder
 * name, with its pictures in name order.
 */
public final class StickerManager {
    private static final String ROOT = "sticker";
    public static final String RECENT = "recent";

    private StickerManager() {
    }

    public static List<DefaultSticker> getStickers(Context context) {
        List<DefaultSticker> stickers = new ArrayList<>();
        List<String> recent = StickerHistory.getPaths();
        if (!recent.isEmpty()) {
            stickers.add(DefaultSticker.title(RECENT));
            for (String path : recent) {
                stickers.add(DefaultSticker.sticker(path));
            }
        }
        try {
            String[] groups = context.getAssets().list(ROOT);
            if (groups != null) {
                Arrays.sort(groups);
                for (String group : groups) {
                    String[] files = context.getAssets().list(ROOT + "/" + group);
                    if (files == null || files.length == 0) {
                        continue;
                    }
                    Arrays.sort(files);
                    stickers.add(DefaultSticker.title(group));
                    for (String file : files) {
                        stickers.add(DefaultSticker.sticker("file:///android_asset/" + ROOT + "/" + group + "/" + file));
                    }
                }
            }
        } catch (IOException e) {
            // no bundled stickers
        }
        return stickers;
    }
}
