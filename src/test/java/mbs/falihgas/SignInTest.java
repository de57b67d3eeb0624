/*
 * Tests the sign-in path. Splash reads the saved login from preferences and either opens Reqister,
 * or signs in and opens the home for the user type, or shows a retry button when the network
 * fails. Reqister sends a phone and a name, then saves the login it gets back. Accounts are made
 * through register() and the backend of BackendTest, and proxy() redirects the app's connections
 * to a chosen port.
 */
package mbs.falihgas;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends BackendTest {

    @Test
    public void withNoSavedLoginSplashOpensReqister() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Reqister.class.getName(), next().getComponent().getClassName());
    }

    /** Saves the login that Reqister would have saved, in a session that Ion no longer holds. */
    void savedLogin(String phone, String passkey) throws Exception {
        signOut();
        // These are the same keys and values that reqisterSavesTheLoginAndOpensTheHome checks
        // after a real registration.
        preferences.edit().putString("login", "t").putString("userphone", phone).putString("passkey", passkey).commit();
    }

    String passkey(String reply) {
        // Takes the passkey value out of register's JSON reply: for
        // {"user_type":0,"passkey":"abc"} it gives abc. A reply with no passkey field comes back
        // whole, since the pattern then does not match.
        return reply.replaceAll(".*\"passkey\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void splashSignsInAndOpensTheHomeOfTheUserType() throws Exception {
        // 0912000001 is neither a seeded distributor nor a car phone, so its user type is 0 and
        // Splash opens MainActivity. 0911000001 is a seeded distributor, type 1, whose home is
        // Requests.
        savedLogin("0912000001", passkey(register("0912000001", "علي")));
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        savedLogin("0911000001", passkey(register("0911000001", "موزع")));
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Requests.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aRefusedPasskeyOpensReqister() throws Exception {
        // The account exists, so the sign-in fails on the passkey alone.
        register("0912000001", "علي");
        savedLogin("0912000001", "wrong");
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Reqister.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aNetworkFailureShowsRetryWhichSignsInOnceTheBackendIsBack() throws Exception {
        savedLogin("0912000001", passkey(register("0912000001", "علي")));
        int closed;
        // A server socket bound to port 0 and closed at once leaves a port that was just free and
        // now has nothing listening, so proxying to it makes every connection fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        proxy(closed);
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        until(() -> splash.findViewById(R.id.btnRetry).isShown());
        // Nothing may be started while the backend cannot be reached.
        assertNull(shadowOf(context).getNextStartedActivity());

        // Pointing the proxy back at the backend lets the retry succeed on the same Splash,
        // without building it again.
        proxy(backend.port());
        splash.findViewById(R.id.btnRetry).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    Reqister enter(String phone, String name) {
        Reqister reqister = Robolectric.buildActivity(Reqister.class).setup().get();
        ((EditText) reqister.findViewById(R.id.phone)).setText(phone);
        ((EditText) reqister.findViewById(R.id.name)).setText(name);
        reqister.findViewById(R.id.enter).performClick();
        return reqister;
    }

    @Test
    public void reqisterSavesTheLoginAndOpensTheHome() throws Exception {
        // 0911000002 is the second seeded distributor, so the reply gives user_type 1 and the home
        // is Requests.
        enter("0911000002", "موزع بحري");
        assertEquals(Requests.class.getName(), next().getComponent().getClassName());
        assertEquals("t", preferences.getString("login", ""));
        assertEquals("1", preferences.getString("user_type", ""));
        assertEquals("موزع بحري", preferences.getString("name", ""));
        assertEquals("0911000002", preferences.getString("userphone", ""));
        // The saved passkey must be the one the backend generated for this phone.
        assertEquals(backend.users.get("0911000002").passkey, preferences.getString("passkey", ""));
    }

    @Test
    public void reqisterWithNoNameStays() throws Exception {
        final Reqister reqister = enter("0912000001", "");
        // The wait ends once the form is usable again, with the phone field enabled and the
        // progress bar hidden, so the checks below run after the attempt has finished.
        until(() -> reqister.findViewById(R.id.phone).isEnabled() && !reqister.findViewById(R.id.progressBar4).isShown());
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals("", preferences.getString("login", ""));
    }
}
