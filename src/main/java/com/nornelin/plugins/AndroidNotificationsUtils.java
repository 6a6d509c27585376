/*
 * Android helpers for the notification wrappers: a Notification.Builder for a channel, a drawable
 * name resolved to a resource id, and the tap intent that relaunches the app with the
 * notification's JSON. A wrapper's createNotification calls all three.
 */
package com.nornelin.plugins;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornelin.plugins.wrappers.SimpleNotificationWrapper;

import org.json.JSONException;

public class AndroidNotificationsUtils {

    /**
     * Extra of the open-app intent that holds the tapped notification as JSON.
     */
    public static final String NOTIFICATION_JSON_EXTRA = "notification";

    /**
     * The channel-taking constructor of Notification.Builder needs API level 26 or higher.
     */
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * Returns 0 when the name is null, empty or not a drawable of the package.
     */
    public static int getDrawableResId(Context context, String name, String resourcesPackage) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        // An empty package falls back to the app's own. JSON without resourcesPackage reads as ""
        // through optString, so it finds the app's drawables, while "android" finds the system's.
        String packageName = resourcesPackage == null || resourcesPackage.isEmpty() ? context.getPackageName() : resourcesPackage;
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    public static PendingIntent createOpenAppIntent(Context context, SimpleNotificationWrapper notification) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            // The whole wrapper goes in as a JSON string, so the opened activity can rebuild it
            // with the JSON constructor.
            intent.putExtra(NOTIFICATION_JSON_EXTRA, notification.toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // PendingIntent matching ignores extras and the request code is always 0, so
        // FLAG_UPDATE_CURRENT gives every such intent the JSON of the latest call.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
