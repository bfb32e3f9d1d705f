/*
 * Turns each incoming Firebase push that has a notification payload into a local system
 * notification. The payload's sound string picks one of eight fixed kinds. Each kind has its own
 * channel, icon, light colour and notification ID. The tap action is either an empty intent, the
 * Login screen, a fixed web page, or, for any unrecognised value, the sound string itself opened
 * as a link. Every kind uses the device's default notification sound, the same vibration pattern,
 * and a PendingIntent with request code 0 and FLAG_UPDATE_CURRENT.
 */
package com.norsalix.schoolteacher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TeacherFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Looked up on every push, before any case is chosen, and used by all kinds.
        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The notification's sound field selects the notification kind; a push without one shows nothing
        if (remoteMessage.getNotification() == null || remoteMessage.getNotification().getSound() == null)
            return;
        // A switch on a null String throws NullPointerException, so the guard above must run
        // before it.
        switch (remoteMessage.getNotification().getSound())
        {
            case "tavalod":

                // The channel ID equals the case string. The vibration pattern alternates wait and
                // vibrate times in milliseconds, starting with a 1000 ms wait. The light blinks
                // 1000 ms on and 1000 ms off.
                NotificationCompat.Builder mNotificationBuilder0 =
                        new NotificationCompat.Builder(this, "tavalod")
                                .setSmallIcon(R.drawable.ic_gift)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(true)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.YELLOW, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                 new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr0 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Each kind has a fixed ID, so a new push of the same kind replaces the one still
                // shown, while different kinds stack.
                mNotifyMgr0.notify(111, mNotificationBuilder0.build());
                break;

            case "shahadat":

                // Matches the previous case except for channel, icon and ID 222.
                NotificationCompat.Builder mNotificationBuilder1 =
                        new NotificationCompat.Builder(this, "shahadat")
                                .setSmallIcon(R.drawable.ic_flag_black_shape)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(true)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.YELLOW, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr1.notify(222, mNotificationBuilder1.build());
                break;

            case "eyd":

                // Matches the previous case except for channel, icon and ID 333.
                NotificationCompat.Builder mNotificationBuilder2 =
                        new NotificationCompat.Builder(this, "eyd")
                                .setSmallIcon(R.drawable.ic_confetti)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(true)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.YELLOW, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr2.notify(333, mNotificationBuilder2.build());
                break;

            case "norooz":

                // Matches the previous case except for channel, icon and ID 444.
                NotificationCompat.Builder mNotificationBuilder3 =
                        new NotificationCompat.Builder(this, "norooz")
                                .setSmallIcon(R.drawable.ic_flags)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(true)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.YELLOW, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr3 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr3.notify(444, mNotificationBuilder3.build());
                break;

            case "payment":

                // From here on the light is red, and a tap opens the Login activity instead of
                // doing nothing.
                NotificationCompat.Builder mNotificationBuilder4 =
                        new NotificationCompat.Builder(this, "payment")
                                .setSmallIcon(R.drawable.ic_notify_coins)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(true)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.RED, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(getApplicationContext(), Login.class), PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr4 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr4.notify(555, mNotificationBuilder4.build());
                break;

            case "update":

                // Auto-cancel is off, so this notification stays after a tap until it is swiped
                // away or replaced.
                NotificationCompat.Builder mNotificationBuilder5 =
                        new NotificationCompat.Builder(this, "update")
                                .setSmallIcon(R.drawable.ic_reload)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(false)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.RED, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://school-service.example/?manager")),PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr5 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr5.notify(666, mNotificationBuilder5.build());
                break;

            case "message":

                // Same as the payment case apart from channel, icon and ID 777.
                NotificationCompat.Builder mNotificationBuilder6 =
                        new NotificationCompat.Builder(this, "message")
                                .setSmallIcon(R.drawable.ic_envelope_colored)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(true)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.RED, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(getApplicationContext(), Login.class), PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr6 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr6.notify(777, mNotificationBuilder6.build());
                break;

            case "news":

                // Same as the payment case apart from channel, icon and ID 888.
                NotificationCompat.Builder mNotificationBuilder7 =
                        new NotificationCompat.Builder(this, "news")
                                .setSmallIcon(R.drawable.ic_megaphone)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(true)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.RED, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(getApplicationContext(), Login.class), PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr7 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr7.notify(888, mNotificationBuilder7.build());
                break;

            default:

                // Any other value is treated as a link to open
                NotificationCompat.Builder mNotificationBuilder =
                        new NotificationCompat.Builder(this, "TeacherChannel")
                                .setSmallIcon(R.drawable.ic_advertise)
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentTitle(remoteMessage.getNotification().getTitle()).setAutoCancel(false)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setSound(notificationSoundURI)
                                .setLights(Color.RED, 1000, 1000)
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(Intent.ACTION_VIEW, Uri.parse(remoteMessage.getNotification().getSound().trim())),PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // All link pushes share ID 999, so a newer link replaces an older one still
                // showing.
                mNotifyMgr.notify(999, mNotificationBuilder.build());
                break;
        }
    }
}
