/*
 * Wraps the raw text of a config file as read from a handler's stream. It has no setter.
 */
package app.config.online;

public class ConfigContent {
    private String content;

    public ConfigContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
