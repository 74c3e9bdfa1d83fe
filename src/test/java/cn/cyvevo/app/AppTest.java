package cn.cyvevo.app;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Base of the tests: each starts as a fresh process of the app, with the backend stand-in up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        AppHost.freshProcess();
    }
}
