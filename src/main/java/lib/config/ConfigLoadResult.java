package lib.config;

/**
 * Outcome of one step of a load: result 1 loaded, 0 failed; from 1 the cached copy, 2 the server.
 */
public class ConfigLoadResult<T> {

    public static final int RESULT_FAILED = 0;
    public static final int RESULT_LOADED = 1;
    public static final int FROM_LOCAL = 1;
    public static final int FROM_REMOTE = 2;

    private final int result;
    private final int from;
    private final T data;
    private final Exception configException;

    public ConfigLoadResult(int result, int from, T data, Exception configException) {
        this.result = result;
        this.from = from;
        this.data = data;
        this.configException = configException;
    }

    public int getResult() {
        return result;
    }

    public int getFrom() {
        return from;
    }

    public T getData() {
        return data;
    }

    public Exception getConfigException() {
        return configException;
    }

    @Override
    public String toString() {
        return "ConfigLoadResult{result=" + result + ", from=" + from + ", data=" + data + "}";
    }
}
