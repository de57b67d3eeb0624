package mbs.falihgas;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends BackendTest {

    @Test
    public void withNoSavedLoginSplashOpensReqister() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Reqister.class.getName(), next.getComponent().getClassName());
    }
}
