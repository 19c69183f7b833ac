package anews.com.model.widget.dto;

/**
 * Tells a title header row apart from a source item row.
 */
public enum WidgetSourceType {
    HEADER,
    ITEM
}
