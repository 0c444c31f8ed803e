package lib.config;

public interface ConfigLoadCallback<T> {

    void onConfigLoaded(ConfigLoadResult<T> loadResult);
}
