/*
 * Turns push data messages into notifications according to their "type" value, routing each one to
 * a matching screen. Every type except NEW_MESSAGE also raises a per-type counter kept in the
 * app's option store. Whether most notifications appear depends on the notifications setting and
 * on ccsIsRunning() being false, which are checked once per message before the branch. All
 * overloads end in the four-argument sendNotification, which builds the tap intent and posts under
 * one shared id and channel.
 */
package com.dalvavia.ccs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

/**
 * Turns incoming push data messages into notifications. Each known "type" also increases its own
 * stored counter, and that counter goes up even when no notification is shown. New push tokens
 * reach this service, the one with the MESSAGING_EVENT filter, and are sent as
 * MyFirebaseInstanceIDService does.
 */
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Every notification posts under this one id (the literal 01 is octal, value 1), so a new
     * notification replaces whichever one from this service is still showing instead of stacking.
     */
    public static final int NOTIFICATION_ID = 01;
    /**
     * Used as the channel id on API 26+; the compat branch passes it too, though channels have no
     * effect below API 26.
     */
    public static final String NOTIFICATION_STRING = "NC1";
    private NotificationManager mNotificationManager;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // True only when the "settings_notifications" option is "1" (its default when unset) and
        // ccsIsRunning() reports false; MATCH_OF_THE_DAY ignores this flag and NEW_MESSAGE checks
        // its own option.
        Boolean onOff = false;
        if (remoteMessage.getData() != null) {
            if(((Core)getApplication()).d.getOption("settings_notifications","1").equals("1") && !((Core)getApplication()).ccsIsRunning()){
                onOff = true;
            }
            // Counter pattern used in each counted branch: the stored string is parsed as an int
            // and written back plus one, e.g. "3" becomes "4", so the option must hold a decimal
            // integer; it runs whether or not a notification was shown, and NEW_MATCH shares
            // notifications_matches with MATCH_OF_THE_DAY.
            if(remoteMessage.getData().get("type").equals("NEW_MATCH")) {
                if(onOff) {
                    sendNotification(getString(R.string.notif_new_match_created), MenuMatchesActivity.class);
                }
                ((Core)getApplication()).d.setOption("notifications_matches",String.valueOf(Integer.parseInt(((Core)getApplication()).d.getOption("notifications_matches","0"))+1));
            }else if(remoteMessage.getData().get("type").equals("NEW_REQUEST")) {
                if(onOff) {
                    sendNotification(getString(R.string.notif_new_request_received), MenuMatchesRequestsActivity.class);
                }
                ((Core)getApplication()).d.setOption("notifications_requests",String.valueOf(Integer.parseInt(((Core)getApplication()).d.getOption("notifications_requests","0"))+1));
            }else if(remoteMessage.getData().get("type").equals("NEW_MOVEMENT")) {
                if(onOff) {
                    sendNotification(getString(R.string.notif_new_movements_received), MenuMatchesActivity.class);
                }
                ((Core)getApplication()).d.setOption("notifications_movements",String.valueOf(Integer.parseInt(((Core)getApplication()).d.getOption("notifications_movements","0"))+1));
            }else if(remoteMessage.getData().get("type").equals("OFFER_RECEIVED")) {
                if(onOff) {
                    sendNotification(getString(R.string.notif_new_offer_received), MenuTransfersActivity.class);
                }
                ((Core)getApplication()).d.setOption("notifications_offers",String.valueOf(Integer.parseInt(((Core)getApplication()).d.getOption("notifications_offers","0"))+1));
            }else if(remoteMessage.getData().get("type").equals("TRANSFER_COMPLETE")) {
                // Both transfer outcomes share the notifications_transfer counter and differ only
                // in the single extra, "2" here and "4" for a rejection, which
                // MenuTransfersActivity receives as "param1".
                ArrayList<String> list = new ArrayList<String>();
                list.add("2");
                if(onOff) {
                    sendNotification(getString(R.string.notif_transfer_completed), MenuTransfersActivity.class,list);
                }
                ((Core)getApplication()).d.setOption("notifications_transfer",String.valueOf(Integer.parseInt(((Core)getApplication()).d.getOption("notifications_transfer","0"))+1));
            }else if(remoteMessage.getData().get("type").equals("TRANSFER_REJECTED")) {
                ArrayList<String> list = new ArrayList<String>();
                list.add("4");
                if(onOff) {
                    sendNotification(getString(R.string.notif_offer_rejected), MenuTransfersActivity.class,list);
                }
                ((Core)getApplication()).d.setOption("notifications_transfer",String.valueOf(Integer.parseInt(((Core)getApplication()).d.getOption("notifications_transfer","0"))+1));
            }else if(remoteMessage.getData().get("type").equals("PLAYER_RETIRED")) {
                if(onOff) {
                    sendNotification(getString(R.string.notif_new_retirements), MenuTransfersActivity.class);
                }
                ((Core)getApplication()).d.setOption("notifications_retirements",String.valueOf(Integer.parseInt(((Core)getApplication()).d.getOption("notifications_retirements","0"))+1));
            }else if(remoteMessage.getData().get("type").equals("MATCH_OF_THE_DAY")) {
                // Shown even when notifications are switched off or ccsIsRunning() is true.
                sendNotification(getString(R.string.notif_new_motd), MenuMatchesActivity.class);
                ((Core)getApplication()).d.setOption("notifications_matches",String.valueOf(Integer.parseInt(((Core)getApplication()).d.getOption("notifications_matches","0"))+1));
            }else if(remoteMessage.getData().get("type").equals("NEW_MESSAGE")) {
                // Chat messages use their own option, again defaulting to "1", and leave every
                // counter untouched.
                if(((Core)getApplication()).d.getOption("settings_notifications_messages","1").equals("1") && !((Core)getApplication()).ccsIsRunning()){
                    sendNotification(getString(R.string.notif_new_message_received), ChatChatsActivity.class);
                }
            }else{
                // Any other type shows the server-sent "title" and "message" fields as given,
                // opens MenuMatchesActivity and changes no counter.
                sendNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("message"),MenuMatchesActivity.class);
            }
        }
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String body,Class<?> cl) {
        // In the short forms the fixed title is "Dalvavia" and the first argument becomes the
        // body text.
        sendNotification("Dalvavia",body, cl);
    }

    private void sendNotification(String body, Class<?> cl, ArrayList<String> extras) {
        sendNotification("Dalvavia",body, cl, extras);
    }

    private void sendNotification(String title,String body, Class<?> cl) {
        sendNotification(title, body, cl, null);
    }

    private void sendNotification(String title,String body, Class<?> cl,ArrayList<String> extras) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this,cl);
        // CLEAR_TOP brings an existing instance of the target activity forward by finishing the
        // activities above it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(extras != null && extras.size() > 0) {
            // Extras are numbered from 1 in list order: ["2"] gives param1="2", and a second entry
            // would become param2; a null or empty list adds nothing.
            int index = 1;
            for (String extra : extras) {
                intent.putExtra("param"+String.valueOf(index),extra);
                index++;
            }
        }

        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 (API 31) on; FLAG_UPDATE_CURRENT
        // gives a notification still showing this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Only used by the pre-API-26 branch; on newer versions the sound comes from the channel.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = NOTIFICATION_STRING;
            CharSequence name = "DALVAVIA";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Created on every call and before notify, because on API 26+ a notification for a
            // channel that does not exist is not shown; recreating an existing id keeps its first
            // importance.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            // Auto-cancel dismisses the notification on tap, and only-alert-once keeps an update
            // under the same id from alerting again while the earlier one is still shown.
            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.icon_notif)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .build();
            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            // Below API 26 there is no channel, so sound, auto-cancel and alert-once are set on
            // the builder; BigTextStyle lets a long body expand past one line.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_STRING)
                            .setSmallIcon(R.drawable.icon_notif)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setContentText(body)
                            .setChannelId(NOTIFICATION_STRING)
                            .setContentIntent(contentIntent);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder.setSound(defaultSoundUri);
            mBuilder.setOnlyAlertOnce(true);
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
