/*
 * Robolectric tests of RichNotificationWrapper. Each test builds a wrapper from JSON that names
 * android system drawables and creates its notification on a UnityPlayerActivity. It then inflates
 * the notification's content view and checks texts, colours, images, visibility and the tap
 * intent. Expected ids come from Resources.getSystem lookups, and each image is identified by the
 * resource Robolectric records as its drawable's source.
 */
package com.nornelin.plugins.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.plugins.AndroidNotificationsUtils;
import com.nornelin.plugins.R;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichNotificationWrapperTest {

    /**
     * setup() runs onCreate, so the stub activity also becomes UnityPlayer.currentActivity before
     * each test.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /**
     * Colours are ARGB ints; literals such as 0xFFFFFFFF are negative Java ints (-1).
     * resourcesPackage "android" makes every icon and image name resolve among the framework's
     * drawables.
     */
    private static JSONObject json() throws Exception {
        return new JSONObject().put("channelId", "game").put("title", "Bonus").put("text", "Chips waiting")
                .put("smallIcon", "star_on").put("largeIcon", "sym_def_app_icon").put("resourcesPackage", "android")
                .put("backgroundFill", "star_big_off").put("backgroundRight", "star_big_on")
                .put("backgroundColor", 0xFF102030).put("primaryTextColor", 0xFFFFFFFF).put("secondaryTextColor", 0xFFCCCCCC);
    }

    private static int drawable(String name) {
        return android.content.res.Resources.getSystem().getIdentifier(name, "drawable", "android");
    }

    /**
     * Inflates the RemoteViews into a real view tree, with no parent, so findViewById and view
     * state can be checked.
     */
    private View apply(Notification notification) {
        return notification.contentView.apply(activity, null);
    }

    /**
     * Robolectric's drawable shadow gives the resource id the drawable was loaded from, which is
     * compared with drawable(name).
     */
    private static int imageOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheJsonInItsViewAndOpensTheGameWithIt() throws Exception {
        RichNotificationWrapper wrapper = new RichNotificationWrapper(json());
        Notification notification = wrapper.createNotification(activity);

        assertEquals("game", notification.getChannelId());
        assertEquals(drawable("star_on"), notification.getSmallIcon().getResId());
        // The test expects one RemoteViews to serve both the collapsed and the expanded view.
        assertEquals(notification.contentView, notification.bigContentView);
        View view = apply(notification);
        TextView title = view.findViewById(RichNotificationIds.TITLE_TEXT);
        TextView text = view.findViewById(RichNotificationIds.DESCRIPTION_TEXT);
        assertEquals("Bonus", title.getText().toString());
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals("Chips waiting", text.getText().toString());
        assertEquals(0xFFCCCCCC, text.getCurrentTextColor());
        // The background colour is expected on the layout root as a ColorDrawable.
        assertEquals(0xFF102030, ((ColorDrawable) view.findViewById(RichNotificationIds.LAYOUT_ROOT).getBackground()).getColor());
        assertEquals(drawable("sym_def_app_icon"), imageOf(view, RichNotificationIds.LARGE_ICON));
        assertEquals(drawable("star_big_on"), imageOf(view, RichNotificationIds.BACKGROUND_RIGHT));
        assertEquals(drawable("star_big_off"), imageOf(view, RichNotificationIds.BACKGROUND_FILL));

        // getSavedIntent returns the intent wrapped by the PendingIntent. The app's launch intent
        // targets the stub UnityPlayerActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // The extra must equal toJson's string, so the opened game can rebuild the same wrapper.
        assertEquals(wrapper.toJson().toString(), tap.getStringExtra(AndroidNotificationsUtils.NOTIFICATION_JSON_EXTRA));
    }

    @Test
    public void isNullWhenAnIconDoesNotResolve() throws Exception {
        // A small icon or a large icon that does not resolve is each enough to make the result
        // null.
        assertNull(new RichNotificationWrapper(json().put("smallIcon", "no_such_icon")).createNotification(activity));
        assertNull(new RichNotificationWrapper(json().put("largeIcon", "no_such_icon")).createNotification(activity));
    }

    @Test
    public void fillImageIsHiddenWhenNullAndKeptWhenItDoesNotResolve() throws Exception {
        // The no-argument constructor leaves backgroundFill null, which the test expects to make
        // the fill view INVISIBLE.
        RichNotificationWrapper wrapper = new RichNotificationWrapper();
        wrapper.smallIcon = "star_on";
        wrapper.largeIcon = "sym_def_app_icon";
        wrapper.resourcesPackage = "android";
        View view = apply(wrapper.createNotification(activity));
        assertEquals(View.INVISIBLE, view.findViewById(RichNotificationIds.BACKGROUND_FILL).getVisibility());

        // A name that fails to resolve keeps the view visible with the layout's default
        // rich_background_fill.
        view = apply(new RichNotificationWrapper(json().put("backgroundFill", "no_such_image")).createNotification(activity));
        assertEquals(View.VISIBLE, view.findViewById(RichNotificationIds.BACKGROUND_FILL).getVisibility());
        assertEquals(R.drawable.rich_background_fill, imageOf(view, RichNotificationIds.BACKGROUND_FILL));
    }

    @Test
    public void toJsonReadsBackToTheSameValues() throws Exception {
        // Goes JSON to wrapper to JSON to wrapper to JSON. Comparing strings also needs toJson to
        // write the keys in json()'s order, since Android's JSONObject keeps insertion order.
        RichNotificationWrapper copy = new RichNotificationWrapper(new RichNotificationWrapper(json()).toJson());
        assertEquals(json().toString(), copy.toJson().toString());
    }
}
