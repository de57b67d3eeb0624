package mbs.falihgas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in, points Ion and the maps look-ups at it, and cleans up after. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    static final String URL = "https://www.gas-service.example/app/?cd=mobile/";
    Backend backend;
    Application context;
    SharedPreferences preferences;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0);
        context = RuntimeEnvironment.getApplication();
        proxy(backend.port());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(Backend.trustStore());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setSSLContext(tls);
        Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setTrustManagers(trust.getTrustManagers());
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "mbs.falihgas.firebaseinitprovider");
        preferences = context.getSharedPreferences("data", 0);
        preferences.edit().putString("maps_url", "http://127.0.0.1:" + backend.port() + "/maps/").commit();
    }

    @After
    public void stopBackend() throws Exception {
        signOut();
        Ion.getDefault(context).configure().disableProxy();
        Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().disableProxy();
        FirebaseApp.clearInstancesForTest();
        backend.stop();
    }

    /** Points Ion's plain and TLS connections at a proxy on this machine. */
    void proxy(int port) {
        Ion.getDefault(context).configure().proxy("127.0.0.1", port);
        Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().enableProxy("127.0.0.1", port);
    }

    /** Runs the main looper until the condition holds, as the callbacks of Ion and Retrofit land there. */
    static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Drops Ion's session cookie, so that the next call starts a new session. */
    void signOut() {
        Ion.getDefault(context).getCookieMiddleware().clear();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the next screen the app starts and returns its intent. */
    static Intent next() throws Exception {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Registers a user at the stand-in the way Reqister does, so that Ion holds a signed-in session. */
    String register(String phone, String name) throws Exception {
        post("register", "phone", phone, "name", name);
        String reply = post("register", "phone", phone, "name", name);
        preferences.edit().putString("user_type", reply.replaceAll(".*\"user_type\":(\\d).*", "$1")).commit();
        return reply;
    }

    /** A call to the stand-in as the app makes it, answered on this thread. */
    String post(String action, String... params) throws Exception {
        com.koushikdutta.ion.builder.Builders.Any.B load = Ion.with(context).load(URL + action);
        for (int i = 0; i < params.length; i += 2) load.setBodyParameter(params[i], params[i + 1]);
        return load.asString().get();
    }
}
