/*
 * Runs as a JUnit test under Robolectric with native graphics, so savePng writes real pixels.
 */
package host;

import com.galronor.app.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as its host here runs it (see AppHost), then prints the texts on screen
 * and saves the window as target/screen.png. Started by the README's start command, not by the
 * test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch().get();
        System.out.println("== On screen:");
        for (String text : AppHost.texts(activity)) System.out.println(text);
        File png = new File("target/screen.png");
        AppHost.savePng(activity, png);
        System.out.println("== Window saved as " + png.getPath());
        AppHost.server.stop();
    }
}
