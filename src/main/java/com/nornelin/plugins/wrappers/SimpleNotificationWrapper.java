/*
 * Holds a plain notification as public strings, read from JSON and written back under the same
 * keys, and builds an Android Notification from them. The JSON constructor and toJson mirror each
 * other. createNotification puts toJson's output into the tap intent through
 * AndroidNotificationsUtils, so the app can rebuild the same wrapper when the notification opens
 * it.
 */
package com.nornelin.plugins.wrappers;

import android.app.Notification;
import android.content.Context;

import com.nornelin.plugins.AndroidNotificationsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain notification with a title, a text and a small icon, read from JSON.
 */
public class SimpleNotificationWrapper {

    private static final String CHANNEL_ID_JSON_KEY = "channelId";
    private static final String TITLE_JSON_KEY = "title";
    private static final String TEXT_JSON_KEY = "text";
    private static final String SMALL_ICON_JSON_KEY = "smallIcon";
    private static final String LARGE_ICON_JSON_KEY = "largeIcon";
    private static final String RESOURCES_PACKAGE_JSON_KEY = "resourcesPackage";

    public String channelId;
    public String title;
    public String text;
    public String smallIcon;
    public String largeIcon;
    /**
     * Package that holds the icons and images. Empty means the app's own package.
     */
    public String resourcesPackage;

    /**
     * Leaves every field null; set at least smallIcon before createNotification, or it returns
     * null.
     */
    public SimpleNotificationWrapper() { }

    /**
     * optString yields "" for a missing key, so after this constructor no field is null.
     */
    public SimpleNotificationWrapper(JSONObject json) {
        channelId = json.optString(CHANNEL_ID_JSON_KEY);
        title = json.optString(TITLE_JSON_KEY);
        text = json.optString(TEXT_JSON_KEY);
        smallIcon = json.optString(SMALL_ICON_JSON_KEY);
        largeIcon = json.optString(LARGE_ICON_JSON_KEY);
        resourcesPackage = json.optString(RESOURCES_PACKAGE_JSON_KEY);
    }

    public NotificationType getNotificationType() {
        return NotificationType.SIMPLE;
    }

    /**
     * putOpt skips null fields, so a wrapper built with the no-argument constructor writes only
     * the keys that were set; reading that JSON back gives "" for the others.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.putOpt(CHANNEL_ID_JSON_KEY, this.channelId);
        json.putOpt(TITLE_JSON_KEY, this.title);
        json.putOpt(TEXT_JSON_KEY, this.text);
        json.putOpt(SMALL_ICON_JSON_KEY, this.smallIcon);
        json.putOpt(LARGE_ICON_JSON_KEY, this.largeIcon);
        json.putOpt(RESOURCES_PACKAGE_JSON_KEY, this.resourcesPackage);

        return json;
    }

    public Notification createNotification(Context context) {
        Notification.Builder builder = AndroidNotificationsUtils.createNotificationBuilder(context, this.channelId);

        // The content intent embeds the current toJson output, so fields changed after this call
        // are not in the tap intent. setAutoCancel removes the notification when it is tapped.
        builder
                .setContentTitle(this.title)
                .setContentText(this.text)
                .setContentIntent(AndroidNotificationsUtils.createOpenAppIntent(context, this))
                .setAutoCancel(true);

        // Resolves the name in resourcesPackage, or in the app's package when that is empty or
        // null. For example, "star_on" with "android" gives the system drawable.
        int smallIconResId = AndroidNotificationsUtils.getDrawableResId(context, this.smallIcon, this.resourcesPackage);
        // An unresolved small icon makes the method return null instead of a notification, so
        // callers must check before posting.
        if (smallIconResId == 0) {
            return null;
        }
        builder.setSmallIcon(smallIconResId);

        return builder.build();
    }
}
