/*
 * Lets a config loader ask, per version type V, whether to check the server, whether to replace
 * the cached copy, and how to record a check.
 */
package lib.config;

/**
 * When a cached config is checked against the server (needUpdate), whether the server's version
 * replaces it (compare below 0: the old version is lower), and how a check is recorded
 * (clearCache).
 */
public interface ConfigUpdatePolicy<V> {

    boolean needUpdate(V oldVersion);

    int compare(V oldVersion, V newVersion);

    void clearCache(long intervalTime);
}
