/*
 * Collects the parts of a config request through chained setters and makes a ConfigRequest of them
 * in build. Any setter may be skipped or called again: the last value wins, and a part never set
 * reaches the request as null, since build checks nothing.
 */
package lib.config.request;

import lib.config.ConfigHandler;
import lib.config.ConfigLoadCallback;
import lib.config.ConfigUpdatePolicy;

/**
 * Puts a ConfigRequest together. The version handler and the update policy work on the same
 * version type.
 */
public class ConfigRequestBuilder<T> {

    private String name;
    private ConfigHandler<T> handler;
    private ConfigHandler<?> versionHandler;
    private ConfigUpdatePolicy<?> updatePolicy;
    private ConfigLoadCallback<T> callback;

    public ConfigRequestBuilder<T> setName(String name) {
        this.name = name;
        return this;
    }

    public ConfigRequestBuilder<T> setHandler(ConfigHandler<T> handler) {
        this.handler = handler;
        return this;
    }

    public ConfigRequestBuilder<T> setVersionHandler(ConfigHandler<?> versionHandler) {
        this.versionHandler = versionHandler;
        return this;
    }

    public ConfigRequestBuilder<T> setUpdatePolicy(ConfigUpdatePolicy<?> updatePolicy) {
        this.updatePolicy = updatePolicy;
        return this;
    }

    public ConfigRequestBuilder<T> setCallback(ConfigLoadCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Both casts are unchecked and erased, so a version handler and a policy of different version
     * types pass here and fail only later, when the policy is handed a version of the wrong type.
     */
    @SuppressWarnings("unchecked")
    public ConfigRequest<T> build() {
        return new ConfigRequest<>(name, handler, (ConfigHandler<Object>) versionHandler,
                (ConfigUpdatePolicy<Object>) updatePolicy, callback);
    }
}
