/*
 * Runs the app's launch path once and reports what it sees on standard output. It starts the local
 * server, launches Home, and drives the Authentication activity that Home started until it
 * finishes. It then waits for the first category's grid and prints the page title and image count.
 * Finally it draws Home's decor view into a bitmap and writes it as a PNG. The NATIVE graphics
 * mode gives real drawing, so the screenshot holds actual pixels. It reuses HomeTest's helpers for
 * starting Home, waiting and finding the grid.
 */
package info.cyderen.picu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import pixabay.PixabayServer;

/**
 * The start, not a test: launches the app on the Pixabay stand-in as the launcher does, prints
 * what the screen shows and writes a screenshot to target/home.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PixabayServer server = PixabayServer.start();
        Home home = HomeTest.startHome();
        // Home starts Authentication over itself, so this intent is expected to name that
        // activity.
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("Home opened " + next.getComponent().getShortClassName() + " on top");
        ActivityController<Authentication> authentication = Robolectric.buildActivity(Authentication.class, next).create();
        System.out.println("Progress dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        // visible() attaches the window, so the dialog and views are laid out and can be drawn.
        authentication.start().resume().visible();
        HomeTest.waitFor(authentication.get()::isFinishing);
        System.out.println("Signed in; Authentication closed; Home shows:");
        RecyclerView grid = HomeTest.firstPage(home);
        System.out.println("  page \"" + home.adapter.getPageTitle(home.viewPager.getCurrentItem())
                + "\" with " + grid.getAdapter().getItemCount() + " images");
        View window = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so Android ignores the quality value of 100.
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/home.png");
        server.stop();
    }
}
