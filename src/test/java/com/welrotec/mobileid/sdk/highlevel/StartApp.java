package com.welrotec.mobileid.sdk.highlevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README, "Start the app"): App.onCreate, the launcher activity, the first screens;
 * prints the visible screen and writes target/start.png. Run with -Dtest=StartApp.
 */
@RunWith(Screens.Runner.class)
@Config(shadows = Screens.ToastWithView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Screens screens = Screens.launch();
        // settle rather than await: whichever screen comes first is printed, and none is expected.
        screens.settle();
        System.out.println("Screen: " + screens.fragment().getClass().getSimpleName() + " | title: " + screens.title());
        for (String text : screens.texts()) {
            System.out.println("  " + text);
        }
        // NATIVE graphics mode makes the draw produce real pixels; the file lands in target under
        // the working directory.
        System.out.println("Screenshot: " + screens.screenshot("start").getAbsolutePath());
    }
}
