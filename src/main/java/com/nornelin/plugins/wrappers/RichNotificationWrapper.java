/*
 * Builds a notification with a custom layout on top of the title, text, icon, channel and
 * resource-package fields it inherits, adding two background image names, a background colour and
 * two text colours. The JSON constructor and toJson carry these extra values under their own keys
 * after the parent has handled its own. createNotification turns drawable names into resource ids
 * and fills one RemoteViews from the rich_collapsed layout. It uses that view for both the
 * collapsed and the expanded notification.
 */
package com.nornelin.plugins.wrappers;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import com.nornelin.plugins.AndroidNotificationsUtils;
import com.nornelin.plugins.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RichNotificationWrapper extends SimpleNotificationWrapper {

    private static final String BACKGROUND_FILL_IMAGE_JSON_KEY = "backgroundFill";
    private static final String BACKGROUND_RIGHT_IMAGE_JSON_KEY = "backgroundRight";
    private static final String BACKGROUND_COLOR_JSON_KEY = "backgroundColor";
    private static final String PRIMARY_TEXT_COLOR_JSON_KEY = "primaryTextColor";
    private static final String SECONDARY_TEXT_COLOR_JSON_KEY = "secondaryTextColor";

    public String backgroundFillImage;
    public String backgroundRightImage;
    public int backgroundColor;
    /**
     * ARGB defaults, kept by the JSON constructor when a colour key is missing.
     */
    public int primaryTextColor = 0xFF000000;
    public int secondaryTextColor = 0xFF444444;

    public RichNotificationWrapper() { }

    public RichNotificationWrapper(JSONObject json) {
        super(json);

        // optString gives an empty string rather than null for a missing key, so after this
        // constructor the image fields are never null.
        backgroundFillImage = json.optString(BACKGROUND_FILL_IMAGE_JSON_KEY);
        backgroundRightImage = json.optString(BACKGROUND_RIGHT_IMAGE_JSON_KEY);
        // optInt falls back to 0 here, which as ARGB is a fully transparent background when the
        // key is missing.
        backgroundColor = json.optInt(BACKGROUND_COLOR_JSON_KEY);
        // Passing the current field value as the fallback keeps the initializer defaults, e.g.
        // 0xFF000000 for the title when the key is absent.
        primaryTextColor = json.optInt(PRIMARY_TEXT_COLOR_JSON_KEY, primaryTextColor);
        secondaryTextColor = json.optInt(SECONDARY_TEXT_COLOR_JSON_KEY, secondaryTextColor);
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.RICH;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();

        // putOpt skips null values, so the image names are written only when set; the three int
        // colours are always written.
        json.putOpt(BACKGROUND_FILL_IMAGE_JSON_KEY, this.backgroundFillImage);
        json.putOpt(BACKGROUND_RIGHT_IMAGE_JSON_KEY, this.backgroundRightImage);
        json.putOpt(BACKGROUND_COLOR_JSON_KEY, this.backgroundColor);
        json.putOpt(PRIMARY_TEXT_COLOR_JSON_KEY, this.primaryTextColor);
        json.putOpt(SECONDARY_TEXT_COLOR_JSON_KEY, this.secondaryTextColor);

        return json;
    }

    @Override
    public Notification createNotification(Context context) {
        Notification.Builder builder = AndroidNotificationsUtils.createNotificationBuilder(context, this.channelId);

        builder
                .setContentTitle(this.title)
                .setContentText(this.text)
                .setContentIntent(AndroidNotificationsUtils.createOpenAppIntent(context, this))
                .setAutoCancel(true);

        // A resolved id of 0 is treated as not found, and the whole notification is abandoned by
        // returning null to the caller.
        int smallIconResId = AndroidNotificationsUtils.getDrawableResId(context, this.smallIcon, this.resourcesPackage);
        if (smallIconResId == 0) {
            return null;
        }
        builder.setSmallIcon(smallIconResId);

        // The large icon is required too, because its id is also placed into the custom layout
        // below.
        int largeIconResId = AndroidNotificationsUtils.getDrawableResId(context, this.largeIcon, this.resourcesPackage);
        if (largeIconResId == 0) {
            return null;
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResId));

        RemoteViews customNotificationView = new RemoteViews(context.getPackageName(), R.layout.rich_collapsed);

        customNotificationView.setImageViewResource(RichNotificationIds.LARGE_ICON, largeIconResId);

        // Optional resources
        if (AndroidNotificationsUtils.getDrawableResId(context, this.backgroundRightImage, this.resourcesPackage) != 0) {
            customNotificationView.setImageViewResource(
                    RichNotificationIds.BACKGROUND_RIGHT,
                    AndroidNotificationsUtils.getDrawableResId(context, this.backgroundRightImage, this.resourcesPackage));
        }

        customNotificationView.setTextViewText(RichNotificationIds.TITLE_TEXT, this.title);
        customNotificationView.setTextViewText(RichNotificationIds.DESCRIPTION_TEXT, this.text);
        // setInt invokes setBackgroundColor on the root view of the layout with the stored ARGB
        // value.
        customNotificationView.setInt(RichNotificationIds.LAYOUT_ROOT, "setBackgroundColor", this.backgroundColor);
        customNotificationView.setTextColor(RichNotificationIds.TITLE_TEXT, this.primaryTextColor);
        customNotificationView.setTextColor(RichNotificationIds.DESCRIPTION_TEXT, this.secondaryTextColor);

        // Only a null name hides the fill view, and INVISIBLE still keeps its space in the layout.
        // A non-null name that resolves to 0 leaves the layout's default image visible.
        if (this.backgroundFillImage != null) {
            if (AndroidNotificationsUtils.getDrawableResId(context, this.backgroundFillImage, this.resourcesPackage) != 0) {
                customNotificationView.setImageViewResource(
                        RichNotificationIds.BACKGROUND_FILL,
                        AndroidNotificationsUtils.getDrawableResId(context, this.backgroundFillImage, this.resourcesPackage));
            }
        } else {
            customNotificationView.setViewVisibility(RichNotificationIds.BACKGROUND_FILL, View.INVISIBLE);
        }

        // The same RemoteViews is used for both sizes, so the expanded notification looks the same
        // as the collapsed one.
        builder.setCustomContentView(customNotificationView);
        builder.setCustomBigContentView(customNotificationView);

        return builder.build();
    }
}
