package info.cyderen.picu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import info.cyderen.picu.fragments.ImageList;
import info.cyderen.picu.helpers.Pixabay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import pixabay.PixabayServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    PixabayServer server;
    PicU app;

    @Before
    public void setUp() throws Exception {
        server = PixabayServer.start();
        app = (PicU) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts Home as the launcher does. */
    static Home startHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Home.class.getName());
        return Robolectric.buildActivity(Home.class, launcher).setup().get();
    }

    /** The grid of the pager's first page, once its first request has been answered. */
    static RecyclerView firstPage(final Home home) throws Exception {
        final RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (Pixabay.categories.get(0).equals(((ImageList) fragment).category)) {
                    grid[0] = (RecyclerView) fragment.getView();
                }
            }
            return grid[0] != null && grid[0].getAdapter().getItemCount() > 0;
        });
        return grid[0];
    }
}
