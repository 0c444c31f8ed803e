package lib.config;

import java.io.InputStream;

/**
 * One config file: its name, where it is on the server and on the device, and how its content
 * is read.
 */
public abstract class ConfigHandler<T> {

    protected abstract String getFileName();

    protected abstract String getRemoteUrl();

    protected abstract String getLocalPath();

    protected abstract T loadFromStream(InputStream stream);
}
