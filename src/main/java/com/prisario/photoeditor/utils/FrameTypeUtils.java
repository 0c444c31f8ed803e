package com.prisario.photoeditor.utils;

import android.content.Context;

/**
 * Titles of resource groups and types as the shop shows them.
 */
public class FrameTypeUtils {

    /**
     * A group's title: its name from the server, with underscores as spaces.
     */
    public static String getGroupTitle(Context context, String groupName) {
        return groupName == null ? "" : groupName.replace('_', ' ');
    }

    /**
     * A frame type's title (the frame tabs): its name from the server, with underscores as spaces.
     */
    public static String getTypeName(Context context, String type) {
        return getGroupTitle(context, type);
    }
}
