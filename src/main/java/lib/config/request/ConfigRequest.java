/*
 * Holds the parts of one config load: its name, the handler for the config itself, the handler and
 * update policy for its version, and the load callback. The fields are final and package-visible,
 * so ConfigRequestBuilder.build is the way one is made. Values are stored as given, nulls
 * included.
 */
package lib.config.request;

import lib.config.ConfigHandler;
import lib.config.ConfigLoadCallback;
import lib.config.ConfigUpdatePolicy;

/**
 * A config to load, as ConfigRequestBuilder puts it together.
 */
public class ConfigRequest<T> {

    final String name;
    final ConfigHandler<T> handler;
    /**
     * Typed as Object so this handler and updatePolicy can pass version values to each other; the
     * builder gets there by casting its wildcard types.
     */
    final ConfigHandler<Object> versionHandler;
    final ConfigUpdatePolicy<Object> updatePolicy;
    final ConfigLoadCallback<T> callback;

    ConfigRequest(String name, ConfigHandler<T> handler, ConfigHandler<Object> versionHandler,
                  ConfigUpdatePolicy<Object> updatePolicy, ConfigLoadCallback<T> callback) {
        this.name = name;
        this.handler = handler;
        this.versionHandler = versionHandler;
        this.updatePolicy = updatePolicy;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public ConfigHandler<T> getHandler() {
        return handler;
    }

    public ConfigHandler<Object> getVersionHandler() {
        return versionHandler;
    }

    public ConfigUpdatePolicy<Object> getUpdatePolicy() {
        return updatePolicy;
    }

    public ConfigLoadCallback<T> getCallback() {
        return callback;
    }
}
