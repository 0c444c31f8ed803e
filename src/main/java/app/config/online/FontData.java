/*
 * Carries no fields; FontConfigHandler returns it as the font load result.
 */
package app.config.online;

public class FontData {
}
