/*
 * Tests the history screens against the test backend: Requests paging and the screen each row
 * opens, Bill's cancel and route, Rate, the driver's order list, Cars, and BalanceActivity. Each
 * test registers a user so that Ion holds a session, seeds orders through post, and moves order
 * statuses with backend.setStatus. It then builds the activity and polls with until, because
 * replies arrive asynchronously. The list helper waits on the adapter's item count. row scrolls a
 * position into view and idles the main looper so that its view holder exists before it is read.
 */
package mbs.falihgas;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends BackendTest {

    void orders(int count) throws Exception {
        // Order i+1 carries i+1 of "watina", one pipe, the NEAR position and the date
        // 2027-1-(i+1); orders(12) therefore makes order 12 the one with 12 cylinders, as the
        // first test asserts.
        for (int i = 0; i < count; i++) post("new_request", "watina", "" + (i + 1), "pipe", "1", "location", OrderTest.NEAR, "date", "2027-1-" + (i + 1));
    }

    static RecyclerView list(Activity activity, int size) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.resycl);
        until(() -> list.getAdapter().getItemCount() == size);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // scroll and the looper idle must come first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String row(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void requestsPagesTheHistoryNewestFirst() throws Exception {
        register("0912000001", "علي");
        orders(12);
        // Giving order 12 status "1" makes its row's status text differ from that of order 11 just
        // below it.
        backend.setStatus(12, "1");
        Requests requests = Robolectric.buildActivity(Requests.class).setup().get();
        // Only 10 of the 12 orders arrive at first, newest first, so order 12 sits at position 0.
        RecyclerView list = list(requests, 10);
        assertEquals("12", row(list, 0, R.id.id));
        assertEquals("الموزع في الطريق", row(list, 0, R.id.status));
        assertEquals("في انتظار الموزع", row(list, 1, R.id.status));
        assertEquals("12", row(list, 0, R.id.tvWatina));
        assertEquals("1485.0 ج ", row(list, 0, R.id.total));

        // Scrolling to the last row of the first page loads the next page, which brings the count
        // to 12 with order 1 last.
        list.scrollToPosition(9);
        list(requests, 12);
        assertEquals("1", row(list, 11, R.id.id));
    }

    @Test
    public void theBottomReachedAgainWhileAPageLoadsAsksForItOnce() throws Exception {
        register("0912000001", "علي");
        orders(25);
        Requests requests = Robolectric.buildActivity(Requests.class).setup().get();
        RecyclerView list = list(requests, 10);
        // The bottom is reached twice, with a return to the top in between, inside a block
        // synchronized on backend. The counts that follow, 20 and then 25, show that the second
        // page was added once and not twice.
        synchronized (backend) {
            for (int position : new int[]{9, 0, 9}) row(list, position);
        }
        list(requests, 20);
        row(list, 19);
        list(requests, 25);
        // With 25 orders newest first, position 10 holds order 25 - 10 = 15 and position 24 holds
        // order 1.
        assertEquals("15", row(list, 10, R.id.id));
        assertEquals("1", row(list, 24, R.id.id));
    }

    static Intent click(RecyclerView list, int position) throws Exception {
        row(list, position).performClick();
        return next();
    }

    @Test
    public void aRowOpensTheScreenOfTheUserTypeAndStatus() throws Exception {
        register("0912000001", "علي");
        orders(2);
        // Order 1 is set to status "3", so its row shows the delivered text. Order 2, still
        // waiting, opens Bill with tubes "2" because it was posted with 2 watina.
        backend.setStatus(1, "3");
        RecyclerView list = list(Robolectric.buildActivity(Requests.class).setup().get(), 2);
        assertEquals("تم التسليم", row(list, 1, R.id.status));
        Intent bill = click(list, 0);
        assertEquals(Bill.class.getName(), bill.getComponent().getClassName());
        assertEquals("2", bill.getStringExtra("request_id"));
        assertEquals("2", bill.getStringExtra("tubes"));
        assertEquals("15.5007,32.5599", bill.getStringExtra("dist_location"));
        // The second click uses a freshly built list; the delivered order 1 opens Rate rather than
        // Bill.
        Intent rate = click(list(Robolectric.buildActivity(Requests.class).setup().get(), 2), 1);
        assertEquals(Rate.class.getName(), rate.getComponent().getClassName());
        assertEquals("1", rate.getStringExtra("request_id"));

        // After signing in again as the distributor, the same orders appear with the customer's
        // name and open Operation, which carries the customer's phone.
        signOut();
        register("0911000001", "موزع الخرطوم");
        list = list(Robolectric.buildActivity(Requests.class).setup().get(), 2);
        assertEquals("علي", row(list, 0, R.id.name));
        assertEquals("في انتظار الموافقة", row(list, 0, R.id.status));
        Intent operation = click(list, 0);
        assertEquals(Operation.class.getName(), operation.getComponent().getClassName());
        assertEquals("0912000001", operation.getStringExtra("u_phone"));
    }

    @Test
    public void billCancelsAnOrderOpenedFromTheHistory() throws Exception {
        register("0912000001", "علي");
        orders(1);
        Intent intent = click(list(Robolectric.buildActivity(Requests.class).setup().get(), 1), 0);
        Bill bill = Robolectric.buildActivity(Bill.class, intent).setup().get();
        // With status "3" the cancel is refused: a retry toast appears and the status stays "3".
        // After the status is moved back to "1", the cancel goes through and leaves "4".
        backend.setStatus(1, "3");
        bill.findViewById(R.id.cancel).performClick();
        until(() -> "حاول مرة اخرى".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", backend.orders.get(0).status);
        backend.setStatus(1, "1");
        bill.findViewById(R.id.cancel).performClick();
        until(() -> "4".equals(backend.orders.get(0).status));
        // The route button opens Toktok with ruler "sun", a set to the order's position and b set
        // to the distributor's.
        bill.findViewById(R.id.goroute).performClick();
        Intent route = next();
        assertEquals(Toktok.class.getName(), route.getComponent().getClassName());
        assertEquals("sun", route.getStringExtra("ruler"));
        assertEquals(OrderTest.NEAR, route.getStringExtra("a"));
        assertEquals("15.5007,32.5599", route.getStringExtra("b"));
    }

    @Test
    public void rateSendsTheStarsOfTheOrderAndThanks() throws Exception {
        register("0912000001", "علي");
        orders(2);
        backend.setStatus(1, "3");
        // Rate is built directly with request_id "1" rather than opened through the list.
        Rate rate = Robolectric.buildActivity(Rate.class, new Intent(context, Rate.class).putExtra("request_id", "1")).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.ratem).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("شكراً لإستخدامك الواحة", ShadowToast.getTextOfLatestToast());
        // A rating of 4 reaches the backend as "4.0", the float's string form.
        assertEquals("4.0", backend.orders.get(0).rate);
    }

    @Test
    public void aDriverSeesTheOrdersOfTheDistributorWhoAddedTheCar() throws Exception {
        // The chain runs as follows: the customer orders, the distributor adds a car under the
        // driver's phone, and the driver registers and receives user_type "2". The driver's menu
        // then lists the distributor's order.
        register("0912000001", "علي");
        orders(1);
        signOut();
        register("0911000001", "موزع الخرطوم");
        post("new_car", "name", "توكتوك", "phone", "0913000001");
        signOut();
        register("0913000001", "سائق");
        assertEquals("2", preferences.getString("user_type", ""));
        TokTok_Menu_Request menu = Robolectric.buildActivity(TokTok_Menu_Request.class).setup().get();
        RecyclerView list = list(menu, 1);
        assertEquals("علي", row(list, 0, R.id.name));
        assertEquals("في انتظار الموافقة", row(list, 0, R.id.status));
    }

    Cars cars() throws Exception {
        final Cars cars = Robolectric.buildActivity(Cars.class).setup().get();
        // A hidden progress bar is taken as the sign that the car list has finished loading.
        until(() -> !cars.findViewById(R.id.progressBar).isShown());
        return cars;
    }

    @Test
    public void carsAddsListsAndDeletesCars() throws Exception {
        register("0911000001", "موزع الخرطوم");
        // Two cars with a name and phone are added, then an entry with both fields empty. Each of
        // the first two restarts Cars. The empty entry opens no screen, and the test waits for the
        // "#f#" toast before counting 2 cars.
        for (String phone : new String[]{"0913000001", "0913000002", ""}) {
            Cars cars = cars();
            ((EditText) cars.findViewById(R.id.name)).setText(phone.isEmpty() ? "" : "توكتوك " + phone);
            ((EditText) cars.findViewById(R.id.phone)).setText(phone);
            cars.findViewById(R.id.add).performClick();
            if (!phone.isEmpty()) assertEquals(Cars.class.getName(), next().getComponent().getClassName());
        }
        until(() -> "#f#".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.cars.size());

        final Cars cars = cars();
        final RecyclerView list = cars.findViewById(R.id.recyclerview);
        assertEquals("0913000002", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.phone)).getText().toString());
        // Deleting row 0 removes the first car both at the backend and in the list, which leaves
        // the second phone at position 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        until(() -> backend.cars.size() == 1);
        assertEquals("0913000002", backend.cars.get(0).phone);
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("0913000002", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void balanceShowsWhatTheCustomerOwes() throws Exception {
        register("0912000001", "علي");
        orders(2);
        // Order 2 is moved to status "4", the status a cancel leaves, before the balance is read;
        // the test then polls until the exact balance text appears.
        backend.setStatus(2, "4");
        final BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        until(() -> text(balance, R.id.balance).equals("165 جنيه "));
    }
}
