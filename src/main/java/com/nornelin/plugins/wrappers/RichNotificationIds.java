/*
 * Gives the R.id values of the rich notification layout's views constant names, which the tests
 * use to find those views.
 */
package com.nornelin.plugins.wrappers;

import com.nornelin.plugins.R;

/**
 * Ids of the views of the rich_collapsed layout.
 */
public final class RichNotificationIds {
    public static final int LAYOUT_ROOT = R.id.layout_root;
    public static final int LARGE_ICON = R.id.large_icon;
    public static final int BACKGROUND_RIGHT = R.id.background_right;
    public static final int BACKGROUND_FILL = R.id.background_fill;
    public static final int TITLE_TEXT = R.id.title_text;
    public static final int DESCRIPTION_TEXT = R.id.description_text;

    /**
     * Only constants live here, so the class is never instantiated.
     */
    private RichNotificationIds() { }
}
