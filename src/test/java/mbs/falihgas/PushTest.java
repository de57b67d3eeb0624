/*
 * Tests how MyFirebaseMessagingService turns a Firebase message into a posted notification.
 * message() builds a RemoteMessage from a Bundle, and receive() passes it to a newly created
 * service and reads back notification id 111 from Robolectric's shadow NotificationManager. The
 * second test shows that the posted text changes once user_type 2 is saved.
 */
package mbs.falihgas;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends BackendTest {

    /**
     * With a null body, the bundle holds only the sender and none of the gcm.n. keys, so the
     * message has no notification part. With a body, those keys are added and carry the body text.
     */
    static RemoteMessage message(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "123456789012");
        if (body != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    Notification receive(String body) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message(body));
        // Only id 111 is looked up, so a notification posted under any other id would read as null
        // here.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(111);
    }

    @Test
    public void aPushPostsTheNotificationOfItsCode() {
        Notification notification = receive("1");
        assertEquals("الموزع في الطريق", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.logo, notification.icon);
        assertEquals(Uri.parse("android.resource://mbs.falihgas/" + R.raw.notification), notification.sound);
        // Pins the generated raw resource id that the expected sound Uri above is built from.
        assertEquals(2131623936, R.raw.notification);
    }

    @Test
    public void aDriverIsToldOfANewOrderAndAMessageWithoutNotificationPostsNothing() {
        // A message without the notification keys leaves id 111 unposted, so getNotification gives
        // null.
        assertNull(receive(null));
        // commit() writes synchronously, so the receive on the next line already sees user_type 2.
        preferences.edit().putString("user_type", "2").commit();
        assertEquals("طلب جديد", receive("1").extras.getString(Notification.EXTRA_TEXT));
    }
}
