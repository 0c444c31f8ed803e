/*
 * Serializable container for a titled group of media, holding a tag list, a flat MediaEntity list
 * and a map of MediaEntity lists by string key. Setters store the given references directly.
 */
package com.android.recorder.media;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MediaGroup implements Serializable {
    private String title;
    private String path;
    private List<String> tags;
    private List<MediaEntity> media;
    private Map<String, List<MediaEntity>> groupedMedia;
    /**
     * Starts at 1 for each new instance.
     */
    private int version = 1;
    private int groupId;

    public MediaGroup() {
    }

    public List<String> getTags() {
        return this.tags;
    }

    public List<MediaEntity> getMedia() {
        return this.media;
    }

    public String getTitle() {
        return this.title;
    }

    public Map<String, List<MediaEntity>> getGroupedMedia() {
        return this.groupedMedia;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Equality uses only groupId, so title, path, tags and media are ignored. Groups with the same
     * id are equal even when their contents differ.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (MediaGroup.class != obj.getClass()) {
            return false;
        }
        if (this.groupId != ((MediaGroup) obj).groupId) {
            return false;
        }
        return true;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setMedia(List<MediaEntity> media) {
        this.media = media;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setGroupedMedia(Map<String, List<MediaEntity>> groupedMedia) {
        this.groupedMedia = groupedMedia;
    }
}
