/*
 * Finds the app's own FirebaseMessagingService through its manifest registration and feeds it one
 * notification message of each kind. The kind is carried in the message's gcm.n.sound2 field. Each
 * posted notification is checked for its ID, title, text and tap target. A final step checks that
 * messages without the notification flag, or with no kind, post nothing.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushNotificationTest extends AppTest {

    @Test
    public void eachKindPostsItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The service is found through the messaging intent filter, so the test does not name its
        // class.
        ResolveInfo registered = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        FirebaseMessagingService service = Robolectric.setupService(
                Class.forName(registered.serviceInfo.name).asSubclass(FirebaseMessagingService.class));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row holds a kind, the notification ID it must use, and the expected tap target: an
        // activity class name, a data string, or null for a tap intent with neither.
        String[][] kinds = {
                {"tavalod", "111", null}, {"shahadat", "222", null}, {"eyd", "333", null}, {"norooz", "444", null},
                {"payment", "555", Login.class.getName()}, {"message", "777", Login.class.getName()},
                {"news", "888", Login.class.getName()}, {"update", "666", "https://school-service.example/?manager"},
                {"http://school-service.example/news/12", "999", "http://school-service.example/news/12"}};
        for (String[] kind : kinds) {
            Bundle data = new Bundle();
            // The flag marks the message as a notification; the data-only case below omits it.
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.title", "عنوان " + kind[0]);
            data.putString("gcm.n.body", "متن " + kind[0]);
            data.putString("gcm.n.sound2", kind[0]);
            service.onMessageReceived(new RemoteMessage(data));
            // Notifications are looked up by ID, so each kind must post under its own distinct ID.
            Notification posted = shadowOf(notifications).getNotification(Integer.parseInt(kind[1]));
            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            // The target is the component's class if the intent names one, or else its data
            // string, which is null when absent.
            String target = tap.getComponent() != null ? tap.getComponent().getClassName() : tap.getDataString();
            // The kind is the failure message; a null target becomes the text "null" on both sides
            // of the comparison.
            assertEquals(kind[0], "عنوان " + kind[0] + "|متن " + kind[0] + "|" + kind[2],
                    posted.extras.getString(Notification.EXTRA_TITLE) + "|" + posted.extras.getString(Notification.EXTRA_TEXT) + "|" + target);
        }
        //a data-only push, or one whose notification names no kind, shows nothing
        Bundle noKind = new Bundle();
        noKind.putString("gcm.n.title", "عنوان");
        // First a data-only message with a title but no flag, then the same message with the flag
        // but no kind.
        service.onMessageReceived(new RemoteMessage(noKind));
        noKind.putString("gcm.n.e", "1");
        service.onMessageReceived(new RemoteMessage(noKind));
        // The count still equals the number of kinds, nine, so neither extra message posted
        // anything.
        assertEquals(kinds.length, shadowOf(notifications).size());
    }
}
