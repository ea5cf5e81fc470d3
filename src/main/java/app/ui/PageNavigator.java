package app.ui;

/**
 * Page navigation handle that a list hands to its detail page (ContentListFragment to
 * ScrollingTextFragment). Callers reach the list through the implementing ReconnectListener.
 */
public interface PageNavigator {
}
