package app.config.event;

/**
 * Posted when the poster tool has put a template on the photo, so the template lists mark it.
 */
public class TemplateAppliedEvent {
}
