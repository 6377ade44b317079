/*
 * Robolectric tests of the app's OneSignal open handler. tap builds an opened-notification result
 * carrying the given additional data, passes it to MyApplication's inner NotificationHandler and
 * returns the most recent activity start. previouslyStarted then takes earlier starts off the same
 * queue, newest first, and returns null once it is empty, which proves nothing else was started.
 */
package com.zentetec.musicplayer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Taps on push notifications, as OneSignal hands them to the app's handler. */
public class PushNotificationTest extends AppTestBase {

    private static Intent tap(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        // Opened is the action type of a plain tap on the notification.
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // NotificationHandler is an inner class, so it is created on the application instance.
        app.new NotificationHandler().notificationOpened(result);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertMainBroughtForward(Intent intent) {
        assertEquals(DownloaderMainActivity.class.getName(), intent.getComponent().getClassName());
        // The flag moves an existing main screen to the front instead of starting another one.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    private static Intent previouslyStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newAppNotificationOpensItsStorePageThenTheMainScreen() throws Exception {
        assertMainBroughtForward(tap(new JSONObject().put("notification_type", "new_app").put("new_app_package_name", "com.zentetec.newplayer")));
        // The store page was started before the main screen, so it comes off the queue second; the
        // null after it shows there were exactly two starts.
        assertEquals("market://details?id=com.zentetec.newplayer", previouslyStarted().getDataString());
        assertNull(previouslyStarted());
    }

    /** A notification of the default type, or with no data, only brings the main screen forward. */
    @Test
    public void otherNotificationsOnlyBringTheMainScreenForward() throws Exception {
        assertMainBroughtForward(tap(new JSONObject().put("notification_type", "default")));
        assertNull(previouslyStarted());
        // Null additional data must not fail and behaves like the default type.
        assertMainBroughtForward(tap(null));
        assertNull(previouslyStarted());
    }
}
