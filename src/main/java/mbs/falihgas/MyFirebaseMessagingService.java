/*
 * Receives Firebase Cloud Messaging pushes and turns each into a local notification.
 * onMessageReceived first loads the "data" shared preferences into a field, then maps the
 * notification body code "0" to "5" onto a fixed text, with a default text for any other body, and
 * hands it to sendNotification. sendNotification reads user_type from that field, so the
 * preferences must be loaded before it runs. Both branches post notification id 111, so a new
 * notification replaces the one still showing.
 */
package mbs.falihgas;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mbs.falihgas.Objects.FcmData;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Tag used for every log line written by this service.
     */
    private static final String TAG = "MyFirebaseMsgService";
    FcmData fcmData;
    /**
     * Null until the first message arrives; reassigned on every message before sendNotification
     * reads it.
     */
    SharedPreferences preferences;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());


        // Must come before sendNotification, which reads user_type from this field.
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        try {

            String msg = "";
            // getNotification() returns null for data-only messages; the NullPointerException from
            // that, like any other failure in this block, lands in the catch below, and no
            // notification is shown.
            if (remoteMessage.getNotification().getBody().equals("0")) {
                msg = "طلب جديد من الواحة";
            } else if (remoteMessage.getNotification().getBody().equals("1")) {
                msg = "الموزع في الطريق";
            } else if (remoteMessage.getNotification().getBody().equals("2")) {
                msg = "نعتذر عن عدم توفر الطلب في الوقت الحالي";
            } else if (remoteMessage.getNotification().getBody().equals("3")) {
                msg = "شكراً لإستخدامك الواحة";
            } else if (remoteMessage.getNotification().getBody().equals("4")) {
                msg = "تم الغاء الطلب";
            } else if (remoteMessage.getNotification().getBody().equals("5")) {
                msg = "لديك طلب توصيل جديد";
            } else {
                // Any body outside "0" to "5", including an empty one, gets this default text.
                msg = "لديك طلب جديد";
            }


            sendNotification(msg, "الواحة");

        } catch (Exception j) {
            // A failure is only logged, so the message is dropped without a notification.
            Log.d(TAG, "Waha: " + j.getMessage());

        }


    }

    /**
     * Builds a notification that opens Splash when tapped. For user_type "2" the text is a fixed
     * string and messageBody is ignored. Every other type shows messageBody, including a missing
     * user_type, which defaults to "".
     */
    private void sendNotification(String messageBody, String title) {

        if (preferences.getString("user_type", "").equals("2")) {


            Intent intent = new Intent(this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            // The sound URI is built from the package name and the raw resource id, so it resolves
            // only while the package name matches this application.
            Uri defaultSoundUri = Uri.parse("android.resource://mbs.falihgas/" + R.raw.notification);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setContentText("طلب جديد")
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means notifications never stack: each notify replaces the previous one.
            notificationManager.notify(111 /* ID of notification */, notificationBuilder.build());


        } else {


            Intent intent = new Intent(this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = Uri.parse("android.resource://mbs.falihgas/" + R.raw.notification);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(111 /* ID of notification */, notificationBuilder.build());

        }
    }


}
