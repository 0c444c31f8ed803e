/*
 * Holds one photo bucket's id, name, cover path and count as immutable values, with identity by
 * bucket id.
 */
package com.prisario.photoeditor.entity;

/**
 * A MediaStore bucket: its id, name, cover path (its newest photo) and photo count. Bucket id
 * -100 is the album of all photos. Two albums are equal when their bucket ids are.
 */
public class Album {
    private final long bucketId;
    private final String bucketDisplayName;
    private final String bucketPath;
    private final int count;

    public Album(long bucketId, String bucketDisplayName, String bucketPath, int count) {
        this.bucketId = bucketId;
        this.bucketDisplayName = bucketDisplayName;
        this.bucketPath = bucketPath;
        this.count = count;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        // Only bucketId is compared, so an album reloaded with a new count or cover equals the old
        // one, for example in List.contains or indexOf.
        return this == o || (o instanceof Album && ((Album) o).bucketId == bucketId);
    }

    @Override
    public int hashCode() {
        // Hashing the same single field keeps hash-based collections consistent with equals.
        return Long.hashCode(bucketId);
    }
}
