package cn.cyvevo.app;

import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Base of the tests: each starts as a fresh process of the app, with the backend stand-in up and back at its seed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public abstract class AppTest {

    /** Lets TabHost run its own code: Robolectric's stand-in finds the tab widget only among an attached activity's views. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Empty like RealTabHost, so TabSpec runs its own code too.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // JUnit runs this before subclasses' @Before methods, so their logins reach a reset backend.
    @Before
    public void freshProcess() throws Exception {
        AppHost.freshProcess();
        // Null when another server is named; that server is not reset.
        if (AppHost.backend != null) {
            AppHost.backend.reset();
        }
    }

    // Runs after each test, even a failed one, so no started activity's timers reach the next
    // test.
    @After
    public void closeActivities() {
        AppHost.closeStarted();
    }
}
