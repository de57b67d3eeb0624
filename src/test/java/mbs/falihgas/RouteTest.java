/*
 * Robolectric tests for the route screens. Toktok is started by an Intent whose extras name two
 * points and shows the distance and duration of the route between them. Operation shows a customer
 * row and hands its two points on to Toktok. until() polls because the route text is set only
 * after setup() has returned.
 */
package mbs.falihgas;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RouteTest extends BackendTest {

    @Test
    public void toktokShowsTheDistanceAndDurationOfTheRoute() throws Exception {
        // Toktok is given its points in one of two forms: ruler "sun" with a and b, here, or a
        // row's location and dist_location, in the next test.
        Intent intent = new Intent(context, Toktok.class).putExtra("ruler", "sun")
                .putExtra("a", "15.5,32.5").putExtra("b", "15.6,32.6");
        final Toktok toktok = Robolectric.buildActivity(Toktok.class, intent).setup().get();
        // These are the values Backend.route gives for these points. A 0.1° step in both latitude
        // and longitude near 15.5° N is about 15.44 km of great circle, shown as "15.4 km". At 40
        // km/h that is about 1390 s, or 23.2 minutes, rounded to 23.
        until(() -> text(toktok, R.id.distance).equals("15.4 km"));
        assertEquals("23 mins", text(toktok, R.id.duration));

        toktok.findViewById(R.id.menu).performClick();
        assertEquals(TokTok_Menu_Request.class.getName(), shadowOf(toktok).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toktokTakesTheRouteOfARowAndReportsAFailedLookUp() throws Exception {
        Intent intent = new Intent(context, Toktok.class).putExtra("u_name", "علي").putExtra("u_phone", "0912000001")
                .putExtra("dist_location", "15.5007,32.5599").putExtra("location", "15.51,32.56");
        final Toktok toktok = Robolectric.buildActivity(Toktok.class, intent).setup().get();
        assertEquals("0912000001", text(toktok, R.id.phone));
        // The points differ by 0.0093° of latitude and 0.0001° of longitude, which is about 1.03
        // km and is shown as "1.0 km".
        until(() -> text(toktok, R.id.distance).equals("1.0 km"));

        // The same intent is reused with a location that is not "lat,lng", so no route can be
        // found. Only the toast is checked, and the second activity is not kept.
        intent.putExtra("location", "nowhere");
        Robolectric.buildActivity(Toktok.class, intent).setup();
        until(() -> "ضعف في الشبكة".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void operationShowsTheCustomerAndOpensTheRoute() throws Exception {
        Intent intent = new Intent(context, Operation.class).putExtra("request_id", "1").putExtra("status", "0")
                .putExtra("u_name", "علي").putExtra("u_phone", "0912000001")
                .putExtra("location", "15.51,32.56").putExtra("dist_location", "15.5007,32.5599");
        Operation operation = Robolectric.buildActivity(Operation.class, intent).setup().get();
        assertEquals("علي", text(operation, R.id.name));
        assertEquals("0912000001", text(operation, R.id.phone));
        operation.findViewById(R.id.callme).performClick();
        // The call button starts an intent whose data is a tel: Uri of the customer's phone.
        assertEquals("tel:0912000001", shadowOf(operation).getNextStartedActivity().getDataString());

        operation.findViewById(R.id.goroute).performClick();
        // goroute passes location as a and dist_location as b under ruler "sun", the same form the
        // first test starts Toktok with.
        Intent route = shadowOf(operation).getNextStartedActivity();
        assertEquals(Toktok.class.getName(), route.getComponent().getClassName());
        assertEquals("sun", route.getStringExtra("ruler"));
        assertEquals("15.51,32.56", route.getStringExtra("a"));
        assertEquals("15.5007,32.5599", route.getStringExtra("b"));
    }
}
