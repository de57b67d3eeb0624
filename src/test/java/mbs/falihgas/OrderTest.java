/*
 * Tests the ordering flow from MainActivity through Request and Request2 to Bill against the test
 * backend. request opens Request for a position and waits for the prices to load. request2 adds
 * one of a company and moves on, and order continues through the attachments, the date picker and
 * the confirm dialog. Each test then checks backend.orders for what was posted. Request.cart is a
 * static field read through the class, so one test checks that a second order carries only its own
 * counts.
 */
package mbs.falihgas;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends BackendTest {
    /**
     * The "lat,lng" string that MainActivity builds from 15.51 and 32.56. Orders from this
     * position find a distributor, unlike the position used in anOrderWithNoDistributorNearStays.
     */
    static final String NEAR = "15.51,32.56";

    @Test
    public void orderButtonOpensRequestWithTheLastKnownPosition() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Neither provider has a fix yet, so the click only shows the toast and starts nothing.
        main.findViewById(R.id.order).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(15.51);
        location.setLongitude(32.56);
        // With a GPS fix set, the GPS branch answers and the network provider is never asked.
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        main.findViewById(R.id.order).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Request.class.getName(), intent.getComponent().getClassName());
        assertEquals(NEAR, intent.getStringExtra("location"));
    }

    /** Request with the prices loaded: its rows laid out. */
    Request request(String location) throws Exception {
        final Request request = Robolectric.buildActivity(Request.class,
                new Intent(context, Request.class).putExtra("location", location)).setup().get();
        final RecyclerView rows = request.findViewById(R.id.rvCompanies);
        // Request counts as ready once later has a click listener and the adapter has no pending
        // updates; before that, the rows or prices may be missing.
        until(() -> request.findViewById(R.id.later).hasOnClickListeners() && !rows.hasPendingAdapterUpdates());
        return request;
    }

    static RecyclerView.ViewHolder row(Request request, int position) {
        return ((RecyclerView) request.findViewById(R.id.rvCompanies)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void requestListsTheCompaniesAndCountsTheCart() throws Exception {
        register("0912000001", "علي");
        Request request = request(NEAR);
        RecyclerView rows = request.findViewById(R.id.rvCompanies);
        assertEquals(12, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder iran = row(request, 1);
        assertEquals("إيران", ((TextView) iran.itemView.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(R.drawable.iran, shadowOf(((ImageView) iran.itemView.findViewById(R.id.ivPicture)).getDrawable()).getCreatedFromResId());

        // Plus, plus, minus, plus goes 1, 2, 1, 2. At 220.0 for 2, the row's unit price is 110.
        iran.itemView.findViewById(R.id.ivPlus).performClick();
        iran.itemView.findViewById(R.id.ivPlus).performClick();
        iran.itemView.findViewById(R.id.ivMinus).performClick();
        iran.itemView.findViewById(R.id.ivPlus).performClick();
        assertEquals("2", ((TextView) iran.itemView.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("220.0 جنيه ", ((TextView) iran.itemView.findViewById(R.id.tvTotalPrice)).getText().toString());
        assertEquals(2, Request.cart.iran);
        // Row 11 is scrolled into view and shows 0, and row 1 still shows 2 after scrolling back,
        // so counts survive view recycling.
        assertEquals("0", HistoryTest.row(rows, 11, R.id.tvCount));
        assertEquals("2", HistoryTest.row(rows, 1, R.id.tvCount));
        assertEquals("220.0 جنيه ", HistoryTest.row(rows, 1, R.id.tvTotalPrice));

        request.findViewById(R.id.later).performClick();
        Intent intent = shadowOf(request).getNextStartedActivity();
        assertEquals(Request2.class.getName(), intent.getComponent().getClassName());
        assertEquals(NEAR, intent.getStringExtra("location"));
    }

    /** Request2 as Request opens it with one of a company in the cart. */
    Request2 request2(int company, String location) throws Exception {
        Request request = request(location);
        // One tap on ivPlus puts exactly one of the chosen company in the cart.
        row(request, company).itemView.findViewById(R.id.ivPlus).performClick();
        request.findViewById(R.id.later).performClick();
        return Robolectric.buildActivity(Request2.class, shadowOf(request).getNextStartedActivity()).setup().get();
    }

    /** Runs an order as the customer does: one of a company, the attachments, the date, yes. */
    Request2 order(int company, String location) throws Exception {
        Request2 request2 = request2(company, location);
        // Organizer plus twice gives 2, torch plus then minus gives 0, and pipe minus leaves the
        // pipe count at 0, as the first order test asserts.
        request2.findViewById(R.id.organizer_plus).performClick();
        request2.findViewById(R.id.organizer_plus).performClick();
        request2.findViewById(R.id.torch_plus).performClick();
        request2.findViewById(R.id.torch_minus).performClick();
        request2.findViewById(R.id.pipe_minus).performClick();

        request2.findViewById(R.id.define_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2027, 0, 5) is 5 January, which is posted as
        // "2027-1-5".
        picker.updateDate(2027, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback run before the order is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // later opens a confirm dialog, and its positive button sends the order.
        request2.findViewById(R.id.later).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return request2;
    }

    @Test
    public void request2PostsTheOrderAndOpensTheBill() throws Exception {
        register("0912000001", "علي");
        Request2 request2 = order(0, NEAR);
        assertEquals("2", ((TextView) request2.findViewById(R.id.organizer_count)).getText().toString());
        // 2 organizers priced at 80.0 gives 40 each; the torch, back at 0, costs 0.0.
        assertEquals("80.0 جنيه ", ((TextView) request2.findViewById(R.id.organizer_price)).getText().toString());
        assertEquals("0.0 جنيه ", ((TextView) request2.findViewById(R.id.torch_price)).getText().toString());
        assertEquals("0", ((TextView) request2.findViewById(R.id.pipe_count)).getText().toString());

        Intent bill = next();
        assertEquals(Bill.class.getName(), bill.getComponent().getClassName());
        Backend.Order order = backend.orders.get(0);
        assertEquals(1, (int) order.counts.get("watina"));
        assertEquals(2, (int) order.counts.get("organizer"));
        assertEquals(0, (int) order.counts.get("torch"));
        assertEquals(NEAR, order.location);
        assertEquals("2027-1-5", order.date);

        Bill screen = Robolectric.buildActivity(Bill.class, bill).setup().get();
        assertEquals("موزع الخرطوم", text(screen, R.id.dis_name));
        assertEquals("1", text(screen, R.id.tubes));
        assertEquals("2", text(screen, R.id.attachements));
        assertEquals("200 جنيه ", text(screen, R.id.price));
        assertEquals("20 جنيه ", text(screen, R.id.delivery));
        // The total equals the price of 200 plus the delivery of 20.
        assertEquals("220.0 جنيه ", text(screen, R.id.total));
        screen.findViewById(R.id.callme).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0911000001", dial.getDataString());

        screen.findViewById(R.id.cancel).performClick();
        // order is the same object the backend holds, so polling its status sees the cancel land
        // as "4".
        until(() -> "4".equals(order.status));
    }

    /**
     * Runs under the Arabic locale with no date chosen. It checks that the order goes out once,
     * dated today in Latin digits as yyyy-MM-dd.
     */
    @Test
    @Config(qualifiers = "ar")
    public void request2SendsTheOrderOnceWithTodayInLatinDigits() throws Exception {
        register("0912000001", "علي");
        Request2 request2 = request2(0, NEAR);
        request2.findViewById(R.id.later).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second tap after confirming must not open another dialog; assertSame checks that the
        // latest dialog is still the first.
        request2.findViewById(R.id.later).performClick();
        assertSame(confirm, ShadowDialog.getLatestDialog());
        next();
        assertTrue(backend.orders.get(0).date.matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void aSecondOrderSendsOnlyItsOwnCounts() throws Exception {
        register("0912000001", "علي");
        order(0, NEAR);
        next();
        order(1, NEAR);
        next();
        // The second order picks company 1 only, so a watina count of 0 shows that the first
        // order's count was not carried over.
        assertEquals(0, (int) backend.orders.get(1).counts.get("watina"));
        assertEquals(1, (int) backend.orders.get(1).counts.get("iran"));
    }

    @Test
    public void anOrderWithNoDistributorNearStays() throws Exception {
        register("0912000001", "علي");
        order(0, "30.04,31.23");
        // A far position gets the no-distributor toast, and no screen opens and no order is
        // stored.
        until(() -> "لا يوجد موزع قريب".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(0, backend.orders.size());
    }
}
